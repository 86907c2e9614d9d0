/*
 * Supplies an AccountActivity with its PreferencesManager. The provider given to create or the
 * constructor is kept, and each injectMembers call pulls one value from it and writes it straight
 * into the activity's field. The static setter lets a caller assign a value it already holds
 * without going through a provider.
 */
package com.alverel.ipxdroid.ui.login;

import com.alverel.ipxdroid.data.local.PreferencesManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * 类型: auto 维护注入器
 * 用途: 注入 AccountActivity 的 preferencesManager 依赖（注入属性不允许 private）
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AccountActivity_MembersInjector implements MembersInjector<AccountActivity> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  public AccountActivity_MembersInjector(Provider<PreferencesManager> preferencesManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  public static MembersInjector<AccountActivity> create(
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new AccountActivity_MembersInjector(preferencesManagerProvider);
  }

  @Override
  public void injectMembers(AccountActivity instance) {
    // Queried on every call, so injecting again assigns whatever the provider returns that time.
    injectPreferencesManager(instance, preferencesManagerProvider.get());
  }

  public static void injectPreferencesManager(AccountActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }
}
