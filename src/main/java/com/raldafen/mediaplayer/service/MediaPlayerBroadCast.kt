/*
 * Turns media-button and headset-plug broadcasts into calls on Music_Service's static controls.
 * Media keys act only on key release and only while ActivityManager lists Music_Service as
 * running. Play and pause check Music_Service.isPlaying, so they never flip the state the wrong
 * way. A headset unplug (state 0) pauses playback when the service runs and has a media player;
 * other states only log.
 */
package com.raldafen.mediaplayer.service

import android.app.ActivityManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import android.util.Log
import android.view.KeyEvent

class MediaPlayerBroadCast : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {

        // A null intent or action compares unequal here, so such broadcasts skip this block.
        if (intent?.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            val event =
                intent?.getParcelableExtra<KeyEvent>(Intent.EXTRA_KEY_EVENT)
            // React only to the key release while the music service is running
            if (event!!.action == KeyEvent.ACTION_UP && isServiceRunning(context)) {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_MEDIA_NEXT -> {
                        Log.d("TestApp", "Next Pressed")

                        Music_Service.play_next_top_bottom(context)
                    }
                    KeyEvent.KEYCODE_MEDIA_PREVIOUS -> {
                        Log.d("TestApp", "per")

                        Music_Service.play_back_top(context)
                    }

                    // Play/pause toggles; play only resumes and pause only pauses.
                    KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> Music_Service.play_bottom_top(
                        context
                    )
                    KeyEvent.KEYCODE_MEDIA_PLAY -> {
                        Log.d("TestApp", "Head Set Hook pressed")

                        if (!Music_Service.isPlaying) Music_Service.play_bottom_top(context)
                    }
                    KeyEvent.KEYCODE_MEDIA_PAUSE -> if (Music_Service.isPlaying) Music_Service.play_bottom_top(
                        context
                    )

                }
            }
            if (intent?.getAction()?.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)!!) {
                isServiceRunning(context)
            }
        }



        if (intent?.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
            // Returning early keeps headset changes from touching playback while the service is
            // not running.
            if (!isServiceRunning(context)) return
            if (Music_Service.mediaPlayer != null) {
                // The state extra is 0 for unplugged and 1 for plugged; the default -1 marks a
                // missing extra and lands in the else branch.
                val state =
                    intent?.getIntExtra("state", -1)!!
                when (state) {
                    0 -> {
                        Log.d("TAG", "Headset is Unplugged")
                        Music_Service.pause(context)
                    }
                    1 -> {
                        Log.d("TAG", "Headset is plugged")
                    }
                    else -> {
                        Log.d("TAG", "I have no idea what the headset state is")
                    }
                }
            }
        }
    }

    /**
     * Scans the running-service list for Music_Service's fully qualified class name; Int.MAX_VALUE
     * asks for as many entries as the system returns, and the result is false when none match.
     */
    private fun isServiceRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if ("com.raldafen.mediaplayer.service.Music_Service" == service.service
                    .getClassName()
            ) {
                return true
            }
        }
        return false
    }
}
