/*
 * Sets five fields of a PortSipService: the SIP engine, preferences, call detail DAO, remote
 * repository and call manager. Each value comes from its own provider, which is captured at
 * construction and read only when injectMembers runs. The static per-field methods each write one
 * field directly, so they can also be used on their own.
 */
package com.alverel.ipxdroid.service;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.local.dao.CallDetailDao;
import com.alverel.ipxdroid.data.repository.RemoteRepository;
import com.alverel.ipxdroid.utils.CallManager;
import com.portsip.PortSipSdk;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PortSipService_MembersInjector implements MembersInjector<PortSipService> {
  /**
   * Provider for the PortSipSdk engine that ends up in the service's mEngine field.
   */
  private final Provider<PortSipSdk> mEngineProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<CallDetailDao> callDetailDaoProvider;

  private final Provider<RemoteRepository> remoteRepositoryProvider;

  private final Provider<CallManager> callManagerProvider;

  public PortSipService_MembersInjector(Provider<PortSipSdk> mEngineProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallDetailDao> callDetailDaoProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<CallManager> callManagerProvider) {
    this.mEngineProvider = mEngineProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.callDetailDaoProvider = callDetailDaoProvider;
    this.remoteRepositoryProvider = remoteRepositoryProvider;
    this.callManagerProvider = callManagerProvider;
  }

  public static MembersInjector<PortSipService> create(Provider<PortSipSdk> mEngineProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallDetailDao> callDetailDaoProvider,
      Provider<RemoteRepository> remoteRepositoryProvider,
      Provider<CallManager> callManagerProvider) {
    // Each call yields a new injector, but the provider references passed in are shared with it
    // rather than copied.
    return new PortSipService_MembersInjector(mEngineProvider, preferencesManagerProvider, callDetailDaoProvider, remoteRepositoryProvider, callManagerProvider);
  }

  @Override
  public void injectMembers(PortSipService instance) {
    // Fields are filled in the order listed, with one provider get per field, so if any provider
    // throws, the fields after it stay unset.
    injectMEngine(instance, mEngineProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectCallDetailDao(instance, callDetailDaoProvider.get());
    injectRemoteRepository(instance, remoteRepositoryProvider.get());
    injectCallManager(instance, callManagerProvider.get());
  }

  /**
   * This is a plain field assignment with no null check, and the service's fields must be
   * non-private for this package-level access to compile.
   */
  public static void injectMEngine(PortSipService instance, PortSipSdk mEngine) {
    instance.mEngine = mEngine;
  }

  public static void injectPreferencesManager(PortSipService instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  public static void injectCallDetailDao(PortSipService instance, CallDetailDao callDetailDao) {
    instance.callDetailDao = callDetailDao;
  }

  public static void injectRemoteRepository(PortSipService instance,
      RemoteRepository remoteRepository) {
    instance.remoteRepository = remoteRepository;
  }

  /**
   * Like the other setters, a later call replaces whatever value the field held before.
   */
  public static void injectCallManager(PortSipService instance, CallManager callManager) {
    instance.callManager = callManager;
  }
}
