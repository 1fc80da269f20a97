/*
 * Declares a callback for showing images from a start index within a total count.
 */
package com.nortetia.in;

import android.content.Context;

public interface mycustominterface {
    void ShowImages(Context context, int startindex, int totalimagesize);
}
