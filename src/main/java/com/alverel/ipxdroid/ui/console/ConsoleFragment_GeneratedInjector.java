/*
 * Declares the hook a Dagger component implements to inject ConsoleFragment's members.
 */
package com.alverel.ipxdroid.ui.console;

public interface ConsoleFragment_GeneratedInjector {
  void injectConsoleFragment(ConsoleFragment consoleFragment);
}
