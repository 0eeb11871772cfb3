package com.raldafen.mediaplayer.DataFavoiurt;

import androidx.lifecycle.LiveData;

import java.util.List;

/**
 * Data access of the favourites table music12; Room's generated mDao_Impl implements it.
 */
public interface mDao {
    void insert(Music music);

    void delete(Music music);

    void update(Music music);

    void deleteAll();

    LiveData<List<Music>> getAll();

    Music getById(Integer id);

    Music getByTitle(String title);
}
