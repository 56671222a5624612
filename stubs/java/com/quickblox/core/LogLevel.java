// Stand-in for the QuickBlox Android SDK's LogLevel, written from this app's calls (IMService).
package com.quickblox.core;

public enum LogLevel {
    DEBUG
}
