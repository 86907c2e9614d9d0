/*
 * Declares the hook a Dagger component implements to inject ContactFragment's members.
 */
package com.alverel.ipxdroid.ui.contact;

public interface ContactFragment_GeneratedInjector {
  void injectContactFragment(ContactFragment contactFragment);
}
