/*
 * Produces CallManager objects with the no-argument constructor. The factory holds no state, so
 * create hands out one shared factory, while get and newInstance build a new CallManager on each
 * call.
 */
package com.alverel.ipxdroid.utils;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class CallManager_Factory implements Factory<CallManager> {
  @Override
  public CallManager get() {
    return newInstance();
  }

  public static CallManager_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CallManager newInstance() {
    return new CallManager();
  }

  private static final class InstanceHolder {
    private static final CallManager_Factory INSTANCE = new CallManager_Factory();
  }
}
