// Stand-in for the Adjust SDK (not served): the SDK's log levels (only the one the app sets).
package com.adjust.sdk;

public enum LogLevel {
    ASSERT
}
