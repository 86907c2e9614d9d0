/*
 * Declares one members-injection method that Dagger uses to fill an App instance's injected
 * fields.
 */
package com.alverel.ipxdroid;

public interface App_GeneratedInjector {
    void injectApp(App app);
}
