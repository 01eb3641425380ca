package com.zalvovan.logger;

/**
 * The levels of a logger's entries, named as the Unity side passes them.
 */
public enum LogLevel {
    Debug,
    Info,
    Warning,
    Error
}
