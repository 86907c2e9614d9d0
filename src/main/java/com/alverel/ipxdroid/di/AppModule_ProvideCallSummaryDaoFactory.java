/*
 * Supplies a CallSummaryDao by taking an AppDatabase from its provider and passing it to
 * AppModule's provideCallSummaryDao, with a null result rejected.
 */
package com.alverel.ipxdroid.di;

import com.alverel.ipxdroid.data.local.AppDatabase;
import com.alverel.ipxdroid.data.local.dao.CallSummaryDao;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideCallSummaryDaoFactory implements Factory<CallSummaryDao> {
  private final Provider<AppDatabase> dbProvider;

  public AppModule_ProvideCallSummaryDaoFactory(Provider<AppDatabase> dbProvider) {
    this.dbProvider = dbProvider;
  }

  @Override
  public CallSummaryDao get() {
    return provideCallSummaryDao(dbProvider.get());
  }

  public static AppModule_ProvideCallSummaryDaoFactory create(Provider<AppDatabase> dbProvider) {
    return new AppModule_ProvideCallSummaryDaoFactory(dbProvider);
  }

  public static CallSummaryDao provideCallSummaryDao(AppDatabase db) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null, so
    // callers of get never receive null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideCallSummaryDao(db));
  }
}
