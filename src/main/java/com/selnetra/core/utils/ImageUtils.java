/*
 * Bitmap helpers: memory-bounded decoding from file, scaling, center-cropping to an aspect ratio,
 * inset-fitting drawables, snapshotting views and gray-scaling. Decoding reads only the bounds
 * first, then picks a power-of-two sample size limited by both the requested size and available
 * memory before decoding the pixels.
 */
package com.selnetra.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.Log;
import android.view.View;

/**
 * Image Utils
 */
public class ImageUtils {
    /**
     * Two-pass decode; a requested width or height of 0 means that dimension is not limited. A
     * zero decoded size means the file could not be read as an image, so null is returned.
     */
    public static Bitmap decodeSampledBitmapFromFile(String file, int reqWidth, int reqHeight) {
        Bitmap bitmap;
        Options options = new Options();
        options.inJustDecodeBounds = true;

        // Analyze the original size of bitmap
        BitmapFactory.decodeFile(file, options);

        // The bitmap is extraordinary, maybe invalidate file. Return null.
        if ((options.outHeight == 0) || (options.outWidth == 0))
            return null;

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Bad bitmap.
        if (options.inSampleSize == -1)
            return null;

        if (options.inSampleSize > 1)
            Log.d("ImageUtils", "File name:" + file + ". Sample size:" + String.format("%d", options.inSampleSize));
        // Must be reset, or the second decode would again fill only the bounds and return null.
        options.inJustDecodeBounds = false;

        bitmap = BitmapFactory.decodeFile(file, options);

        return bitmap;
    }

    /**
     * Calculate proper sample size(scale)
     */
    private static int calculateInSampleSize(Options options, int reqWidth,
                                             int reqHeight) {
        // Example: 4000x3000 requested at 1000x1000: halves 2000x1500 both exceed, so sample 2;
        // then 2000/2 is not above 1000, so it stays 2. The memory check then estimates
        // 2000*1500*4 = 12,000,000 bytes; with a 128 MiB maximum the cap is 8,388,608, so the
        // sample doubles to 4 and the estimate drops to 3,000,000.
        int sampleSize = 1;
        int bitmapHeight = options.outHeight;
        int bitmapWidth = options.outWidth;

        if (reqWidth == 0)
            reqWidth = bitmapWidth;

        if (reqHeight == 0)
            reqHeight = bitmapHeight;

        if ((bitmapHeight > reqHeight) || (bitmapWidth > reqWidth)) {
            int halfHeight = bitmapHeight / 2;
            int halfWidth = bitmapWidth / 2;
            // Doubles while both halved dimensions still exceed the request, ending at the largest
            // power of two that keeps both at least the requested size.
            while (((halfHeight / sampleSize) > reqHeight)
                    && ((halfWidth / sampleSize) > reqWidth)) {
                sampleSize *= 2;

                // Repeated doubling of an int reaches zero on overflow; -1 tells the caller to
                // return null.
                if (sampleSize == 0)
                    return -1;
            }
        }

        long availMem = CommonUtils.getAvailableMemory();
        long usedMem = CommonUtils.getMaxMemory();

        // Using one sixteenth of the maximum memory as bitmap allocation size limit
        usedMem = usedMem / 16L;

        Log.d("Available Memory", availMem + "-Bytes");

        // ARGB_8888: 4 bytes per pixel
        long imgSize = (long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) * 4;

        Log.d("Supposed Image Memory", imgSize + "-Bytes");

        // Keeps doubling until the estimate fits both the free memory and one sixteenth of the
        // maximum heap.
        while ((imgSize > availMem) || (imgSize > usedMem)) {
            sampleSize *= 2;
            imgSize /= 4L;
        }

        Log.d("Final Image Memory", imgSize + "-Bytes");

        return sampleSize;
    }

    /**
     * Create scaled bitmap
     *
     * @param srcBmp     Source bitmap
     * @param reqWidth   Width to be scaled
     * @param reqHeight  Height to be scaled
     * @param keepSource true to keep the source bitmap, false to recycle it
     * @return Scaled bitmap
     */
    public static Bitmap createScaledBitmap(Bitmap srcBmp, int reqWidth,
                                            int reqHeight, boolean keepSource) {
        // Returns the source unless both requested sides are non-zero and both are exceeded. Using
        // the smaller ratio keeps the result at least the requested size on both sides, e.g.
        // 2000x1000 to 500x500: ratios 4 and 2, ratio 2, result 1000x500.
        float xRatio = 0;
        float yRatio = 0;
        float ratio;
        int bitmapWidth = srcBmp.getWidth();
        int bitmapHeight = srcBmp.getHeight();


        if (reqWidth != 0)
            xRatio = (float) bitmapWidth / (float) reqWidth;

        if (reqHeight != 0)
            yRatio = (float) bitmapHeight / (float) reqHeight;

        if (!(xRatio > 1) || !(yRatio > 1))
            return srcBmp;
        else
            ratio = Math.min(yRatio, xRatio);

        Bitmap retBmp = Bitmap.createScaledBitmap(srcBmp, (int) (bitmapWidth / ratio), (int) (bitmapHeight / ratio), true);
        // Bitmap.createScaledBitmap may return the source itself, so it is recycled only when a
        // distinct bitmap was made.
        if (!keepSource && (retBmp != srcBmp)) {
            srcBmp.recycle();
        }
        return retBmp;
    }

