package com.zalvovan.pushnotification

import android.app.job.JobParameters
import android.app.job.JobService

/** From API 26 on: runs when a local notification's time comes (its job id is the notification's id) and posts it. */
class LocalNotificationJobService : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        LocalPushNotification.post(applicationContext, params.jobId)
        return false
    }

    override fun onStopJob(params: JobParameters): Boolean = false
}
