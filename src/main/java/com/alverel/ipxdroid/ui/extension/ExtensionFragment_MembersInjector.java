/*
 * Fills ExtensionFragment's preferencesManager field for Dagger. injectMembers takes a
 * PreferencesManager from the stored provider and hands it to the static injectPreferencesManager,
 * which assigns the field directly.
 */
package com.alverel.ipxdroid.ui.extension;

import com.alverel.ipxdroid.data.local.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ExtensionFragment_MembersInjector implements MembersInjector<ExtensionFragment> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public ExtensionFragment_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<ExtensionFragment> create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new ExtensionFragment_MembersInjector(preferencesManagerProvider);
  }

  @Override
  public void injectMembers(ExtensionFragment instance) {
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  /**
   * Writes the field without a setter, so preferencesManager must stay non-private to be reachable
   * from this package.
   */
  public static void injectPreferencesManager(ExtensionFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
