package com.zalvovan.uiview.tos

/**
 * The terms kit's failures and handled exceptions, handed on to the crash reporter.
 */
object CrashReporter {
    fun reportPlatformLog(message: String, code: Int) {
        net.zalvovan.crash.CrashReporter.reportPlatformLog("TermsOfService", "ZalvovanS", code, message)
    }

    fun reportException(exception: Exception) {
        net.zalvovan.crash.CrashReporter.reportException(exception)
    }
}
