/*
 * Declares the hook through which the component injects InCallFragment.
 */
package com.alverel.ipxdroid.ui.call;

public interface InCallFragment_GeneratedInjector {
  void injectInCallFragment(InCallFragment inCallFragment);
}
