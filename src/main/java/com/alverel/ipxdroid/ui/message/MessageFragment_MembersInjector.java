/*
 * Fills three fields of a MessageFragment: the PortSipSdk engine, the PreferencesManager and the
 * CallManager. Their providers are stored by the constructor or create. injectMembers draws one
 * value from each provider and passes it to the matching static setter, in the order engine,
 * preferences, call manager. The setters write the fields directly and can be called alone when a
 * value is already available.
 */
package com.alverel.ipxdroid.ui.message;

import com.alverel.ipxdroid.data.local.PreferencesManager;
import com.alverel.ipxdroid.utils.CallManager;
import com.portsip.PortSipSdk;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * 类型: auto 维护注入器
 * 用途: 注入 MessageFragment 的以下依赖（注入属性不允许 private）
 *     PortSipSdk mEngine;
 *     PreferencesManager preferencesManager;
 *     CallManager callManager;
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MessageFragment_MembersInjector implements MembersInjector<MessageFragment> {
  // Source of the PortSipSdk placed in mEngine; it is read only inside injectMembers.
  private final Provider<PortSipSdk> mEngineProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<CallManager> callManagerProvider;

  public MessageFragment_MembersInjector(Provider<PortSipSdk> mEngineProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallManager> callManagerProvider) {
    this.mEngineProvider = mEngineProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.callManagerProvider = callManagerProvider;
  }

  public static MembersInjector<MessageFragment> create(Provider<PortSipSdk> mEngineProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<CallManager> callManagerProvider) {
    return new MessageFragment_MembersInjector(mEngineProvider, preferencesManagerProvider, callManagerProvider);
  }

  @Override
  public void injectMembers(MessageFragment instance) {
    // Each get runs on every injection. If a provider throws, the fields set before it keep their
    // new values and the later ones are left as they were.
    injectMEngine(instance, mEngineProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectCallManager(instance, callManagerProvider.get());
  }

  public static void injectMEngine(MessageFragment instance, PortSipSdk mEngine) {
    // Plain assignment with no null check, so a null engine is stored as given.
    instance.mEngine = mEngine;
  }

  public static void injectPreferencesManager(MessageFragment instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  public static void injectCallManager(MessageFragment instance, CallManager callManager) {
    instance.callManager = callManager;
  }
}
