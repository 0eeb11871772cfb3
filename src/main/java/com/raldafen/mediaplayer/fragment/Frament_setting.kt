/*
 * Builds the settings screen: it binds four clickable rows and a version label from
 * fragment_setting, and sends every click through one onClick that picks an intent by view id.
 * Rate opens the store listing through a market URI and falls back to a web URL when nothing
 * handles that URI. Support and Share go through a system chooser for a send intent, and About
 * starts the About activity. The views are bound in onCreateView, so the lateinit fields must not
 * be read before it runs.
 */
package com.raldafen.mediaplayer.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.raldafen.mediaplayer.About
import com.raldafen.mediaplayer.R

/**
 * The fragment is its own click listener, so each row's behaviour is chosen by the clicked view's
 * id in onClick.
 */
class Frament_setting : Fragment(), View.OnClickListener {
    lateinit var textView_Rate_Us: TextView
    lateinit var textView_FeedBack: TextView
    lateinit var textView_About: TextView
    lateinit var text_verision: TextView
    lateinit var textView_share: TextView

     override fun onCreateView(
         inflater: LayoutInflater, container: ViewGroup?,
         savedInstanceState: Bundle?
     ): View {
         // attachToRoot is false because the fragment manager adds the returned view to the
         // container itself.
         val view = inflater.inflate(R.layout.fragment_setting, container, false)
         textView_About = view.findViewById(R.id.About)
         textView_FeedBack = view.findViewById(R.id.Support)
         textView_Rate_Us = view.findViewById(R.id.Rate_Us)
         textView_share = view.findViewById(R.id.share)
         text_verision = view.findViewById(R.id.text_verision)
         // The version label is set from a fixed literal rather than read from the package info.
         text_verision.text = "1.6.0"
        // Each row is registered here, so a new row needs both a listener call here and a matching
        // branch in onClick.
        textView_Rate_Us.setOnClickListener(this )
        textView_FeedBack.setOnClickListener(this)
        textView_About.setOnClickListener(this)
        textView_share.setOnClickListener(this)


        return view
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // If no installed app resolves the market URI, startActivity throws
            // ActivityNotFoundException and the catch retries with the web address of the same
            // listing.
            R.id.Rate_Us -> try {
                // FLAG_ACTIVITY_NEW_TASK opens the store page in its own task, not on this app's
                // back stack.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + "com.raldafen.mediaplayer")
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } catch (e: ActivityNotFoundException) {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + "com.raldafen.mediaplayer")
                    ).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
            R.id.Support -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.putExtra(
                    Intent.EXTRA_EMAIL,
                    arrayOf("support@mail.example")
                )
                intent.putExtra(Intent.EXTRA_SUBJECT, "")
                intent.putExtra(Intent.EXTRA_TEXT, "")
                // The message/rfc822 type narrows the chooser toward email apps; subject and body
                // stay empty for the user to fill.
                intent.type = "message/rfc822"
                startActivity(Intent.createChooser(intent, getString(R.string.send)))
            }
            R.id.About -> {
                startActivity(
                    Intent(
                        activity!!,
                        About::class.java
                    )
                )
            }

            R.id.share -> {
                val shareIntent = Intent(Intent.ACTION_SEND)
                shareIntent.putExtra(
                    Intent.EXTRA_TEXT,
                    "Download the app for free https://play.google.com/store/apps/details?id=com.raldafen.mediaplayer "
                )
                // The text/plain type lets any app that accepts shared text receive the store
                // link.
                shareIntent.type = "text/plain"
                startActivity(Intent.createChooser(shareIntent,"Share App"))
            }
        }
    }
}
