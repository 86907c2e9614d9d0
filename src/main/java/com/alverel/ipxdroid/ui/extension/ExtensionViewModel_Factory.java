/*
 * Builds ExtensionViewModel instances for Dagger from three stored providers. get() fetches a
 * RemoteRepository, a PreferencesManager and an Android Context, and newInstance passes them to
 * the constructor. create() only stores the providers, so nothing is resolved until get() runs.
 * Every get() call constructs a new view model.
 */
package com.alverel.ipxdroid.ui.extension;

import android.content.Context;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.data.repository.RemoteRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ExtensionViewModel_Factory implements Factory<ExtensionViewModel> {
  private final Provider<RemoteRepository> repositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<Context> contextProvider;

  public ExtensionViewModel_Factory(Provider<RemoteRepository> repositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider) {
    this.repositoryProvider = repositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public ExtensionViewModel get() {
    // Arguments follow the constructor order: repository, preferences, then context. Because each
    // has a distinct type, a swapped order would not compile.
    return newInstance(repositoryProvider.get(), preferencesManagerProvider.get(), contextProvider.get());
  }

  public static ExtensionViewModel_Factory create(Provider<RemoteRepository> repositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider, Provider<Context> contextProvider) {
    return new ExtensionViewModel_Factory(repositoryProvider, preferencesManagerProvider, contextProvider);
  }

  public static ExtensionViewModel newInstance(RemoteRepository repository,
      PreferencesManager preferencesManager, Context context) {
    return new ExtensionViewModel(repository, preferencesManager, context);
  }
}
