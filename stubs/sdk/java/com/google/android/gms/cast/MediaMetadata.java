// Stand-in for the Google Cast SDK (not served): the descriptive data of a media item (type,
// string fields by key, images). Parcelable, as part of MediaInfo.
package com.google.android.gms.cast;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.List;

public class MediaMetadata implements Parcelable {
    public static final int MEDIA_TYPE_TV_SHOW = 2;
    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";

    private final int mediaType;
    private final Bundle strings = new Bundle();
    private final List<WebImage> images = new ArrayList<>();

    public MediaMetadata(int mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Any key is stored here, unlike the Cast SDK, which throws IllegalArgumentException for a
     * null or empty key or a predefined key that is not string-typed.
     */
    public void putString(String key, String value) {
        strings.putString(key, value);
    }

    public void addImage(WebImage image) {
        images.add(image);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mediaType);
        dest.writeBundle(strings);
        dest.writeTypedList(images);
    }

    public static final Parcelable.Creator<MediaMetadata> CREATOR = new Parcelable.Creator<MediaMetadata>() {
        @Override
        public MediaMetadata createFromParcel(Parcel in) {
            MediaMetadata metadata = new MediaMetadata(in.readInt());
            metadata.strings.putAll(in.readBundle(MediaMetadata.class.getClassLoader()));
            in.readTypedList(metadata.images, WebImage.CREATOR);
            return metadata;
        }

        @Override
        public MediaMetadata[] newArray(int size) {
            return new MediaMetadata[size];
        }
    };
}
