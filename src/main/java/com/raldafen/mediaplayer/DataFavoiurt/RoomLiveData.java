/*
 * A ViewModel that asks the DAO for the favourites' LiveData once, when created, and hands that
 * same object to every caller of getFavourites, so all observers share one query.
 */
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
    private final LiveData<List<Music>> favourites;

    public RoomLiveData(@NonNull Application application) {
        super(application);
        favourites = Data_name.getInstance(application).dao().getAll();
    }

    public LiveData<List<Music>> getFavourites() {
        return favourites;
    }
}
