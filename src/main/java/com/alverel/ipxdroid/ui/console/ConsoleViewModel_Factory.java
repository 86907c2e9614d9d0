/*
 * Builds ConsoleViewModel instances for Dagger. get() takes a RemoteRepository and a
 * PreferencesManager from the two stored providers and passes them to newInstance, which calls the
 * constructor directly. create() only wraps the providers, so nothing is resolved until get()
 * runs. Each get() call asks the providers again and constructs a new view model.
 */
package com.alverel.ipxdroid.ui.console;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.repository.RemoteRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConsoleViewModel_Factory implements Factory<ConsoleViewModel> {
  private final Provider<RemoteRepository> repositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  public ConsoleViewModel_Factory(Provider<RemoteRepository> repositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
  }

  @Override
  public ConsoleViewModel get() {
    // Arguments follow the ConsoleViewModel constructor order: repository first, then preferences.
    return newInstance(repositoryProvider.get(), preferencesManagerProvider.get());
  }

  public static ConsoleViewModel_Factory create(Provider<RemoteRepository> repositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider) {
    return new ConsoleViewModel_Factory(repositoryProvider, preferencesManagerProvider);
  }

  public static ConsoleViewModel newInstance(RemoteRepository repository,
      PreferencesManager preferencesManager) {
    return new ConsoleViewModel(repository, preferencesManager);
  }
}
