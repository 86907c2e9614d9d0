package com.alverel.ipxdroid.ui.settings;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface SettingsFragment_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects a SettingsFragment's fields.
   */
  void injectSettingsFragment(SettingsFragment settingsFragment);
}
