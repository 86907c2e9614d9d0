/*
 * Registers ExtensionViewModel with Hilt's view-model map through two Dagger modules. KeyModule
 * adds the class name to the key set, and BindsModule maps that same name to the
 * ExtensionViewModel binding, exposed as a ViewModel.
 */
package com.alverel.ipxdroid.ui.extension;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ExtensionViewModel_HiltModules {
  private ExtensionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    @HiltViewModelMap.KeySet
    public static String provide() {
      // Must stay identical to the StringKey on BindsModule.binds.
      return "com.alverel.ipxdroid.ui.extension.ExtensionViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @StringKey("com.alverel.ipxdroid.ui.extension.ExtensionViewModel")
    public abstract ViewModel binds(ExtensionViewModel vm);
  }
}
