package com.valdavex.imagezoom.easing;

import android.graphics.Bitmap;

public class BitmapUtils {

    /**
     * Shrinks a bitmap to fit maxWidth x maxHeight, keeping its aspect ratio. Returns the same
     * instance, not a copy, when it already fits.
     */
    public static Bitmap resizeBitmap(Bitmap in, int maxWidth, int maxHeight) {
        // Get current dimensions
        int width = in.getWidth(); int height = in.getHeight();

        boolean resize = false;
        if (width > maxWidth || height > maxHeight){
            resize = true;
            // Images wider in aspect than the bounds scale by width, e.g. 2000x1000 with max
            // 1000x1000 gives p = 0.5 and 1000x500. Every other case scales by height.
            if ((float) width / height > (float) maxWidth / maxHeight) {
                // scale by width
                float p = (float) maxWidth / width;
                height = (int) (p * height);
                width = maxWidth;
            } else {
                // scale by height
                float p = (float) maxHeight / height;
                width = (int) (p * width);
                height = maxHeight;
            }
        }

        Bitmap out = resize ? Bitmap.createScaledBitmap(in, width, height, true) : in;

        return out;
    }

}
