/*
 * Immutable value object for one playlist entry that travels in intents as a Parcelable, with its
 * four strings written and read in one fixed order.
 */
package com.mivorio.dev614192.app669782;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One playable entry: its file (a URI or path), title, description and track type.
 */
public class AudioItem implements Parcelable {
    public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
        public AudioItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the four reads fill file, title,
            // description and type in the order writeToParcel wrote them; reordering either side
            // swaps fields.
            return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public AudioItem[] newArray(int size) {
            return new AudioItem[size];
        }
    };

    public final String file;
    public final String title;
    public final String description;
    public final String type;

    public AudioItem(String file, String title, String description, String type) {
        this.file = file;
        this.title = title;
        this.description = description;
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(file);
        out.writeString(title);
        out.writeString(description);
        out.writeString(type);
    }
}
