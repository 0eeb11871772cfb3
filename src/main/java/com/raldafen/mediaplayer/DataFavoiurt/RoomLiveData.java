package com.raldafen.mediaplayer.DataFavoiurt;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Holds the live list of favourites for the Favourites tab.
 */
public class RoomLiveData extends AndroidViewModel {
    private final LiveData<List<Music>> task1;

    public RoomLiveData(@NonNull Application application) {
        super(application);
        task1 = Data_name.getInstance(application).kerols().s();
    }

    public LiveData<List<Music>> getTask1() {
        return task1;
    }
}
