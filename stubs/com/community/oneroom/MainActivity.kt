package com.community.oneroom

import android.app.Activity
import android.content.Intent

/**
 * Stand-in for the licence module's activity helpers (see stubs/README.md). [LicenseRunnable] re-checks the licence
 * when run; an invalid licence (always, here) closes the screen and opens [LicenseActivity].
 */
class MainActivity {
    class LicenseRunnable(private val activity: Activity) : Runnable {
        override fun run() {
            if (activity.isFinishing || LicenseService(activity).isLicensed()) return
            activity.startActivity(
                Intent(activity, LicenseActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
            activity.finish()
        }
    }
}
