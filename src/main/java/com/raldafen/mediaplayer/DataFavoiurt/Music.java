package com.raldafen.mediaplayer.DataFavoiurt;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One song (or one playlist row), and the entity of the favourites table music12: text_song is
 * the key column creation_date, duration is contents, id is id_music, Data (the file path) is
 * image_url, type is creator_id, check is joker and artistName is artist.
 */
public class Music implements Serializable, Parcelable {
    private String text_song;
    private int duration;
    private int id;
    public String Data;
    private int type;
    private int check;
    private String artistName;

    public Music(String text_song, int duration, int id, String Data, int type, int check, String artistName) {
        this.text_song = text_song;
        this.duration = duration;
        this.id = id;
        this.Data = Data;
        this.type = type;
        this.check = check;
        this.artistName = artistName;
    }

    protected Music(Parcel in) {
        this(in.readString(), in.readInt(), in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readString());
    }

    public static final Creator<Music> CREATOR = new Creator<Music>() {
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text_song);
        dest.writeInt(duration);
        dest.writeInt(id);
        dest.writeString(Data);
        dest.writeInt(type);
        dest.writeInt(check);
        dest.writeString(artistName);
    }

    public int describeContents() {
        return 0;
    }

    public String getText_song() {
        return text_song;
    }

    public int getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getData() {
        return Data;
    }

    public int getType() {
        return type;
    }

    public int getCheck() {
        return check;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public String getArtistName() {
        return artistName;
    }
}
