// Stand-in for the Facebook SDK's ShareLinkContent: a link with quote, title, description and image.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

/**
 * Has no getters such as getQuote or getContentUrl, which the Facebook SDK's class has; the values
 * are read back only through toBundle.
 */
public final class ShareLinkContent extends ShareContent {
    private ShareLinkContent(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setContentUrl(Uri contentUrl) {
            values.putParcelable("contentUrl", contentUrl);
            return this;
        }

        public Builder setQuote(String quote) {
            values.putString("quote", quote);
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            values.putString("contentTitle", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            values.putString("contentDescription", contentDescription);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            values.putParcelable("imageUrl", imageUrl);
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(values);
        }
    }
}
