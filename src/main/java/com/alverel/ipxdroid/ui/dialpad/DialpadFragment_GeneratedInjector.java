/*
 * Declares the hook a Dagger component implements to inject DialpadFragment's members.
 */
package com.alverel.ipxdroid.ui.dialpad;

public interface DialpadFragment_GeneratedInjector {
  void injectDialpadFragment(DialpadFragment dialpadFragment);
}
