/*
 * Turns a Context from its provider into a PortSipSdk instance through AppModule's
 * providePortSipLib, failing at once if that method returns null.
 */
package com.alverel.ipxdroid.di;

import android.content.Context;

import com.portsip.PortSipSdk;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvidePortSipLibFactory implements Factory<PortSipSdk> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvidePortSipLibFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public PortSipSdk get() {
    // Nothing is cached here: each get call fetches a Context and asks the module again, so any
    // single-instance behaviour must come from the wrapping provider or the module.
    return providePortSipLib(contextProvider.get());
  }

  public static AppModule_ProvidePortSipLibFactory create(Provider<Context> contextProvider) {
    return new AppModule_ProvidePortSipLibFactory(contextProvider);
  }

  public static PortSipSdk providePortSipLib(Context context) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.providePortSipLib(context));
  }
}
