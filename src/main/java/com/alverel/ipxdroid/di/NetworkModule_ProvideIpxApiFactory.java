/*
 * Builds the IpxApi service from a Retrofit instance supplied by its provider, delegating to
 * NetworkModule's provideIpxApi and refusing a null result.
 */
package com.alverel.ipxdroid.di;

import com.alverel.ipxdroid.data.remote.IpxApi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetworkModule_ProvideIpxApiFactory implements Factory<IpxApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideIpxApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IpxApi get() {
    return provideIpxApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideIpxApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideIpxApiFactory(retrofitProvider);
  }

  /**
   * This static entry point works without a factory instance, and the Retrofit argument goes
   * straight to NetworkModule.INSTANCE unchanged.
   */
  public static IpxApi provideIpxApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideIpxApi(retrofit));
  }
}
