/*
 * Registers MainViewModel with Hilt's view model lookup through two modules. BindsModule puts the
 * view model into the map marked HiltViewModelMap under its class name, and KeyModule adds that
 * same name to the matching key set. The outer class has a private constructor and serves only to
 * hold these modules.
 */
package com.alverel.ipxdroid.ui.main;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

/**
 * 类型: 类
 * 用途: 通知dagger hilt,向共享 dagger hilt ViewModel 映射，以及提供其对应的 key。
 */
public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @dagger.Module
  @SuppressWarnings({
      "unchecked",
      "rawtypes",
      "KotlinInternal",
      "KotlinInternalInJava"
  })
  public abstract static class BindsModule {
    private BindsModule() {
    }

    // The map key is the same string that KeyModule.provide returns, the fully qualified name of
    // MainViewModel.
    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.alverel.ipxdroid.ui.main.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @dagger.Module
  @SuppressWarnings({
      "unchecked",
      "rawtypes",
      "KotlinInternal",
      "KotlinInternalInJava"
  })
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      return "com.alverel.ipxdroid.ui.main.MainViewModel";
    }
  }
}