    public static Bitmap createScaledBitmap(Bitmap srcBmp, int reqWidth,
                                            int reqHeight) {
        return createScaledBitmap(srcBmp, reqWidth, reqHeight, false);
    }

    /**
     * Create resized bitmap
     *
     * @param srcBmp The source bitmap
     * @param width  Width to be scaled
     * @param height Height to be scaled
     * @return Scaled bitmap
     */
    public static Bitmap resizeBitmap(Bitmap srcBmp, int width, int height) {
        // Stretches to the exact size without keeping the aspect ratio; the white fill shows
        // through any transparent pixels.
        Bitmap dstBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBmp);
        Paint paint = new Paint();
        Rect srcRect = new Rect(0, 0, srcBmp.getWidth(), srcBmp.getHeight());
        Rect dstRect = new Rect(0, 0, width, height);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(srcBmp, srcRect, dstRect, paint);

        return dstBmp;
    }

    /**
     * Create cropped bitmap
     *
     * @param srcBmp   Source bitmap
     * @param newWidth Width to be scaled
     * @param newHeigh Height to be scaled
     * @return Cropped bitmap
     */
    public static Bitmap createCroppedBitmap(Bitmap srcBmp, int newWidth, int newHeigh) {
        // Center-crops to the target aspect ratio without scaling; e.g. 1000x1000 to 200x100: the
        // ratio 0.5 is below 1, so the crop is 1000x500 starting at y = 250.
        int height = srcBmp.getHeight();
        int width = srcBmp.getWidth();
        float scaleWidth;
        float scaleHeight;
        int croppedWidth;
        int croppedHeight;

        // Bitmap is no need to be cropped.
        if ((float) newHeigh / newWidth == (float) height / width)
            return srcBmp;

        if ((float) newHeigh / newWidth > (float) height / width) {
            scaleWidth = (float) height / newHeigh;
            croppedWidth = (int) ((scaleWidth * newWidth) + 0.5f);
            croppedHeight = height;
        } else {
            scaleHeight = (float) width / newWidth;
            croppedWidth = width;
            croppedHeight = (int) ((scaleHeight * newHeigh) + 0.5f);
        }

        return Bitmap.createBitmap(srcBmp, (width - croppedWidth) / 2,
                (height - croppedHeight) / 2, croppedWidth, croppedHeight);
    }

    public static Drawable createScaledDrawable(BitmapDrawable srcDrawable, int reqWidth, int reqHeight) {
        int width = srcDrawable.getBitmap().getWidth();
        int height = srcDrawable.getBitmap().getHeight();

        if ((width == 0) || (height == 0) || (reqWidth == 0) || (reqHeight == 0))
            return srcDrawable;
        else {
            // The larger ratio makes the image fit inside the target, and the leftover is split as
            // equal insets; e.g. 400x200 into 100x100: ratio 4 gives 100x50, so the horizontal
            // inset is 0 and the vertical inset is 25.
            float ratio = Math.max(((float) height / reqHeight), ((float) width / reqWidth));
            int newW = (int) ((reqWidth - (int) (((float) width) / ratio)) * 0.5f);
            int newH = (int) ((reqHeight - (int) (((float) height) / ratio)) * 0.5f);

            return new InsetDrawable(srcDrawable, newW, newH, newW, newH);
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        return getBitmapFromView(view, 1);
    }

    public static Bitmap getBitmapFromView(View view, float scaleF) {
        int viewW = view.getWidth();
        int viewH = view.getHeight();

        // An unmeasured view or a non-positive scale yields null.
        if ((viewW <= 0) || (viewH <= 0) || (scaleF <= 0))
            return null;

        Bitmap resultBmp = null;
        try {
            resultBmp = Bitmap.createBitmap((int) (viewW * scaleF), (int) (viewH * scaleF), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBmp);
            // The canvas is scaled, so the view draws at its normal size into the scaled bitmap.
            canvas.scale(scaleF, scaleF);
            view.draw(canvas);
        } catch (Exception e) {
            // Any exception while creating or drawing discards the partial bitmap and yields null.
            if (resultBmp != null)
                resultBmp.recycle();
            resultBmp = null;
        }

        return resultBmp;
    }

    public static Bitmap getBitmapFromView(View view, Rect rect) {
        Bitmap resultBmp = getBitmapFromView(view);
        if (resultBmp == null)
            return null;

        // The rect is in unscaled view coordinates and must lie within the view, or createBitmap
        // throws.
        return Bitmap.createBitmap(resultBmp, rect.left, rect.top, rect.width(), rect.height());
    }

    public static Bitmap createGrayScaledBitmap(Bitmap srcBitmap) {
        int w = srcBitmap.getWidth();
        int h = srcBitmap.getHeight();

        // RGB_565 drops alpha; a zero-saturation color matrix maps each pixel to its gray value.
        Bitmap bmpGrayscale = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(srcBitmap, 0, 0, paint);

        return bmpGrayscale;
    }
}
