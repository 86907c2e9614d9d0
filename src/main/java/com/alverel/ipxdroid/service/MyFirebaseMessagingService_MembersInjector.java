/*
 * Fills the preferencesManager and remoteRepository fields of an already created
 * MyFirebaseMessagingService, taking each value from its own provider. injectMembers performs both
 * assignments, while the static inject methods let other code set a single field directly.
 */
package com.alverel.ipxdroid.service;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.repository.RemoteRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MyFirebaseMessagingService_MembersInjector implements MembersInjector<MyFirebaseMessagingService> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  public MyFirebaseMessagingService_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  public static MembersInjector<MyFirebaseMessagingService> create(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    return new MyFirebaseMessagingService_MembersInjector(preferencesManagerProvider, remoteRepositoryProvider);
  }

  @Override
  public void injectMembers(MyFirebaseMessagingService instance) {
    // Each provider is read only at injection time, so the values come from whatever binding backs
    // it, and the preference manager is set before the repository.
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
  }

  /**
   * This writes straight into the field, so the field must be visible from this package, and no
   * null check is made.
   */
  public static void injectPreferencesManager(MyFirebaseMessagingService instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  public static void injectRemoteRepository(MyFirebaseMessagingService instance,
      RemoteRepository remoteRepository) {
    instance.remoteRepository = remoteRepository;
  }
}
