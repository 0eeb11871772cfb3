package com.raldafen.mediaplayer.DataFavoiurt;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Data access of the favourites table music12; Room's generated mDao_Impl implements it.
 */
public interface mDao {
    void insert(Music contract);

    void delete(Music contract);

    void update(Music contract);

    void deleteAllContracts();

    LiveData<List<Music>> s();

    Music LOLO(Integer id);

    Music koko(String texty);
}
