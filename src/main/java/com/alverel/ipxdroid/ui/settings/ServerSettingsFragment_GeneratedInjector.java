package com.alverel.ipxdroid.ui.settings;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface ServerSettingsFragment_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects a ServerSettingsFragment's fields.
   */
  void injectServerSettingsFragment(ServerSettingsFragment serverSettingsFragment);
}
