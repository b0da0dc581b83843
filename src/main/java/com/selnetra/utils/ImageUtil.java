package com.selnetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

class ImageUtil {

    public static float IMAGE_SIZE_MULTIPLIER = 1.2f;

    /**
     * Calculate the sampling size coefficient.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int thisHeight = options.outHeight;
        int thisWidth = options.outWidth;

        // A zero request means "keep the raw size", so only the memory check below can raise the
        // sample size.
        if (reqWidth == 0) reqWidth = thisWidth;
        if (reqHeight == 0) reqHeight = thisHeight;

        int inSampleSize = 1;

        if (thisHeight > reqHeight || thisWidth > reqWidth) {

            // Example: a 4000x3000 image requested at 800x600 goes 1, 2, 4 and stops, decoding at
            // 1000x750. The result never drops below the request.
            int halfHeight = thisHeight / 2;
            int halfWidth = thisWidth / 2;

            // Double the sampling size while both halved dimensions
            // still exceed the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {

                inSampleSize *= 2;
            }
        }
        // Assumes 4 bytes per pixel and must fit both free memory and a sixteenth of the heap
        // limit. Each doubling quarters the estimate, e.g. 1000x750 is 3,000,000 bytes, then
        // 750,000.
        long availableMemory = CommonUtils.getAvailableMemory();
        long maximumMemory = CommonUtils.getMaxMemory() / 16;
        Log.d("Available Memory", "" + availableMemory + "-Bytes");
        long estimatedPicMemory = (long) (options.outWidth / inSampleSize) * (options.outHeight / inSampleSize) * 4;
        Log.d("Supposed Image Memory", "" + estimatedPicMemory + "-Bytes");
        while (true) {
            if (estimatedPicMemory > availableMemory || estimatedPicMemory > maximumMemory) {
                inSampleSize *= 2;
                estimatedPicMemory /= 4;
            } else {
                break;
            }
        }
        Log.d("Final Image Memory", "" + estimatedPicMemory + "-Bytes");
        return inSampleSize;
    }

    /**
     * Decode a bitmap locally into specific size from file path.
     *
     * @param filePath  Adopted local file path
     * @param reqWidth  Required width to be decoded
     * @param reqHeight Required height to be decoded
     * @return Specific size bitmap
     */
    static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight) {

        // read the raw size of the image only
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // The second decode returns null when the file cannot be decoded. Callers treat null as a
        // failed load.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        if (options.inSampleSize > 1) {
            Log.d("ImageUtil", "File name:" + filePath + ". Sample size:" + String.format("%d", options.inSampleSize));
        }

        // decode bitmap with inSampleSize pre-set.
        options.inJustDecodeBounds = false;

        // return decoded bitmap
        return BitmapFactory.decodeFile(filePath, options);
    }

}
