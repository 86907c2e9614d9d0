/*
 * Builds a new ContactViewModel on each get() call. It takes an Android Context from the stored
 * provider and passes it to the constructor through newInstance. create() only stores the
 * provider, so no Context is fetched until get() runs.
 */
package com.alverel.ipxdroid.ui.contact;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContactViewModel_Factory implements Factory<ContactViewModel> {
  private final Provider<Context> contextProvider;

  public ContactViewModel_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ContactViewModel get() {
    return newInstance(contextProvider.get());
  }

  public static ContactViewModel_Factory create(Provider<Context> contextProvider) {
    return new ContactViewModel_Factory(contextProvider);
  }

  public static ContactViewModel newInstance(Context context) {
    return new ContactViewModel(context);
  }
}
