package com.raldafen.mediaplayer.Convert_to;

import java.util.Locale;

public class CONVERT {
    /**
     * Milliseconds as "mm:ss", the minutes not reduced by hours: 3,725,000 ms gives "62:05".
     */
    public static String getTimeString(int milliseconds) {
        return String.format(Locale.US, "%02d:%02d", milliseconds / 60000, milliseconds / 1000 % 60);
    }
}
