package net.zalvovan.crash.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * The stacks of every live thread, taken when the dump is made.
 */
class ThreadDump {
    private final Map<Thread, StackTraceElement[]> stackTraces = new HashMap<>(Thread.getAllStackTraces());

    Map<Thread, StackTraceElement[]> getStackTraces() {
        return stackTraces;
    }
}
