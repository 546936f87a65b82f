/*
 * The two outcomes of an icon load: a Bitmap on success, or an error with nothing attached.
 */
package com.ralvanix.boost.clean.save.antivirus.monster.icon;

import android.graphics.Bitmap;

public interface IconLoadCallback {
    void onLoadSuccess(Bitmap bitmap);

    void onLoadError();
}
