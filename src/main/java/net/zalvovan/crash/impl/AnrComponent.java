/*
 * Feeds ANR detection into the crash pipeline. enable() starts an AnrWatchdog thread that is wired
 * to a listener. When the watchdog hands back a ThreadDump, the listener turns the captured stacks
 * into one text report, main thread first, and passes it to CrashReporter2 as an ANR report.
 * disable() interrupts the watchdog and clears the inherited enabled flag, so a later enable() can
 * start a new one.
 */
package net.zalvovan.crash.impl;

import android.content.Context;
import android.os.Looper;

import java.util.Map;

class AnrComponent extends CrashComponent {
    private CrashReporter2 reporter;
    private CrashConfig config;
    private AnrWatchdog watchdog;

    /**
     * Rejects a null context or an invalid config or reporter by throwing, so a built component
     * always holds all three.
     */
    AnrComponent(Context context, CrashConfig config, CrashReporter2 reporter) throws Exception {
        if (context == null || !CrashUtils.ArgumentValidator.isValid(config) || !CrashUtils.ArgumentValidator.isValid(reporter)) {
            throw new Exception("Invalid construct arguments.");
        }

        this.context = context;
        this.reporter = reporter;
        this.config = config;
    }

    @Override
    public void enable() {
        // Skips the start only when the config is valid and has ANR turned off; an invalid config
        // falls through and the watchdog still starts.
        if (CrashUtils.ArgumentValidator.isValid(config) && !config.isAnrEnabled())
            return;

        try {
            // A second enable does not start another watchdog; the running one stays on.
            if (!enabled.compareAndSet(false, true)) {
                Logger.warn("Exception occurred during ANRComponent initializing. Exception Message : Already enabled component.");
            } else {
                // A new AnrWatchdog is built on each successful enable, because disable() drops
                // the old reference; the listener is attached before start().
                watchdog = new AnrWatchdog();
                watchdog.setListener(listener);
                watchdog.start();

                Logger.debug(AnrComponent.class.getSimpleName() + " :::: Initializing Successfully Completed :::: ");
            }
        } catch (Exception e) {
            Logger.warn("Exception occurred during ANRComponent initializing. Exception Message : " + e.getMessage());
            // Rolls back a half-done start: interrupts any watchdog already running and resets the
            // flag, so a later enable() can try again.
            this.disable();
            return;
        }
    }

    @Override
    public void disable() {
        // Only a live thread is interrupted; the field and flag are reset either way, so calling
        // this twice or before enable() just leaves them null and false.
        if (watchdog != null && watchdog.isAlive()) {
            watchdog.interrupt();
        }

        watchdog = null;
        enabled.set(false);
    }

    // AnrWatchdog에서 ANR 감지 후 콜백으로 스레드 덤프를 넘겨주면,
    // 메인 스레드를 먼저 정리한 뒤 나머지 스레드 정보를 모아 CrashReporter2로 전달
    private AnrWatchdog.AnrListener listener = new AnrWatchdog.AnrListener() {
        @Override
        public void onThreadDump(ThreadDump td) {
            Map<Thread, StackTraceElement[]> map = td.getStackTraces();

            if (map != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Application Not Responding\n\n");

                int count = 1;
                // The main thread is looked up through the main Looper and printed first as Thread
                // 1; if the dump has no stack for it, only its header line is written.
                Thread mainThread = Looper.getMainLooper().getThread();
                StackTraceElement[] mst = map.get(mainThread);

                sb.append("Thread " + count++ + ":\n" + "Thread Name : " + mainThread.getName() + " / " + "Thread state : " + mainThread.getState().name() + "\n");
                if (mst != null) {
                    for (StackTraceElement element : mst) {
                        sb.append(element.toString() + "\n");
                    }
                }

                // Removes the main thread from the map returned by the dump so the loop below does
                // not print it a second time.
                map.remove(mainThread);
                sb.append("\n");

                for (Map.Entry<Thread, StackTraceElement[]> entry : map.entrySet()) {

                    Thread thread = entry.getKey();
                    // Numbering goes on from 2, in the map's iteration order; for example, main
                    // plus two workers gives Thread 1, 2 and 3.
                    sb.append("Thread " + count++ + ":\n" + "Thread Name : " + thread.getName() + " / " + "Thread state : " + thread.getState().name() + "\n");
                    // Reads the stack captured in the dump at the moment of the ANR.
                    for (StackTraceElement stackElement : entry.getValue()) {
                        sb.append(stackElement.toString() + "\n");
                    }

                    sb.append("\n");
                }

                // The reporter is checked again at report time; if it is invalid, the built text
                // is dropped.
                if (CrashUtils.ArgumentValidator.isValid(reporter)) {
                    reporter.report(sb.toString(), CrashReport.ReportType.ANR);
                }
            }
        }
    };
}
