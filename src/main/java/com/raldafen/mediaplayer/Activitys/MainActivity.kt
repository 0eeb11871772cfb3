/*
 * Acts as the launch screen: it forces light mode, colours the system bars, lets the window show
 * over the lock screen, then asks for storage and media permissions and routes on the answer. If
 * the first requested permission is granted and the launching intent views an audio URI, the
 * resolved file path is saved in the "JOJO" preferences before MainActivity2 opens. Any other
 * granted launch opens MainActivity2 after a short pause. A refusal opens no_permission instead.
 */
package com.raldafen.mediaplayer.Activitys

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.raldafen.mediaplayer.R
import com.raldafen.mediaplayer.no_permission
import unnamed.RealyPath

class MainActivity : AppCompatActivity() {
    lateinit var sharedPreferences: SharedPreferences
    lateinit var editor: SharedPreferences.Editor

    override fun onCreate(savedInstanceState: Bundle?) {
        // Night mode is set before super.onCreate so it takes effect when the activity is first
        // built rather than after it.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.setStatusBarColor(ContextCompat.getColor(applicationContext, R.color.colorprime))
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(applicationContext, R.color.colorprime)
        }
        showWhenLockedAndTurnScreenOn()
        // Both fields are lateinit and are first used in the permission callback, so they must be
        // set here before the request below is made.
        sharedPreferences = getSharedPreferences("JOJO", Context.MODE_PRIVATE)
        editor = sharedPreferences.edit()
        // Both flags end up true: showInterstitial copies loadInterstitial just after it is set.
        loadInterstitial = true
        showInterstitial = loadInterstitial
        Log.e("TAG", "onCreate: $showInterstitial $loadInterstitial")
        // Request code 0 is checked in onRequestPermissionsResult. Results come back in this
        // array's order, so grantResults[0] is WRITE_EXTERNAL_STORAGE.
        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.MEDIA_CONTENT_CONTROL, Manifest.permission.ACCESS_MEDIA_LOCATION, Manifest.permission.MANAGE_DOCUMENTS, Manifest.permission.MANAGE_MEDIA, Manifest.permission.REQUEST_INSTALL_PACKAGES), 0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result decides the route. An empty result array, such as from an
        // interrupted request, counts as a refusal.
        if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 0) {
            val action = intent.action
            val type = getIntent().type
            if (Intent.ACTION_VIEW == action && type != null) {
                // An audio view intent with no data skips this branch, so no activity is started
                // and this screen stays open.
                if (type.startsWith("audio/") && intent.data != null) {
                    fileOpened = true
                    try {
                        Log.e("TAG", "onRequestPermissionsResult: " + intent.data!!)
                        // If RealyPath throws a RuntimeException, the catch below stores the URI's
                        // raw path under the same keys instead.
                        val path = RealyPath.getRealPath(applicationContext, intent.data!!)
                        Log.e("TAG", "onRequestPermissionsResult: $path")
                        editor.putString("DATA", path)
                        editor.putBoolean("DATE", true)
                        editor.apply()
                    } catch (e: RuntimeException) {
                        // Fall back to the raw URI path when it cannot be resolved
                        editor.putString("DATA", intent.data!!.path)
                        editor.putBoolean("DATE", true)
                        editor.apply()
                    }
                    startActivity(Intent(applicationContext, MainActivity2::class.java))
                    finish()
                }
            } else
                Thread {
                    Thread.sleep(100)
                    startActivity(Intent(this@MainActivity.applicationContext, MainActivity2::class.java))
                    finish()
                }.start()
        } else {
            startActivity(Intent(this@MainActivity, no_permission::class.java))
            finish()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun showWhenLockedAndTurnScreenOn() {
        // API 27 adds per-activity calls for this. Older versions set the matching window flags
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            window.addFlags(
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        }
    }

    /**
     * These are mutable values shared across the whole process, reset only when it restarts.
     * fileOpened becomes true only when an audio view intent is handled.
     */
    companion object {
        var fileOpened = false
        var SONGS_PLAYLIST = 3
        var SONGS_PLAYER = 4
        var showInterstitial = true
        var loadInterstitial = true
    }
}
