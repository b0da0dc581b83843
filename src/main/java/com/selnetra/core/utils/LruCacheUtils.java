/*
 * Keeps decoded bitmaps in a memory LruCache keyed by file path and loads missing ones with
 * AsyncTasks that run one at a time from a FIFO queue. A map from path to the first pending task
 * for that path means only that task decodes; later tasks for the same path read what it cached.
 * Each target view is tagged with its requested path, so a result that arrives after the view was
 * rebound is not shown. Each task, when done, removes itself from the queue and map and then
 * starts the next queued task.
 */
package com.selnetra.core.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.ui.widget.FixSizeBitmapDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class LruCacheUtils {

    /**
     * Weak references let a pending task finish without keeping the view or this cache object
     * alive.
     */
    private static class AsyncLoadBitmapTask extends AsyncTask<String, Integer, Bitmap> {

        protected final WeakReference<View> m_View;
        protected final WeakReference<LruCacheUtils> m_Util;
        protected String m_ImagePath;
        protected int m_ImageWidth;
        protected int m_ImageHeight;

        AsyncLoadBitmapTask(LruCacheUtils util, View view, String path, int width, int height) {
            m_View = new WeakReference<>(view);
            m_Util = new WeakReference<>(util);
            m_ImagePath = path;
            m_ImageWidth = width;
            m_ImageHeight = height;
            // Tagging at construction means a later request for the same view overwrites the tag.
            // An earlier worker task then sees a mismatch in onPostExecute and leaves the view
            // alone.
            view.setTag(R.id.tag_image_path, m_ImagePath);
        }

        /**
         * Only the task registered in m_TaskMap for this path decodes the file. Because tasks run
         * one after another, a duplicate task runs after the registered one has filled the cache
         * and just reads it back. It gets null if that decode failed or the entry was evicted.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            LruCacheUtils util = m_Util.get();
            if (util == null) {
                return null;
            }
            AsyncLoadBitmapTask loadingTask = util.getLoadingTask(m_ImagePath);
            if (loadingTask == this) {
                final Bitmap bitmap = ImageUtils.decodeSampledBitmapFromFile(m_ImagePath, m_ImageWidth, m_ImageHeight);
                if (bitmap != null) {
                    util.addBitmapToCache(m_ImagePath, bitmap);
                }
                return bitmap;
            } else {
                return util.getBitmapFromCache(m_ImagePath);
            }
        }

        /**
         * Removal must come before processNextTask. The queue head is then the next pending task
         * rather than this one, which AsyncTask would refuse to execute a second time.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtils util = m_Util.get();
            if (util == null) {
                return;
            }
            util.removeLoadingTask(m_ImagePath, this);
            // Process next task
            util.processNextTask();
        }
    }

    /**
     * Loads into an ImageView and shows the default resource when decoding yields null.
     */
    private static class BitmapWorkerTask extends AsyncLoadBitmapTask {

        private final int m_DefaultRscId;
        private final boolean m_IsScaleFit;
        private final boolean m_Animated;

        BitmapWorkerTask(LruCacheUtils util, ImageView view, String path, int width, int height, int defaultRscId, boolean isScaleFit, boolean animated) {
            super(util, view, path, width, height);
            m_DefaultRscId = defaultRscId;
            m_IsScaleFit = isScaleFit;
            m_Animated = animated;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtils util = m_Util.get();
            if (util == null) {
                return;
            }

            ImageView view = (ImageView) m_View.get();
            // If the view's tag no longer equals this path, the view was reused for another image.
            // Only the queue bookkeeping in the super call then runs.
            if (view != null && (Objects.equals(view.getTag(R.id.tag_image_path), m_ImagePath))) {
                if (bitmap == null) {
                    Log.e("Load Image Failed:", m_ImagePath);
                    view.setImageResource(m_DefaultRscId);
                } else {
                    Log.d("Bitmap Memory", bitmap.getByteCount() + "-Bytes");

                    if (m_IsScaleFit) {
                        scaleFitImage(bitmap, view);
                    }
                    view.setImageBitmap(bitmap);
                }
                UIUtils.showView(view, m_Animated);
            }
            super.onPostExecute(bitmap);
        }
    }

    /**
     * Skin loads have no path check and no fallback image: a null bitmap leaves the view
     * unchanged.
     */
    private static class AsyncLoadSkinBitmapTask extends AsyncLoadBitmapTask {

        AsyncLoadSkinBitmapTask(LruCacheUtils util, View view, String path, int width, int height) {
            super(util, view, path, width, height);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            LruCacheUtils util = m_Util.get();
            if (util == null) {
                return;
            }

            View view = m_View.get();
            if (bitmap != null && view != null) {
                Log.d("Bitmap Memory", bitmap.getByteCount() + "-Bytes");
                setSkinImage(view, bitmap);
            }
            super.onPostExecute(bitmap);
        }
    }

    private final int m_Tag;
    /**
     * Capacity and sizes are in KB, as measured by sizeOf below.
     */
    private LruCache<String, Bitmap> m_MemoryCache;
    /**
     * FIFO of all requested tasks. The head is the one executing, or the one about to be executed.
     */
    private final List<AsyncLoadBitmapTask> m_TaskQueue;
    /**
     * Synchronized because doInBackground reads it on a worker thread while the main thread adds
     * and removes entries.
     */
    private final Map<String, AsyncLoadBitmapTask> m_TaskMap;

    public LruCacheUtils(int Tag, int memoryCacheSize) {
        m_Tag = Tag;

        if (m_MemoryCache == null) {
            m_MemoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
                // Integer division rounds down. A 1000x500 ARGB_8888 bitmap (4000 row bytes)
                // counts as 4000*500/1024 = 1953 KB, and one under 1 KB counts as 0.
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // 计算占用内存单位为KB
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                }
            };
        }
        m_TaskMap = Collections.synchronizedMap(new HashMap<>());
        m_TaskQueue = new ArrayList<>();
    }

    /**
     * Returns the summed KB of the current entries.
     */
    public int size() {
        return m_MemoryCache.size();
    }

    // 释放缓存
    public void clearCache() {
        // After this call m_MemoryCache is null, so lookups return null and new bitmaps are not
        // stored. Every later load then decodes from file.
        if (m_MemoryCache != null) {
            //清理entries并置空
            if (m_MemoryCache.size() > 0) {
                Log.d("LruCache", "m_MemoryCache.size()当前：" + m_MemoryCache.size());
                m_MemoryCache.evictAll();
                Log.d("LruCache", "m_MemoryCache.size()释放后：" + m_MemoryCache.size());
            }
            m_MemoryCache = null;
        }
    }

    // 重用释放缓存,不重新实例化LruCache
    public void reuseClearCache() {
        // Empties the cache but keeps the instance, so caching keeps working afterwards.
        if (m_MemoryCache != null) {
            if (m_MemoryCache.size() > 0) {
                Log.d("LruCache", "缓存池" + m_Tag + "当前：" + m_MemoryCache.size());
                m_MemoryCache.evictAll();
                Log.d("LruCache", "释放后：" + m_MemoryCache.size());
            }
        }
    }

    /**
     * Stores only when the key is absent. An existing entry is kept even if the new bitmap is
     * larger.
     */
    private void addBitmapToCache(String key, Bitmap bitmap) {
        if (getBitmapFromCache(key) == null) {
            LruCache<String, Bitmap> cache = m_MemoryCache;
            if (key != null && bitmap != null && cache != null) {
                cache.put(key, bitmap);
                Log.d("LruCache", "缓存池" + m_Tag + "当前:" + cache.size() + "/" + cache.maxSize());
                return;
            }
            Log.d("LruCache", "图片已经存在");
        }

    }

    public int getTag() {
        return m_Tag;
    }

    /**
     * A hit also marks the entry as most recently used, which delays its eviction.
     */
    private Bitmap getBitmapFromCache(String key) {
        LruCache<String, Bitmap> cache = m_MemoryCache;
        if (cache != null && key != null) {
            return cache.get(key);
        }
        return null;
    }

    /**
     * The log line tells whether an entry for the key was actually present.
     */
    public void removeBitmapFromCache(String key) {
        if (m_MemoryCache != null && key != null) {
            // 从缓存中删除item
            Bitmap bitmap = m_MemoryCache.remove(key);

            // 先判断是否在缓存中存在
            if (bitmap != null && !bitmap.isRecycled()) {
                Log.d("Remove bitmap cache", key);
            } else {
                Log.d("No such bitmap cache", key);
            }
        }
    }

    /**
     * An invalid path is swapped for a placeholder file only when the default resource is one of
     * the two known no-image drawables and that file exists. Otherwise the default resource is
     * shown directly.
     */
    public void loadImage(ImageView imageView, final String imagePath, int width, int height, final int defaultRscId, boolean isScaleFit, boolean animated) {
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String path = imagePath;
        if (!FileUtils.isValidFile(imagePath)) {
            if (defaultRscId == R.drawable.no_dish_image && FileUtils.isValidFile(ConstantsValue.IMAGE_ITEM_PLACEHOLDER)) {
                path = ConstantsValue.IMAGE_ITEM_PLACEHOLDER; // 使用占位符位图
            } else if (defaultRscId == R.drawable.no_dish_image_s && FileUtils.isValidFile(ConstantsValue.IMAGE_ITEM_PLACEHOLDER_THUMB)) {
                path = ConstantsValue.IMAGE_ITEM_PLACEHOLDER_THUMB; // 使用占位符位图
            } else {
                imageView.setImageResource(defaultRscId);
                // Clearing the tag makes any earlier pending task for this view find a mismatch,
                // so it cannot overwrite the default image.
                imageView.setTag(R.id.tag_image_path, null);
                UIUtils.showView(imageView, animated);
                return;
            }
        }

        final Bitmap bitmap = getBitmapFromCache(path);
        // A cached bitmap is reused only if it is at least the requested size. For example, a
        // cached 200x150 bitmap requested at 300x200 queues a fresh decode.
        if (bitmap != null && bitmap.getWidth() >= width && bitmap.getHeight() >= height) {
            if (isScaleFit) {
                scaleFitImage(bitmap, imageView);
            }
            imageView.setImageBitmap(bitmap);
            imageView.setTag(R.id.tag_image_path, path);
            UIUtils.showView(imageView, animated);
        } else {
            addLoadingTask(path, new BitmapWorkerTask(this, imageView, path, width, height, defaultRscId, isScaleFit, animated));
        }
    }

    public void loadImage(final ImageView imageView, final String imagePath, int width, int height, final int defaultRscId,boolean isScaleFit) {
        loadImage(imageView, imagePath, width, height, defaultRscId, isScaleFit, true);
    }

    /**
     * Size is taken from the view's current pixel size converted to dp. Before layout both are 0,
     * so any cached bitmap passes the size check.
     */
    public void loadScaleFillImage(final ImageView imageView, final String imagePath, final int defaultRscId) {
        loadImage(imageView, imagePath, UIUtils.px2dp(imageView.getContext(), imageView.getWidth()), UIUtils.px2dp(imageView.getContext(), imageView.getHeight()), defaultRscId, false, true);
    }

    /**
     * Same sizing as above, with scale-fit on and no show animation.
     */
    public void loadImage(final ImageView imageView, final String imagePath, final int defaultRscId) {
        loadImage(imageView, imagePath, UIUtils.px2dp(imageView.getContext(), imageView.getWidth()), UIUtils.px2dp(imageView.getContext(), imageView.getHeight()), defaultRscId, true, false);
    }

    /**
     * Same sizing as above, with scale-fit on and the animation chosen by the caller.
     */
    public void loadImage(final ImageView imageView, final String imagePath, final int defaultRscId, boolean animated) {
        loadImage(imageView, imagePath, UIUtils.px2dp(imageView.getContext(), imageView.getWidth()), UIUtils.px2dp(imageView.getContext(), imageView.getHeight()), defaultRscId, true, animated);
    }

    /**
     * Unlike loadImage, this does not check that the file exists and does not tag-check on
     * completion.
     */
    public void loadSkinImage(View view, String imagePath, int width, int height) {
        final Bitmap bitmap = getBitmapFromCache(imagePath);
        if (bitmap == null || bitmap.getWidth() < width || bitmap.getHeight() < height) {
            addLoadingTask(imagePath, new AsyncLoadSkinBitmapTask(this, view, imagePath, width, height));
        } else {
            setSkinImage(view, bitmap);
        }
    }

    /**
     * An ImageView gets the bitmap as its image. A Button gets a background scaled to its measured
     * size, and any other view gets a FixSizeBitmapDrawable background.
     */
    private static void setSkinImage(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            imageView.setImageBitmap(bitmap);
        } else if (view instanceof Button) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
            Drawable drawable = ImageUtils.createScaledDrawable(bitmapDrawable, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.setBackgroundDrawable(drawable);
        } else {
            Drawable drawable = new FixSizeBitmapDrawable(view.getContext().getResources(), bitmap);
            view.setBackgroundDrawable(drawable);
        }
    }


    /**
     * Scaling follows the display mode read from CommonUtils.getImageDisplayMode.
     */
    private static void scaleFitImage(Bitmap bitmap, ImageView imageView) {
        int displayMode = CommonUtils.getImageDisplayMode();
        UIUtils.scaleFitImage(bitmap, imageView, displayMode);
    }

    /**
     * Only the first task per path is registered in the map, but every task is queued so each view
     * still gets its own result.
     */
    private void addLoadingTask(String imagePath, AsyncLoadBitmapTask task) {
        if (m_TaskMap.get(imagePath) == null) {
            m_TaskMap.put(imagePath, task);
        }
        m_TaskQueue.add(task);
        // A queue size of 1 means nothing was running, so the task starts now. Otherwise the
        // running task's onPostExecute starts it later.
        if (m_TaskQueue.size() == 1) {
            processNextTask();
        }
    }

    /**
     * Executes the head without removing it; removal happens in that task's onPostExecute.
     */
    private void processNextTask() {
        if (m_TaskQueue.isEmpty()) {
            return;
        }
        AsyncLoadBitmapTask task = m_TaskQueue.get(0);
        task.execute();
    }

    private AsyncLoadBitmapTask getLoadingTask(String imagePath) {
        return m_TaskMap.get(imagePath);
    }

    /**
     * The map entry is removed only if it still points to this task, so a duplicate finishing does
     * not unregister the one that decodes.
     */
    private void removeLoadingTask(String imagePath, AsyncLoadBitmapTask task) {
        m_TaskQueue.remove(task);
        if (m_TaskMap.get(imagePath) == task) {
            m_TaskMap.remove(imagePath);
        }
    }

}
