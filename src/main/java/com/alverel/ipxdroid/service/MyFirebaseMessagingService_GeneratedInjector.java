/*
 * Declares the hook through which the component injects MyFirebaseMessagingService's fields.
 */
package com.alverel.ipxdroid.service;

public interface MyFirebaseMessagingService_GeneratedInjector {
  void injectMyFirebaseMessagingService(MyFirebaseMessagingService myFirebaseMessagingService);
}
