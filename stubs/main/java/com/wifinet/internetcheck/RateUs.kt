// Stand-in for com.wifinet.internetcheck (outside code that no registry serves): the rate-us
// dialog, whose positive button opens the app's store page.
package com.wifinet.internetcheck

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

class RateUs {
    fun showCustomDialog(activity: Activity) {
        AlertDialog.Builder(activity)
            .setTitle("Rate us")
            .setMessage("Do you enjoy the app? Please rate it.")
            .setPositiveButton("Rate") { _, _ ->
                val id = activity.packageName
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$id")))
                } catch (e: ActivityNotFoundException) {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$id")))
                }
            }
            .setNegativeButton("Later", null)
            .show()
    }
}
