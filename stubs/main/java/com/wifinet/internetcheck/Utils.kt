// Stand-in for com.wifinet.internetcheck (outside code that no registry serves): the rate-us
// flags, kept in SharedPreferences.
package com.wifinet.internetcheck

import android.content.Context

class Utils(context: Context) {
    private val preferences = context.getSharedPreferences("internetcheck", Context.MODE_PRIVATE)

    /** Whether the rate request may be made at all. */
    val valueRequest: Boolean
        get() = preferences.getBoolean("valueRequest", true)

    /** Whether the rate dialog has been shown already. */
    val finish: Boolean
        get() = preferences.getBoolean("finish", false)

    fun setFinish() {
        preferences.edit().putBoolean("finish", true).apply()
    }
}
