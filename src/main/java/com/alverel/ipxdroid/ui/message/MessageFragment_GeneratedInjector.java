package com.alverel.ipxdroid.ui.message;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface MessageFragment_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects a MessageFragment's fields.
   */
  void injectMessageFragment(MessageFragment messageFragment);
}
