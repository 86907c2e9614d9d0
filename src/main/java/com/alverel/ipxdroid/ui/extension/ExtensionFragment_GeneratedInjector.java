/*
 * Declares the hook a Dagger component implements to inject ExtensionFragment's members.
 */
package com.alverel.ipxdroid.ui.extension;

public interface ExtensionFragment_GeneratedInjector {
  void injectExtensionFragment(ExtensionFragment extensionFragment);
}
