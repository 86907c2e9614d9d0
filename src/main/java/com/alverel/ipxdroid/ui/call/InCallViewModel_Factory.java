/*
 * Creates InCallViewModel instances by reading five providers (application, SIP engine, call
 * manager, remote repository and preferences) and passing their values to the constructor in that
 * order. get builds a new view model on each call, and newInstance lets callers that already hold
 * the values skip the providers.
 */
package com.alverel.ipxdroid.ui.call;

import android.app.Application;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.repository.RemoteRepository;
import com.alverel.ipxdroid.utils.CallManager;
import com.portsip.PortSipSdk;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class InCallViewModel_Factory implements Factory<InCallViewModel> {
  /**
   * The Application is supplied separately from the other services, giving the view model a
   * context that outlives any single screen.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<PortSipSdk> mEngineProvider;

  private final Provider<CallManager> callManagerProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public InCallViewModel_Factory(Provider<Application> applicationProvider,
      Provider<PortSipSdk> mEngineProvider, Provider<CallManager> callManagerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.mEngineProvider = mEngineProvider;
    this.callManagerProvider = callManagerProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public InCallViewModel get() {
    // Every call constructs a fresh InCallViewModel and asks each provider once, in constructor
    // order, so any reuse of one view model has to be handled by the caller.
    return newInstance(applicationProvider.get(), mEngineProvider.get(), callManagerProvider.get(), remoteRepositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static InCallViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<PortSipSdk> mEngineProvider, Provider<CallManager> callManagerProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new InCallViewModel_Factory(applicationProvider, mEngineProvider, callManagerProvider, remoteRepositoryProvider, preferencesManagerProvider);
  }

  /**
   * The parameter order mirrors the InCallViewModel constructor exactly, so any change to that
   * constructor must be reflected here and in get.
   */
  public static InCallViewModel newInstance(Application application, PortSipSdk mEngine,
      CallManager callManager, RemoteRepository remoteRepository,
      PreferencesManager preferencesManager) {
    return new InCallViewModel(application, mEngine, callManager, remoteRepository, preferencesManager);
  }
}
