// Stand-in for the Facebook SDK's SharePhoto: one photo given as a Bitmap.
package com.facebook.share.model;

import android.graphics.Bitmap;
import android.os.Bundle;

public final class SharePhoto extends ShareModel {
    private SharePhoto(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setBitmap(Bitmap bitmap) {
            values.putParcelable("bitmap", bitmap);
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(values);
        }
    }
}
