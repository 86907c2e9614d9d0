package com.alverel.ipxdroid.ui.webview;

/**
 * 类型: 容器级
 * 用途: 辅助dagger hilt实现注入
 */
public interface WebViewActivity_GeneratedInjector {
  /**
   * Entry point through which the Hilt component injects a WebViewActivity's fields.
   */
  void injectWebViewActivity(WebViewActivity webViewActivity);
}
