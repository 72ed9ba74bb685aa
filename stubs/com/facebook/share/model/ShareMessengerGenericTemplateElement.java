// Stand-in for the Facebook SDK's ShareMessengerGenericTemplateElement: a title, an image and a button.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public final class ShareMessengerGenericTemplateElement extends ShareModel {
    private ShareMessengerGenericTemplateElement(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setTitle(String title) {
            values.putString("title", title);
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            values.putParcelable("imageUrl", imageUrl);
            return this;
        }

        public Builder setButton(ShareMessengerURLActionButton button) {
            values.putBundle("button", button.toBundle());
            return this;
        }

        public ShareMessengerGenericTemplateElement build() {
            return new ShareMessengerGenericTemplateElement(values);
        }
    }
}
