/*
 * Empty final class that declares no fields, methods or other members.
 */
package com.alverel.ipxdroid;

public final class App_ComponentTreeDeps {
}
