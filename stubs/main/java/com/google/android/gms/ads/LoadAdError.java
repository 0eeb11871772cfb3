// Stand-in for the ad service's SDK: the error every load ends with, since no ad server is reachable.
package com.google.android.gms.ads;

public class LoadAdError {
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public static LoadAdError noServer() {
        return new LoadAdError(ERROR_CODE_NETWORK_ERROR, "No ad server is reachable");
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
