// Stand-in for the Facebook SDK's ShareVideo: a video file given by its local Uri.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareVideo extends ShareModel {
    private ShareVideo(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setLocalUrl(Uri localUrl) {
            values.putParcelable("localUrl", localUrl);
            return this;
        }

        public ShareVideo build() {
            return new ShareVideo(values);
        }
    }
}
