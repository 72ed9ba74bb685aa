// Stand-in for the Facebook SDK's ShareMessengerURLActionButton: a titled button opening a URL.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareMessengerURLActionButton extends ShareModel {
    private ShareMessengerURLActionButton(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setUrl(Uri url) {
            values.putParcelable("url", url);
            return this;
        }

        public Builder setTitle(String title) {
            values.putString("title", title);
            return this;
        }

        public ShareMessengerURLActionButton build() {
            return new ShareMessengerURLActionButton(values);
        }
    }
}
