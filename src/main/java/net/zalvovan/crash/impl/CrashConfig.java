package net.zalvovan.crash.impl;

/**
 * What the crash reporter watches and where its reports and privacy page are.
 */
public class CrashConfig {
    private final String reportUrl;
    private final String privacyUrl;

    public CrashConfig(String reportUrl, String privacyUrl) {
        this.reportUrl = reportUrl;
        this.privacyUrl = privacyUrl;
    }

    boolean isAnrEnabled() {
        return true;
    }

    boolean isNativeCrashEnabled() {
        return true;
    }

    String getReportUrl() {
        return reportUrl;
    }

    String getPrivacyUrl() {
        return privacyUrl;
    }
}
