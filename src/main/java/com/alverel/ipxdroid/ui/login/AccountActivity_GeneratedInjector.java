package com.alverel.ipxdroid.ui.login;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface AccountActivity_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects an AccountActivity's fields.
   */
  void injectAccountActivity(AccountActivity accountActivity);
}
