// Stand-in for the Facebook SDK's SharePhotoContent: a list of photos.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;

public final class SharePhotoContent extends ShareContent {
    private SharePhotoContent(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();
        private final ArrayList<Bundle> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.toBundle());
            return this;
        }

        public SharePhotoContent build() {
            values.putParcelableArrayList("photos", photos);
            return new SharePhotoContent(values);
        }
    }
}
