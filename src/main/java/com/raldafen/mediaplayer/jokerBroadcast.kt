/*
 * Handles each media button broadcast by pausing Music_Service, without looking at the intent or
 * its key event. super.onReceive is not called, so MediaButtonReceiver's own forwarding of the
 * button to a media session does not happen.
 */
package com.raldafen.mediaplayer

import android.app.ActivityManager
import android.content.Context
import android.content.Intent

import androidx.media.session.MediaButtonReceiver

import com.raldafen.mediaplayer.service.Music_Service

class jokerBroadcast : MediaButtonReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        Music_Service.pause(context!!)
        isServiceRunning(context)
    }

    /**
     * Returns true only when a running service's class name equals Music_Service's fully qualified
     * name.
     */
    fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.raldafen.mediaplayer.service.Music_Service" == service.service.className) {
                return true
            }
        }
        return false
    }
}
