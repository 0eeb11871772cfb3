/*
 * Taps each row of the settings tab and checks the intent it starts, using tap(), which clicks a
 * view and returns the next activity intent started.
 */
package com.raldafen.mediaplayer

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.raldafen.mediaplayer.fragment.Frament_setting
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private fun settings(): View = Host.fragment<Frament_setting>(Host.mainScreen()).requireView()

    private fun tap(view: View, id: Int): Intent {
        view.findViewById<View>(id).performClick()
        return Host.nextStartedActivity()!!
    }

    @Test
    fun theSettingsRowsRateMailAboutShareAndShowTheVersion() {
        val tab = settings()
        // The same version text appears in settings and on the About screen.
        assertEquals("1.6.0", tab.findViewById<TextView>(R.id.text_verision).text)
        assertEquals(Uri.parse("market://details?id=com.raldafen.mediaplayer"), tap(tab, R.id.Rate_Us).data)
        // Support and share each start a chooser, so the mail or text intent is read from its
        // EXTRA_INTENT.
        val mail = tap(tab, R.id.Support).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", mail.type)
        assertEquals("support@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.single())
        val about = tap(tab, R.id.About)
        assertEquals(About::class.java.name, about.component!!.className)
        // The intent from the About row is used to build the About activity itself.
        val screen = Robolectric.buildActivity(About::class.java, about).setup().get()
        assertEquals("1.6.0", screen.findViewById<TextView>(R.id.about_version).text)
        val share = tap(tab, R.id.share).getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("id=com.raldafen.mediaplayer"))
    }

    @Test
    fun rateOpensTheWebPageWhereNoStoreIsInstalled() {
        val tab = settings()
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.raldafen.mediaplayer"))
        shadowOf(Host.app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        // With checkActivities on, starting an intent that no activity resolves throws. The store
        // URI therefore fails and only the registered web page can open, and the test expects the
        // rate row to fall back to it.
        shadowOf(Host.app as android.app.Application).checkActivities(true)
        assertEquals(web.data, tap(tab, R.id.Rate_Us).data)
    }
}
