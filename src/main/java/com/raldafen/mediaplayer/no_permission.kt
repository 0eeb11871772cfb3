/*
 * Screen that asks for storage and media permissions from a single button. When the result for
 * request code 0 grants the first permission, it disables the button, waits 500 ms on a background
 * thread, starts MainActivity2 and finishes itself. Any other result shows the Cannot string as a
 * toast. On API 21 and above, it also tints the status and navigation bars.
 */
package com.raldafen.mediaplayer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.material.button.MaterialButton
import com.raldafen.mediaplayer.Activitys.MainActivity2

class no_permission : AppCompatActivity() {
    /**
     * Set in onCreate and read again in onRequestPermissionsResult, which relies on onCreate
     * having run.
     */
    lateinit var btn : MaterialButton
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_permission)
        btn = findViewById<MaterialButton>(R.id.onClick)

            btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {

                    // Only grantResults[0], the WRITE_EXTERNAL_STORAGE entry, decides success. For
                    // example, results of GRANTED followed by DENIED for all the rest still
                    // proceed to MainActivity2.
                    ActivityCompat.requestPermissions(
                        this@no_permission,
                        arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            "android.permission.MEDIA_CONTENT_CONTROL",
                            "android.permission.ACCESS_MEDIA_LOCATION",
                            "android.permission.MANAGE_DOCUMENTS",
                            "android.permission.MANAGE_MEDIA",
                            Manifest.permission.REQUEST_INSTALL_PACKAGES
                        ),
                        0
                    )
                }


            })


        // statusBarColor and navigationBarColor exist from API 21; below that, the bars keep their
        // theme colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = ContextCompat.getColor(applicationContext, R.color.colorprime)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = ContextCompat.getColor(applicationContext, R.color.colorprime)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the request is interrupted, so it is checked before index
        // 0 is read.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 0) {
            // Disabling the button prevents another request while the delayed launch is pending.
            btn.isEnabled=false
            // Sleeping here keeps the UI thread free; startActivity and finish are then called
            // from this worker thread.
            Thread {
                Thread.sleep(500)
                startActivity(Intent(applicationContext, MainActivity2::class.java))
                finish()


            }.start()
        } else {
            Toast.makeText(
                applicationContext,
                getString(R.string.Cannot),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }
}
