package com.alverel.ipxdroid.ui.verify;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface LoginActivity_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects a LoginActivity's fields.
   */
  void injectLoginActivity(LoginActivity loginActivity);
}
