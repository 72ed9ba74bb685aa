// Stand-in for the Facebook SDK's ShareVideoContent: one video.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareVideoContent extends ShareContent {
    private ShareVideoContent(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setVideo(ShareVideo video) {
            values.putBundle("video", video.toBundle());
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(values);
        }
    }
}
