/*
 * Loads local image files into views through a size-bounded memory cache and decodes misses one at
 * a time on background tasks. loadImage and loadSkinImage answer from m_MemoryCache when they can;
 * otherwise they queue a task in m_TaskQueue. Only the head of the queue runs, and each finished
 * task removes itself and starts the next. m_TaskMap keeps the first pending task for each path,
 * so only that task decodes and caches the file. Later tasks for the same path read the cache
 * after it finishes. m_ViewPaths keeps the last path asked for each image view, so a late
 * loadImage result never replaces a newer request.
 */
package com.selnetra.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.collection.LruCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class LruCacheUtil {

    /**
     * Number chosen by the caller, used only in log lines and returned by getTag.
     */
    private final int m_Tag;
    /**
     * Maps a path to the task that should decode it; holds the first task queued for a path until
     * that path's entry is removed.
     */
    private final Map<String, AsyncLoadBitmapTask> m_TaskMap;
    /**
     * All pending tasks in arrival order; the head stays in the list while it runs, which is how
     * addLoadingTask knows a task is running.
     */
    private final List<AsyncLoadBitmapTask> m_TaskQueue;
    /**
     * Weak keys let views be collected; the value is the latest path requested for that view.
     */
    private final Map<View, String> m_ViewPaths = new WeakHashMap<View, String>();
    /**
     * In-memory cache of loaded bitmaps.
     */
    private LruCache<String, Bitmap> m_MemoryCache;

    /**
     * constructor.
     *
     * @param tag    Image tag
     * @param ratio  Divisor of the maximum memory (in KB) used as cache size
     */
    public LruCacheUtil(int tag, int ratio) {
        m_Tag = tag;
        // Capacity is in KB: maxMemory/1024 divided by ratio, e.g. a 256 MB heap is 262144 KB, and
        // ratio 8 gives 32768 KB.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024);
        if (null == m_MemoryCache) {
            m_MemoryCache = new LruCache<String, Bitmap>(cacheSize / ratio) {
                //Calculates the size of every picture after it loads into memory.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // Entry size in KB to match the capacity unit; integer division counts a
                    // bitmap under 1 KB as 0.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
        m_TaskMap = new HashMap<String, AsyncLoadBitmapTask>();
        m_TaskQueue = new ArrayList<AsyncLoadBitmapTask>();
    }

    public void clearCache() {
        // Drops the cache object itself after evicting, so later gets return null, puts are
        // skipped and every load decodes again.
        if (null != m_MemoryCache) {
            if (m_MemoryCache.size() > 0) {
                Log.d("LruCache", "m_MemoryCache.size()当前：" + m_MemoryCache.size());
                m_MemoryCache.evictAll();
                Log.d("LruCache", "m_MemoryCache.size()释放后：" + m_MemoryCache.size());
            }
            m_MemoryCache = null;
        }
    }

    public void reuseClearCache() {
        // Evicts all entries but keeps the cache, so it can fill again.
        if (null != m_MemoryCache && m_MemoryCache.size() > 0) {
            Log.d("LruCache", "缓存池" + m_Tag + "当前：" + m_MemoryCache.size());
            m_MemoryCache.evictAll();
            Log.d("LruCache", "释放后：" + m_MemoryCache.size());
        }
    }

    /**
     * add bitmap to cache.
     *
     * @param key    the key of bitmap to be saved
     * @param bitmap bitmap
     **/
    private void addBitmapToCache(String key, Bitmap bitmap) {
        // Stores only when the key is not cached yet and key, bitmap and cache are all present;
        // called from the task's worker thread.
        if (null == getBitmapFromCache(key)) {
            if (null != key && null != bitmap && null != m_MemoryCache) {
                m_MemoryCache.put(key, bitmap);
                Log.d("LruCache", "缓存池" + m_Tag + "当前:" + m_MemoryCache.size() + "/" + m_MemoryCache.maxSize());
            } else {
                Log.d("LruCache", "图片已经存在");
            }
        }
    }

    /**
     * get bitmap from cache by key
     *
     * @param key the key of bitmap cache
     * @return bitmap in cache
     */
    private Bitmap getBitmapFromCache(String key) {
        // Copying the field to a local means the null check and the get use the same cache even if
        // clearCache nulls the field meanwhile.
        LruCache<String, Bitmap> cache = m_MemoryCache;
        if (cache != null && key != null) {
            return cache.get(key);
        }
        return null;
    }

    /**
     * remove the bitmap of the key in the cache pool.
     *
     * @param key target key
     */
    public void removeBitmapFromCache(String key) {
        if (m_MemoryCache != null && key != null) {
            Bitmap bitmap = m_MemoryCache.remove(key);
            if (null != bitmap) {
                Log.d("Remove bitmap cache", key);
                // The removed bitmap is recycled, so no view may still be drawing it when this is
                // called.
                bitmap.recycle();//释放
            } else {
                Log.d("No such bitmap cache", key);
            }
        }
    }

    /**
     * get cache tag
     *
     * @return cache tag
     */
    public int getTag() {
        return m_Tag;
    }

    /**
     * load local image
     *
     * @param imageView      image view
     * @param imagePath      image path
     * @param reqWidth       request width
     * @param reqHeight      request height
     * @param defaultRscId   default resource id
     * @param isNeedScaleFit is need scale fit
     */
    public void loadImage(ImageView imageView, String imagePath, int reqWidth, int reqHeight, int defaultRscId, boolean isNeedScaleFit) {
        // Recorded before any early return, so a pending task for an older path on this view
        // cannot replace what is shown below.
        m_ViewPaths.put(imageView, imagePath);
        // An empty path or a directory falls back to the default resource without queuing any
        // work.
        if (TextUtils.isEmpty(imagePath)) {
            imageView.setImageResource(defaultRscId);
            UIUtils.fadeInView(imageView);
            return;
        }
        //文件夹时显示默认图片
        boolean isDirectory = new File(imagePath).isDirectory();
        if (isDirectory) {
            imageView.setImageResource(defaultRscId);
            UIUtils.fadeInView(imageView);
            return;
        }
        Bitmap bitmap = this.getBitmapFromCache(imagePath);
        // On a cache hit the bitmap is shown at once, scaled by the display-mode setting when
        // asked.
        if (bitmap != null) {
            if (isNeedScaleFit) {
                scaleFitImage(bitmap, imageView);
            }
            imageView.setImageBitmap(bitmap);
            UIUtils.fadeInView(imageView);
            return;
        }
        // On a cache miss the task applies its result on the main thread when it finishes.
        BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(this, imageView, imagePath, reqWidth, reqHeight, defaultRscId, isNeedScaleFit);
        addLoadingTask(imagePath, bitmapWorkerTask);
    }

    private void loadImage(ImageView imageView, String imagePath, int reqWidth, int reqHeight, int defaultRscId) {
        this.loadImage(imageView, imagePath, reqWidth, reqHeight, defaultRscId, true);
    }

    /**
     * load local image by ImageView
     *
     * @param imageView    image view
     * @param imagePath    image path
     * @param defaultRscId default resource id
     */
    public void loadImage(ImageView imageView, String imagePath, int defaultRscId) {
        // Uses the view's current size; before layout both are 0, and the decoder then takes the
        // image's own size, so sampling depends only on the memory limits.
        int imageWidth = imageView.getWidth();
        int imageHeight = imageView.getHeight();
        loadImage(imageView, imagePath, imageWidth, imageHeight, defaultRscId);
    }

    /**
     * load skin image
     *
     * @param view      holder
     * @param imagePath image path
     * @param reqWidth  request width
     * @param reqHeight request height
     */
    public void loadSkinImage(View view, String imagePath, int reqWidth, int reqHeight) {
        // Unlike loadImage, no view path is recorded, and a failed decode leaves the view as it
        // was.
        Bitmap bitmap = this.getBitmapFromCache(imagePath);
        if (bitmap != null) {
            setSkinImage(view, bitmap);
            return;
        }
        AsyncLoadSkinBitmapTask task = new AsyncLoadSkinBitmapTask(this, view, imagePath, reqWidth, reqHeight);
        addLoadingTask(imagePath, task);
    }

    private static void setSkinImage(View view, Bitmap bitmap) {
        // Exact class match: ImageView subclasses get the bitmap as their background rather than
        // their image.
        if (view.getClass() == ImageView.class) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
            view.setBackgroundDrawable(bitmapDrawable);
        }
    }

    private static void scaleFitImage(Bitmap bitmap, ImageView imageView) {
        // Mode 1 fits, mode 2 crops, and any other value lets UIUtils decide from the bitmap.
        int displayMode = CommonUtils.getImageDisplayMode();
        if (displayMode == 1) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return;
        }
        if (displayMode == 2) {
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return;
        }
        //默认显示模式，自动判断
        UIUtils.scaleFitImage(bitmap, imageView);
    }

    private void addLoadingTask(String imagePath, AsyncLoadBitmapTask task) {
        // Keeps the first task for a path; a duplicate still joins the queue and later reads the
        // cache instead of decoding.
        if (m_TaskMap.get(imagePath) == null) {
            m_TaskMap.put(imagePath, task);
        }
        m_TaskQueue.add(task);

        // Size 1 means the queue was empty and nothing was running; otherwise the running task
        // starts this one when it finishes.
        if (m_TaskQueue.size() == 1) {
            processNextTask();
        }
    }

    private void processNextTask() {
        if (m_TaskQueue.size() == 0) return;
        AsyncLoadBitmapTask loadBitmapTask = m_TaskQueue.get(0);
        // Runs the head without removing it; it leaves the queue only in onPostExecute, and an
        // AsyncTask instance can execute only once.
        loadBitmapTask.execute();
    }

    private AsyncLoadBitmapTask getLoadingTask(String imagePath) {
        return m_TaskMap.get(imagePath);
    }

    private void removeLoadingTask(String imagePath, AsyncLoadBitmapTask task) {
        // Removing the map entry lets a later request for the same path become the decoding task
        // again.
        m_TaskQueue.remove(task);
        m_TaskMap.remove(imagePath);
    }

    private static class AsyncLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {
        /**
         * Weak references keep a queued task from holding the utility or its view alive.
         */
        protected final WeakReference<LruCacheUtil> m_Util;
        protected final WeakReference<View> m_View;
        protected String m_ImagePath;
        protected int m_ImageWidth;
        protected int m_ImageHeight;

        AsyncLoadBitmapTask(LruCacheUtil util, View view, String imagePath, int imageWidth, int imageHeight) {
            m_View = new WeakReference<View>(view);
            m_Util = new WeakReference<LruCacheUtil>(util);
            m_ImagePath = imagePath;
            m_ImageWidth = imageWidth;
            m_ImageHeight = imageHeight;
        }

        @Override
        protected Bitmap doInBackground(String... string) {
            LruCacheUtil util = m_Util.get();
            if (util == null) return null;

            AsyncLoadBitmapTask loadBitmapTask = util.getLoadingTask(m_ImagePath);
            // Only the registered task decodes. For example, two views ask for a.png and queue A
            // then B. A decodes and caches, and its finish removes the map entry, so B finds no
            // match and reads A's bitmap from the cache.
            if (loadBitmapTask == this) {
                Bitmap bitmap = ImageUtil.decodeSampledBitmapFromFile(m_ImagePath, m_ImageWidth, m_ImageHeight);
                util.addBitmapToCache(m_ImagePath, bitmap);
                return bitmap;
            } else {
                // Gives null if the entry was evicted or the cache cleared, which the subclasses
                // treat as a failed load.
                return util.getBitmapFromCache(m_ImagePath);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtil util = m_Util.get();
            // If the utility was collected nothing is dequeued, so no further tasks from it start.
            if (util == null) return;
            // Dequeues this task and starts the next; subclasses call this last, after updating
            // their view.
            util.removeLoadingTask(m_ImagePath, this);
            util.processNextTask();
        }
    }

    private static class BitmapWorkerTask extends AsyncLoadBitmapTask {
        private final int m_DefaultRscId;
        private final boolean m_IsScaleFit;

        BitmapWorkerTask(LruCacheUtil util, ImageView imageView, String imagePath, int imageWidth, int imageHeight, int defaultRscId, boolean isNeedScaleFit) {
            super(util, imageView, imagePath, imageWidth, imageHeight);
            m_DefaultRscId = defaultRscId;
            m_IsScaleFit = isNeedScaleFit;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtil util = m_Util.get();
            if (util == null) return;

            final ImageView imageView = (ImageView) m_View.get();
            // Applies the result only if the view still exists and its latest requested path is
            // this one.
            if (imageView != null && m_ImagePath.equals(util.m_ViewPaths.get(imageView))) {
                if (bitmap != null) {
                    Log.d("Bitmap Memory", "" + bitmap.getByteCount() + "-Bytes");
                    if (m_IsScaleFit) {
                        scaleFitImage(bitmap, imageView);
                    }
                    imageView.setImageBitmap(bitmap);

                } else {
                    Log.e("Load Image Failed:", m_ImagePath);
                    // A null bitmap, from a failed decode or an emptied cache, shows the default
                    // resource.
                    imageView.setImageResource(m_DefaultRscId);
                }
                UIUtils.fadeInView(imageView);
            }
            // Reached even when the view was skipped, so the queue still advances.
            super.onPostExecute(bitmap);
        }
    }

    private static class AsyncLoadSkinBitmapTask extends AsyncLoadBitmapTask {
        AsyncLoadSkinBitmapTask(LruCacheUtil util, View view, String imagePath, int imageWidth, int imageHeight) {
            super(util, view, imagePath, imageWidth, imageHeight);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtil util = m_Util.get();
            if (util == null) return;

            View skinView = m_View.get();
            // A null bitmap or a collected view leaves the view unchanged; no default is shown.
            if (bitmap != null && skinView != null) {
                Log.d("Bitmap Memory", "" + bitmap.getByteCount() + "-Bytes");
                setSkinImage(skinView, bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

}
