/*
 * Loads image files into views through a bitmap cache keyed by path. loadImage and loadSkinImage
 * serve a cache hit at once. On a miss they queue a task, and tasks run one after another:
 * addLoadingTask starts the head only when the queue was empty, and each task's onPostExecute
 * removes itself and starts the next. m_TaskMap remembers the first queued task per path, which
 * alone decodes the file, while later tasks for that path read its result from the cache.
 * m_ViewPaths holds the latest path asked for each ImageView, so a result for an older request is
 * not shown.
 */
package com.selnetra.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LruCacheUtils {
    private LruCache<String, Bitmap> m_MemoryCache;
    private final int m_Tag;

    /**
     * Holds one decoding task per path, while m_TaskQueue holds every pending task in arrival
     * order with the running one at index 0.
     */
    private final Map<String, AsyncLoadBitmapTask> m_TaskMap;
    private final List<AsyncLoadBitmapTask> m_TaskQueue;
    /**
     * Weak keys let a discarded ImageView drop out without an explicit removal.
     */
    private final Map<ImageView, String> m_ViewPaths;

    public LruCacheUtils(final int tag, final int cacheFactor) {
        m_Tag = tag;

        // The heap limit is in kilobytes to match sizeOf, so the cache holds about 1/cacheFactor
        // of the heap: a 256 MB heap with cacheFactor 8 gives 32,768 KB. The integer division
        // makes a bitmap under 1 KB count as 0.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        if (m_MemoryCache == null) {
            m_MemoryCache = new LruCache<String, Bitmap>(maxMemory / cacheFactor) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getRowBytes() * value.getHeight() / 1024;
                }
            };
        }

        m_TaskMap = new HashMap<>();
        m_TaskQueue = new ArrayList<>();
        m_ViewPaths = new WeakHashMap<>();
    }

    /**
     * Drops the cache altogether, after which adds and lookups do nothing and every load decodes
     * from the file again. reuseClearCache empties it but keeps it usable. evictAll does not
     * recycle the bitmaps.
     */
    public void clearCache() {
        if (m_MemoryCache != null) {
            if (m_MemoryCache.size() > 0) {
                Log.d("LruCache", "m_MemoryCache.size()当前：" + m_MemoryCache.size());
                m_MemoryCache.evictAll();
                Log.d("LruCache", "m_MemoryCache.size()释放后：" + m_MemoryCache.size());
            }
            m_MemoryCache = null;
        }
    }

    public void reuseClearCache() {
        if (m_MemoryCache != null) {
            if (m_MemoryCache.size() > 0) {
                Log.d("LruCache", "缓存池" + m_Tag + "当前：" + m_MemoryCache.size());
                m_MemoryCache.evictAll();
                Log.d("LruCache", "释放后：" + m_MemoryCache.size());
            }
        }
    }

    /**
     * Stores only when the key is not cached yet; with a null key, bitmap or cache nothing is
     * stored. The lookup also marks an existing entry as recently used.
     */
    private void addBitmapToCache(String key, Bitmap bitmap) {
        if (getBitmapFromCache(key) == null) {
            if (key != null && bitmap != null && m_MemoryCache != null) {
                m_MemoryCache.put(key, bitmap);
                Log.d("LruCache", "缓存池" + m_Tag + "当前:" + m_MemoryCache.size() + "/" + m_MemoryCache.maxSize());
                return;
            }
            Log.d("LruCache", "图片已经存在");
        }
    }

    private Bitmap getBitmapFromCache(String key) {
        if (m_MemoryCache != null && key != null) {
            return m_MemoryCache.get(key);
        }

        return null;
    }

    /**
     * The removed bitmap is recycled, so no view may still be showing it.
     */
    public void removeBitmapFromCache(String key) {
        if (m_MemoryCache == null || key == null) {
            return;
        }

        Bitmap bitmap = m_MemoryCache.remove(key);
        if (bitmap == null || bitmap.isRecycled()) {
            Log.d("No such bitmap cache", key);
            return;
        }

        Log.d("Remove bitmap cache", key);
        bitmap.recycle();
    }

    public int getTag() {
        return m_Tag;
    }

    /**
     * The path is recorded before any branch, so a default image or cache hit here also stops an
     * older pending task from overwriting this view.
     */
    public void loadImage(ImageView dstView, String imageName, int width, int height,
                          int defaultImgID, boolean doScaleFit, boolean showAnimation) {
        m_ViewPaths.put(dstView, imageName);
        if (imageName == null || imageName.equals("")) {
            dstView.setImageResource(defaultImgID);
            UIUtils.showView(dstView, showAnimation);
            return;
        }

        // 路径是目录时显示默认图片
        if (new File(imageName).isDirectory()) {
            dstView.setImageResource(defaultImgID);
            UIUtils.showView(dstView, showAnimation);
            return;
        }

        Bitmap bitmap = getBitmapFromCache(imageName);
        if (bitmap != null) {
            if (doScaleFit) {
                scaleFitImage(bitmap, dstView);
            }

            dstView.setImageBitmap(bitmap);
            UIUtils.showView(dstView, showAnimation);
            return;
        }

        // Width and height only guide the sample size in decodeSampledBitmapFromFile; the decoded
        // bitmap is not scaled to them.
        BitmapWorkerTask task = new BitmapWorkerTask(this, dstView, imageName, width, height, defaultImgID, doScaleFit, showAnimation);
        addLoadingTask(imageName, task);
    }

    public void loadImage(ImageView dstView, String imageName, int width, int height,
            int defaultImgID, boolean doScaleFit) {
        loadImage(dstView, imageName, width, height, defaultImgID, doScaleFit, true);
    }

    /**
     * Uses the view's current size. Before layout that is 0, which leaves only the memory limit to
     * shrink the image.
     */
    public void loadImage(ImageView dstView, String imageName, int defaultImgID) {
        loadImage(dstView, imageName, dstView.getWidth(), dstView.getHeight(), defaultImgID, true, false);
    }

    public void loadImage(ImageView dstView, String imageName, int defaultImgID, boolean doAnimation) {
        loadImage(dstView, imageName, dstView.getWidth(), dstView.getHeight(), defaultImgID, true, doAnimation);
    }

    /**
     * Unlike loadImage, no view-to-path record is kept, so a finished skin task applies its bitmap
     * whenever the view still exists.
     */
    public void loadSkinImage(View dstView, String imageName, int width, int height) {
        Bitmap bitmap = getBitmapFromCache(imageName);
        if (bitmap != null) {
            setSkinImage(dstView, bitmap);
            return;
        }

        AsyncLoadSkinBitmapTask task = new AsyncLoadSkinBitmapTask(this, dstView, imageName, width, height);
        addLoadingTask(imageName, task);
    }

    /**
     * Matches exact classes, so a subclass of ImageView or Button takes the plain background
     * branch. A Button gets the bitmap letterboxed into its measured size. An unmeasured Button
     * has size 0 and receives the bitmap unscaled.
     */
    private static void setSkinImage(View dstView, Bitmap bitmap) {
        if (dstView.getClass() == ImageView.class) {
            ((ImageView) dstView).setImageBitmap(bitmap);
        } else {
            if (dstView.getClass() == Button.class) {
                dstView.setBackgroundDrawable(ImageUtils.createScaledDrawable(new BitmapDrawable(dstView.getContext().getResources(), bitmap)
                    , dstView.getMeasuredWidth(), dstView.getMeasuredHeight()));
            } else {
                dstView.setBackgroundDrawable(new BitmapDrawable(dstView.getContext().getResources(), bitmap));
            }
        }
    }

    private static void scaleFitImage(Bitmap bitmap, ImageView dstView) {
        UIUtils.scaleFitImage(bitmap, dstView, CommonUtils.getImageDisplayMode());
    }

    /**
     * Every task joins the queue, but only the first task for a path enters m_TaskMap. Processing
     * starts only when this task is the sole entry; otherwise it runs after the earlier tasks
     * finish.
     */
    private void addLoadingTask(String strImagePath, AsyncLoadBitmapTask task) {
        if (m_TaskMap.get(strImagePath) == null) {
            m_TaskMap.put(strImagePath, task);
        }

        m_TaskQueue.add(task);
        if (m_TaskQueue.size() == 1) {
            processNextTask();
        }
    }

    /**
     * The started task stays at the head until its onPostExecute removes it. That keeps the queue
     * non-empty, so addLoadingTask does not start a second task meanwhile.
     */
    private void processNextTask() {
        if (m_TaskQueue.size() == 0) {
            return;
        }

        AsyncLoadBitmapTask task = m_TaskQueue.get(0);
        task.execute();
    }

    private AsyncLoadBitmapTask getLoadingTask(String strImagePath) {
        return m_TaskMap.get(strImagePath);
    }

    /**
     * Removing the path entry means later queued tasks for that path no longer match
     * getLoadingTask and take the bitmap from the cache.
     */
    private void removeLoadingTask(String strImagePath, AsyncLoadBitmapTask task) {
        m_TaskQueue.remove(task);
        m_TaskMap.remove(strImagePath);
    }

    /**
     * Views and the owning cache are held weakly, so a queued task keeps neither alive. If the
     * owner is gone, the task does nothing and the queue stops.
     */
    private static class AsyncLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {

        protected final WeakReference<LruCacheUtils> m_Util;
        protected final WeakReference<View> m_View;
        protected String m_ImagePath;
        protected int m_ImageWidth;
        protected int m_ImageHeight;

        AsyncLoadBitmapTask(final LruCacheUtils util, View dstView, final String strPath, final int width, final int height) {
            m_View = new WeakReference<>(dstView);
            m_Util = new WeakReference<>(util);
            m_ImagePath = strPath;
            m_ImageWidth = width;
            m_ImageHeight = height;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            LruCacheUtils instance = m_Util.get();
            if (instance == null) {
                return null;
            }
            // Only the task registered for this path decodes and caches. Duplicates read the cache
            // and return null if that decode failed or the entry was evicted.
            if (instance.getLoadingTask(m_ImagePath) == this) {
                Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(m_ImagePath, m_ImageWidth, m_ImageHeight);
                if (bitmap != null) {
                    instance.addBitmapToCache(m_ImagePath, bitmap);
                }
                return bitmap;
            }

            Bitmap bitmap = instance.getBitmapFromCache(m_ImagePath);
            if (bitmap != null) {
                return bitmap;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtils instance = m_Util.get();
            if (instance == null) {
                return;
            }

            // Advancing the queue here, on the main thread after the result is delivered, is what
            // keeps tasks strictly one at a time.
            instance.removeLoadingTask(m_ImagePath, this);
            instance.processNextTask();
        }
    }

    private static class AsyncLoadSkinBitmapTask extends AsyncLoadBitmapTask {
        AsyncLoadSkinBitmapTask(final LruCacheUtils util, View dstView, final String strPath, final int width, final int height) {
            super(util, dstView, strPath, width, height);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtils instance = m_Util.get();
            if (instance == null) {
                return;
            }

            View dstView = m_View.get();
            // A null result leaves the view unchanged; the queue advances either way.
            if (bitmap != null) {
                if (dstView != null) {
                    Log.d("Bitmap Memory", bitmap.getByteCount() + "-Bytes");
                    setSkinImage(dstView, bitmap);
                }
            }

            super.onPostExecute(bitmap);
        }
    }

    private static class BitmapWorkerTask extends AsyncLoadBitmapTask {
        private final int m_DefaultRscId;
        private final boolean m_IsScaleFit;
        private final boolean m_Animated;
        BitmapWorkerTask(final LruCacheUtils util, ImageView dstView, final String strPath,
                     final int width, final int height,
                     final int defaultRscId, final boolean doImageFit,
                         final boolean showAnimation) {
            super(util, dstView, strPath, width, height);
            m_DefaultRscId = defaultRscId;
            m_IsScaleFit = doImageFit;
            m_Animated = showAnimation;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtils instance = m_Util.get();
            if (instance == null) {
                return;
            }

            ImageView dstView = (ImageView) m_View.get();
            // Shows the result only if this path is still the view's latest request, so a reused
            // view is not given an older image.
            if (dstView != null && m_ImagePath.equals(instance.m_ViewPaths.get(dstView))) {
                if (bitmap != null) {
                    Log.d("Bitmap Memory", bitmap.getByteCount() + "-Bytes");

                    if (m_IsScaleFit) {
                        scaleFitImage(bitmap, dstView);
                    }

                    dstView.setImageBitmap(bitmap);
                } else {
                    Log.e("Load Image Failed:", m_ImagePath);

                    dstView.setImageResource(m_DefaultRscId);
                }

                UIUtils.showView(dstView, m_Animated);
            }

            super.onPostExecute(bitmap);
        }
    }

}
