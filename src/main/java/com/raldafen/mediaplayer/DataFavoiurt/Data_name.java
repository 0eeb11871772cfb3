/*
 * Gives the app one Room database for the favourites, built on the first getInstance call from the
 * application context and kept in the static instance afterwards. fallbackToDestructiveMigration
 * drops and rebuilds the table when the version changes without a migration, losing stored
 * favourites.
 */
package com.raldafen.mediaplayer.DataFavoiurt;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The favourites database (version 3, one table music12). Room builds Data_name_Impl from it.
 */
@Database(entities = {Music.class}, version = 3, exportSchema = false)
public abstract class Data_name extends RoomDatabase {
    private static Data_name instance;

    public abstract mDao dao();

    public static synchronized Data_name getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), Data_name.class, "Data_name")
                    .fallbackToDestructiveMigration()
                    .build();
        }
        return instance;
    }
}
