/*
 * Declares the hook through which the component injects AboutActivity.
 */
package com.alverel.ipxdroid.ui.about;

public interface AboutActivity_GeneratedInjector {
  void injectAboutActivity(AboutActivity aboutActivity);
}
