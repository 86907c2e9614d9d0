/*
 * Declares the hook through which the component injects PortSipService's fields.
 */
package com.alverel.ipxdroid.service;

public interface PortSipService_GeneratedInjector {
  void injectPortSipService(PortSipService portSipService);
}
