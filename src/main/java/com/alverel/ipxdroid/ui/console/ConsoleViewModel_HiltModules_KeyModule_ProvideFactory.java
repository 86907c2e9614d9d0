/*
 * Supplies ConsoleViewModel's key string as a Dagger Factory. get() and provide() both delegate to
 * KeyModule.provide() and reject a null result. create() returns one shared instance that
 * InstanceHolder creates lazily.
 */
package com.alverel.ipxdroid.ui.console;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ConsoleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static ConsoleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(ConsoleViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * The holder class delays building the shared instance until create() first touches it.
   */
  private static final class InstanceHolder {
    private static final ConsoleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ConsoleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
