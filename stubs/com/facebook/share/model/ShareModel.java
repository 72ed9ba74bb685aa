// Stand-in for the Facebook SDK's ShareModel: the values a builder set, kept in a Bundle.
package com.facebook.share.model;

import android.os.Bundle;

/**
 * An abstract class with toBundle here; in the Facebook SDK it is a Parcelable interface.
 */
public abstract class ShareModel {
    private final Bundle values;

    ShareModel(Bundle values) {
        this.values = values;
    }

    // Nested models (photo, video, button, element) are stored as nested Bundles.
    public Bundle toBundle() {
        return new Bundle(values);
    }
}
