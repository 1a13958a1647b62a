// Stand-in for the UMeng social SDK's UMImage: a picture attached to a share (the text share here does not send it).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
    public Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;

    public UMImage(Context context, int resId) {
    }

    public void setThumb(UMImage thumb) {
    }
}
