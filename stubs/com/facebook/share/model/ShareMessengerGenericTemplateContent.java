// Stand-in for the Facebook SDK's ShareMessengerGenericTemplateContent: a page's template message.
package com.facebook.share.model;

import android.os.Bundle;

public final class ShareMessengerGenericTemplateContent extends ShareContent {
    private ShareMessengerGenericTemplateContent(Bundle values) {
        super(values);
    }

    public static class Builder {
        private final Bundle values = new Bundle();

        public Builder setPageId(String pageId) {
            values.putString("pageId", pageId);
            return this;
        }

        public Builder setGenericTemplateElement(ShareMessengerGenericTemplateElement element) {
            values.putBundle("genericTemplateElement", element.toBundle());
            return this;
        }

        public ShareMessengerGenericTemplateContent build() {
            return new ShareMessengerGenericTemplateContent(values);
        }
    }
}
