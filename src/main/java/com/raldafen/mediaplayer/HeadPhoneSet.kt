/*
 * Receives headset plug broadcasts and pauses music when headphones are unplugged. It acts only
 * when a service with Music_Service's class name is running and that service's shared mediaPlayer
 * exists. An unplug (state 0) calls Music_Service.pause, but only if the player is playing. Plug
 * and unknown states are only logged.
 */
package com.raldafen.mediaplayer

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

import com.raldafen.mediaplayer.service.Music_Service

class HeadPhoneSet : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        val action = intent?.action
        if (action == Intent.ACTION_HEADSET_PLUG) {


            if (isServiceRunning(context!!)) {


                if (Music_Service.mediaPlayer != null) {


                    // The headset intent carries state 0 for unplugged and 1 for plugged. The -1
                    // default applies when the extra is absent, and it falls into the else branch.
                    val state = intent!!.getIntExtra("state", -1)
                    when (state) {
                        0 -> {

                            Log.d("TAG", "Headset is Unplugged")


                            try {
                                // The isPlaying check keeps pause from being sent to a player that
                                // is already stopped or paused.
                                if (Music_Service.mediaPlayer!!.isPlaying) {
                                    Music_Service.pause(context)
                                }

                            } catch (e: RuntimeException) {
                                // The player may already be in an invalid state; ignore.
                            }
                        }
                        1 -> Log.d("TAG", "Headset is plugged")
                        else -> Log.d("TAG", "I have no idea what the headset state is")
                    }


                }

            }
        }
    }




    private fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Integer.MAX_VALUE sets no practical cap on the list. The match is on the fully qualified
        // class name string, so renaming or moving Music_Service makes this return false and
        // disables the unplug pause.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("com.raldafen.mediaplayer.service.Music_Service" == service.service.className) {
                return true
            }
        }
        return false
    }
}
