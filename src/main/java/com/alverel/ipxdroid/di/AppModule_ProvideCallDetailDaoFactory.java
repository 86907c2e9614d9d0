/*
 * Supplies a CallDetailDao to the dependency graph by taking an AppDatabase from its provider and
 * handing it to AppModule's provideCallDetailDao method, rejecting a null result.
 */
package com.alverel.ipxdroid.di;

import com.alverel.ipxdroid.data.local.AppDatabase;
import com.alverel.ipxdroid.data.local.dao.CallDetailDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCallDetailDaoFactory implements Factory<CallDetailDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideCallDetailDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CallDetailDao get() {
    // The database provider is asked again on each call, so whether the same AppDatabase comes
    // back depends on how that provider is bound.
    return provideCallDetailDao(dbProvider.get());
  }

  public static AppModule_ProvideCallDetailDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideCallDetailDaoFactory(dbProvider);
  }

  public static CallDetailDao provideCallDetailDao(AppDatabase db) {
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCallDetailDao(db));
  }
}
