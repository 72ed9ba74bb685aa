// Stand-in for the Facebook SDK's ShareContent: the common type of what a share dialog shows.
package com.facebook.share.model;

import android.os.Bundle;

public abstract class ShareContent extends ShareModel {
    ShareContent(Bundle values) {
        super(values);
    }
}
