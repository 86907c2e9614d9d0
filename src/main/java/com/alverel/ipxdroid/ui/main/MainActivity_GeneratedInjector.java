package com.alverel.ipxdroid.ui.main;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface MainActivity_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects a MainActivity's fields.
   */
  void injectMainActivity(MainActivity mainActivity);
}
