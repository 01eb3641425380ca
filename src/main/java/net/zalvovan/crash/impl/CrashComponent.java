package net.zalvovan.crash.impl;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A part of the crash reporter that CrashReporter2 switches on and off.
 */
abstract class CrashComponent {
    protected Context context;
    protected AtomicBoolean enabled = new AtomicBoolean(false);

    public abstract void enable();

    public abstract void disable();
}
