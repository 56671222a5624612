// Stand-in for the QuickBlox Android SDK's ServiceZone, written from this app's calls (IMService).
package com.quickblox.core;

public enum ServiceZone {
    PRODUCTION
}
