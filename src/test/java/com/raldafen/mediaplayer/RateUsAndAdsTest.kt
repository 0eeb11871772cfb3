/*
 * Checks the rate prompt shown when the main screen first opens, and the banner and interstitial
 * state after a song plays.
 */
package com.raldafen.mediaplayer

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.raldafen.mediaplayer.Activitys.MainActivity
import com.raldafen.mediaplayer.Activitys.MainActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class RateUsAndAdsTest {
    @Test
    fun theRateDialogShowsOnceAndOpensTheStorePage() {
        Host.mainScreen()
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(Uri.parse("market://details?id=com.raldafen.mediaplayer"), Host.nextStartedActivity()!!.data)
        // Once the store page has opened, the recorded dialogs are cleared and the screen is
        // opened again; it shows none, so the prompt appears only once.
        ShadowAlertDialog.reset()
        Host.open()
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun theBannerKeepsItsPlaceholderAndEachPlayAsksForAnInterstitialUntilOneIsServed() {
        val main = Host.mainScreen("One" to 100000)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.image_play).visibility)
        main.findViewById<RecyclerView>(R.id.recyclerview_one).getChildAt(0).performClick()
        // The interstitial flag is still false right after the tap. It is true once the started
        // services have run, and no ad is held.
        assertEquals(false, MainActivity.loadInterstitial)
        Host.runStartedServices()
        assertNull(MainActivity2.mInterstitialAd)
        assertEquals(true, MainActivity.loadInterstitial)
    }
}
