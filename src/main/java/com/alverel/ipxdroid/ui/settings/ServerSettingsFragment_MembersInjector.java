/*
 * Sets three fields on a ServerSettingsFragment: PreferencesManager, CallManager and
 * RemoteRepository. The providers are fixed when the injector is built through the constructor or
 * create. injectMembers fetches a value from each, in that order, and passes it to the static
 * setter of the same name. Because the setters write the fields directly, the fragment must keep
 * those fields visible to this package.
 */
package com.alverel.ipxdroid.ui.settings;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.repository.RemoteRepository;
import com.alverel.ipxdroid.utils.CallManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * 类型: auto 维护注入器
 * 用途: 注入 ServerSettingsFragment 的以下依赖（注入属性不允许 private）
 *     PreferencesManager preferencesManager;
 *     CallManager callManager;
 *     RemoteRepository remoteRepository;
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class ServerSettingsFragment_MembersInjector implements MembersInjector<ServerSettingsFragment> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<CallManager> callManagerProvider;

  // Supplies the RemoteRepository. Like the other providers, it is held for the injector's
  // lifetime and queried once per injectMembers call.
  private final Provider<RemoteRepository> remoteRepositoryProvider;

  public ServerSettingsFragment_MembersInjector(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallManager> callManagerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.callManagerProvider = callManagerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
  }

  public static MembersInjector<ServerSettingsFragment> create(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallManager> callManagerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider) {
    return new ServerSettingsFragment_MembersInjector(preferencesManagerProvider, callManagerProvider, remoteRepositoryProvider);
  }

  @Override
  public void injectMembers(ServerSettingsFragment instance) {
    // Order matters only on failure: a throwing provider leaves earlier fields set and later ones
    // untouched.
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectCallManager(instance, callManagerProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
  }

  public static void injectPreferencesManager(ServerSettingsFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  public static void injectCallManager(ServerSettingsFragment instance, CallManager callManager) {
    instance.callManager = callManager;
  }

  public static void injectRemoteRepository(ServerSettingsFragment instance,
      RemoteRepository remoteRepository) {
    // No null check; whatever value is passed, including null, replaces the current field.
    instance.remoteRepository = remoteRepository;
  }
}
