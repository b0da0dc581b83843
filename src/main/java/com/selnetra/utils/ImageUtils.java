/*
 * Decodes, scales, crops and captures Android bitmaps. decodeSampledBitmapFromFile reads only the
 * bounds first, lets calculateInSampleSize choose a power-of-two sample from the requested size
 * and free memory, then decodes again at that size. The other methods are independent transforms:
 * cover scaling, stretching, centre cropping, letterboxing a drawable, capturing a view and
 * desaturating.
 */
package com.selnetra.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

public class ImageUtils {
    public static Bitmap decodeSampledBitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and allocates
        // no pixels; a zero in either means the file is not a readable image.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pathName, options);
        if (options.outHeight == 0 || options.outWidth == 0) {
            return null;
        }

        int inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        if (inSampleSize == -1) {
            return null;
        }

        options.inSampleSize = inSampleSize;
        if (options.inSampleSize > 1) {
            Log.d("ImageUtils", "File name:" + pathName + ". Sample size:" + String.format("%d", options.inSampleSize));
        }
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(pathName, options);
    }

    /**
     * A requested side of 0 keeps that side at full size. Doubling stops before either side would
     * fall below the request: 4000x3000 for 1000x750 halves to 2000x1500, s=1 passes, s=2 fails
     * because 1000 is not above 1000, so the sample is 2.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize;

        int height = options.outHeight;
        int width = options.outWidth;

        if (reqWidth == 0) {
            reqWidth = width;
        }
        if (reqHeight == 0) {
            reqHeight = height;
        }

        if (height > reqHeight || width > reqWidth) {
            inSampleSize = 1;

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;

                // Repeated doubling of an int wraps to zero; the caller treats -1 as a failure and
                // returns null.
                if (inSampleSize == 0) {
                    return -1;
                }
            }
        } else {
            inSampleSize = 1;
        }

        long maxSpareMemory = CommonUtils.getAvailableMemory(); // Bytes
        long maxMemory = CommonUtils.getMaxMemory() / 16;
        Log.d("Available Memory", maxSpareMemory + "-Bytes");

        long estimatedImageMemory = (long) (options.outWidth / inSampleSize) * (options.outHeight / inSampleSize) * 4;
        Log.d("Supposed Image Memory", estimatedImageMemory + "-Bytes");

        // The estimate assumes four bytes per pixel, and each doubling quarters it. 2000x1500
        // gives 12,000,000 bytes; against a limit of 8,388,608 it doubles once, to a sample of 4
        // and 3,000,000 bytes.
        while (estimatedImageMemory > maxSpareMemory || estimatedImageMemory > maxMemory) {
            inSampleSize *= 2;
            estimatedImageMemory /= 4;
        }

        Log.d("Final Image Memory", estimatedImageMemory + "-Bytes");

        return inSampleSize;
    }

    /**
     * A requested side of 0 gives a ratio of 0, and any ratio of 1 or less returns the source as
     * is, so the image is only ever shrunk and keeps its aspect ratio.
     */
    public static Bitmap createScaledBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight, boolean keepSource) {
        int bitmapWidth = srcBitmap.getWidth();
        int bitmapHeight = srcBitmap.getHeight();

        float widthRatio = (reqWidth != 0) ? (float) bitmapWidth / reqWidth : 0;
        float heightRatio = (reqHeight != 0) ? (float) bitmapHeight / reqHeight : 0;

        if (widthRatio <= 1 || heightRatio <= 1) {
            return srcBitmap;
        }

        // The smaller ratio keeps both sides at or above the request: 4000x3000 for 1000x1000
        // gives ratios 4 and 3, so the result is 1333x1000.
        float ratio = Math.min(heightRatio, widthRatio);
        int newWidth = (int) (bitmapWidth / ratio);
        int newHeight = (int) (bitmapHeight / ratio);

        Bitmap dstBitmap = Bitmap.createScaledBitmap(srcBitmap, newWidth, newHeight, true);
        // When keepSource is false, the source is recycled once a distinct bitmap exists, so
        // callers must not use it afterwards. The two-argument overload passes false.
        if (!keepSource && dstBitmap != srcBitmap) {
            srcBitmap.recycle();
        }

        return dstBitmap;
    }

    public static Bitmap createScaledBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight) {
        return createScaledBitmap(srcBitmap, reqWidth, reqHeight, false);
    }

    /**
     * Stretches the whole source to exactly width by height, ignoring its aspect ratio; the source
     * bitmap is not changed.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(0xFFFFFFFF); //最后参数设置填充颜色，白色
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, width, height);
        canvas.drawBitmap(bitmap, src, dst, null);

        return background;
    }

    /**
     * Cuts the largest centred region of the requested aspect ratio, keeping one full side:
     * 400x300 for 100x100 keeps height 300, so width becomes 300/100*100 = 300 and x = (400-300)/2
     * = 50.
     */
    public static Bitmap createCroppedBitmap(Bitmap srcBitmap, int reqWidth, int reqHeight) {
        int height = srcBitmap.getHeight();
        int width = srcBitmap.getWidth();

        float srcRatio = (float) height / width;
        float dstRatio = (float) reqHeight / reqWidth;
        if (dstRatio == srcRatio) {
            return srcBitmap;
        }

        int x = 0;
        int y = 0;
        if (dstRatio > srcRatio) {
            width = (int) ((float) height / reqHeight * reqWidth + 0.5f);
            x = (srcBitmap.getWidth() - width) / 2;
        } else {
            height = (int) ((float) width / reqWidth * reqHeight + 0.5f);
            y = (srcBitmap.getHeight() - height) / 2;
        }

        return Bitmap.createBitmap(srcBitmap, x, y, width, height);
    }

    /**
     * Fits the bitmap inside the box and centres it with insets: 400x200 into 100x100 gives scale
     * 4, a 100x50 image and 25 pixel insets top and bottom. A bitmap smaller than the box on both
     * sides is enlarged.
     */
    public static Drawable createScaledDrawable(BitmapDrawable srcDrawable, int reqWidth, int reqHeight) {
        int bitmapWidth = srcDrawable.getBitmap().getWidth();
        int bitmapHeight = srcDrawable.getBitmap().getHeight();

        if (bitmapWidth == 0 || bitmapHeight == 0
                || reqWidth == 0 || reqHeight == 0) {
            return srcDrawable;
        }

        float scale = Math.max((float) bitmapHeight / reqHeight, (float) bitmapWidth / reqWidth);
        int newWidth = (int) ((float) bitmapWidth / scale);
        int newHeight = (int) ((float) bitmapHeight / scale);

        int padLeftRight = (int) ((float) (reqWidth - newWidth) * .5f);
        int padTopBottom = (int) ((float) (reqHeight - newHeight) * .5f);
        return new InsetDrawable(srcDrawable, padLeftRight, padTopBottom, padLeftRight, padTopBottom);
    }

    public static Bitmap getBitmapFromView(View srcView) {
        // A TextureView's content is not produced by View.draw, so its own getBitmap is used when
        // UIUtils.getTextureView returns one.
        TextureView textureView = UIUtils.getTextureView(srcView);
        if (textureView != null) {
            return textureView.getBitmap();
        }

        // Bitmap.createBitmap rejects a zero width or height, so a view that has not been laid out
        // yields null.
        if (srcView.getHeight() == 0 || srcView.getWidth() == 0) {
            return null;
        }

        Bitmap dstBitmap = Bitmap.createBitmap(srcView.getWidth(), srcView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dstBitmap);
        srcView.draw(canvas);
        return dstBitmap;
    }

    /**
     * The region must lie inside the captured bitmap, or createBitmap throws.
     */
    public static Bitmap getBitmapFromView(View srcView, Rect region) {
        Bitmap bitmap = getBitmapFromView(srcView);
        if (bitmap == null) {
            return null;
        }

        return Bitmap.createBitmap(bitmap,
                region.left, region.top,
                region.width(), region.height());
    }

    public static Bitmap createGrayScaledBitmap(Bitmap srcBitmap) {
        // RGB_565 stores no alpha; the saturation 0 filter below turns every pixel grey.
        Bitmap grayBitmap = Bitmap.createBitmap(srcBitmap.getWidth(),
                srcBitmap.getHeight(), Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(grayBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        canvas.drawBitmap(srcBitmap, 0, 0, paint);

        return grayBitmap;
    }
}
