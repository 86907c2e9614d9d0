/*
 * Builds a new HistoryViewModel on each get() call. It fetches a CallDetailDao from the stored
 * provider and passes it to the constructor through newInstance. create() only wraps the provider,
 * so the DAO is not requested until get() runs.
 */
package com.alverel.ipxdroid.ui.history;

import com.alverel.ipxdroid.data.local.dao.CallDetailDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<CallDetailDao> callDetailDaoProvider;

  public HistoryViewModel_Factory(Provider<CallDetailDao> callDetailDaoProvider) {
    this.callDetailDaoProvider = callDetailDaoProvider;
  }

  @Override
  public HistoryViewModel get() {
    return newInstance(callDetailDaoProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<CallDetailDao> callDetailDaoProvider) {
    return new HistoryViewModel_Factory(callDetailDaoProvider);
  }

  public static HistoryViewModel newInstance(CallDetailDao callDetailDao) {
    return new HistoryViewModel(callDetailDao);
  }
}
