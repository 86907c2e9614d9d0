/*
 * Declares the hook a Dagger component implements to inject HistoryFragment's members.
 */
package com.alverel.ipxdroid.ui.history;

public interface HistoryFragment_GeneratedInjector {
  void injectHistoryFragment(HistoryFragment historyFragment);
}
