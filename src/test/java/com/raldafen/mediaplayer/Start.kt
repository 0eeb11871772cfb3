/*
 * Makes no assertions: it only fails if a step throws or MainActivity starts no activity, and its
 * output is the printed list.
 */
package com.raldafen.mediaplayer

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Starts the program in its host, Robolectric: the launcher opens MainActivity, the user allows
 * the storage request, and the app moves on to MainActivity2, whose screen is printed.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        Host.mediaStore("Morning Rain" to 185000, "City Lights" to 242000, "Blue Hour" to 201000)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val first = Robolectric.buildActivity(MainActivity::class.java, launcher).setup().get()
        Host.answerPermissions(first, allow = true)
        val next = Host.nextStartedActivity()!!
        // MainActivity2 is built from the started intent, so any extras MainActivity put in it
        // reach the screen.
        val main = Robolectric.buildActivity(MainActivity2::class.java, next).setup().get()
        Host.idle()
        val list = main.findViewById<RecyclerView>(R.id.recyclerview_one)
        println("== ${main.getString(R.string.app_name)}: ${MainActivity2.toolbar!!.title} ==")
        // childCount counts only the rows laid out, so a long library prints just the rows on
        // screen.
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("  ${row.findViewById<TextView>(R.id.title_song).text}  ${row.findViewById<TextView>(R.id.durion).text}")
        }
    }
}
