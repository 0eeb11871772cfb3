package com.raldafen.mediaplayer.DataFavoiurt;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * One background thread for database and MediaStore work, and the main thread for views.
 */
public class AppExecutors {
    public static AppExecutors instance = new AppExecutors();
    private final Executor diskIO = Executors.newSingleThreadExecutor();
    private final Executor mainThread = new Handler(Looper.getMainLooper())::post;

    public static AppExecutors getInstance() {
        return instance;
    }

    public Executor diskIO() {
        return diskIO;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
