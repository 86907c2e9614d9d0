/*
 * Gives a LoginActivity its RemoteRepository and PreferencesManager. The constructor and create
 * take the two providers in that order. injectMembers asks each provider for a value once per
 * call, setting the repository first and the preferences second through the static setters. Those
 * setters assign the activity's fields directly and can stand alone when a value is already built.
 */
package com.alverel.ipxdroid.ui.verify;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.repository.RemoteRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * 类型: auto 维护注入器
 * 用途: 注入 LoginActivity 的以下依赖（注入属性不允许 private）
 *  RemoteRepository remoteRepository;
 *  PreferencesManager preferencesManager;
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<RemoteRepository> remoteRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public LoginActivity_MembersInjector(Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new LoginActivity_MembersInjector(remoteRepositoryProvider, preferencesManagerProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A fresh get runs on each call, so injecting the same activity twice assigns whatever the
    // providers return the second time.
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectRemoteRepository(LoginActivity instance,
      RemoteRepository remoteRepository) {
    instance.remoteRepository = remoteRepository;
  }

  public static void injectPreferencesManager(LoginActivity instance,
      PreferencesManager preferencesManager) {
    // Overwrites any value already in the field.
    instance.preferencesManager = preferencesManager;
  }
}
