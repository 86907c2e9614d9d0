/*
 * Builds MainViewModel objects from two providers, one for PreferencesManager and one for
 * CallManager, which are passed in at construction and kept for the factory's life. Each get call
 * asks both providers for a value, in that order, and hands them to newInstance, which calls the
 * view model constructor. newInstance can also be used directly when both dependencies are already
 * at hand.
 */
package com.alverel.ipxdroid.ui.main;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.utils.CallManager;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * 类型: ViewModel级工厂
 * 用途: 用于创建 MainViewModel实例
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<CallManager> callManagerProvider;

  public MainViewModel_Factory(Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallManager> callManagerProvider) {
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.callManagerProvider = callManagerProvider;
  }

  @Override
  public MainViewModel get() {
    // Returns a new MainViewModel on every call; nothing is cached here.
    return newInstance(preferencesManagerProvider.get(), callManagerProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallManager> callManagerProvider) {
    return new MainViewModel_Factory(preferencesManagerProvider, callManagerProvider);
  }

  public static MainViewModel newInstance(PreferencesManager preferencesManager,
      CallManager callManager) {
    return new MainViewModel(preferencesManager, callManager);
  }
}
