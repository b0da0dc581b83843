/*
 * Hands out shared LRU caches keyed by an integer category and counts their users by the Context
 * that requested them. applyForNewCache finds or creates the pool for a key, sized from the heap
 * limit, and registers the caller. releaseCache unregisters the caller and destroys the pool once
 * no live Context remains. Users are held through weak references, so a Context that has been
 * collected no longer keeps a pool alive.
 */
package com.selnetra.manager;

import android.content.Context;
import android.util.Log;

import com.selnetra.core.utils.LruCacheUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LruCacheManager {
    private static LruCacheManager m_LruCacheManager;

    public static final int CACHE_DISH_TYPE_MENU_PIC = 1;       // 大菜谱类型缓存
    public static final int CACHE_DISH_MENU_SMALL_PIC = 2;      // 大菜谱小图缓存
    public static final int CACHE_DISH_MENU_BIG_PIC = 3;        // 大菜谱大图缓存
    public static final int CACHE_SKIN_PIC = 4;                 // 皮肤缓存
    public static final int CACHE_DISH_THUMBNAIL = 5;           // 品项非正方形缩略图缓存

    /**
     * Holds at most one pool per key, because creation checks for an existing pool under the same
     * lock; lookups compare the key with each cache's tag.
     */
    private final List<SharedCachePool> m_SharedCachePoolList = new ArrayList<>();

    public static LruCacheManager getInstance() {
        if (m_LruCacheManager == null) {
            m_LruCacheManager = new LruCacheManager();
        }
        return m_LruCacheManager;
    }

    private LruCacheManager() {
    }

    public LruCacheUtils applyForNewCache(int cacheKey, Context context) {
        synchronized (m_SharedCachePoolList) {
            SharedCachePool sharedCachePool = getSharedCachePool(cacheKey);
            if (sharedCachePool == null) {
                sharedCachePool = new SharedCachePool(cacheKey, getCacheSize(cacheKey));
                m_SharedCachePoolList.add(sharedCachePool);
            }
            sharedCachePool.registerUser(context);
            return sharedCachePool.getCache();
        }
    }

    private SharedCachePool getSharedCachePool(int cacheKey) {
        for (SharedCachePool sharedCachePool : m_SharedCachePoolList) {
            if (sharedCachePool.getCache().getTag() == cacheKey) {
                return sharedCachePool;
            }
        }
        return null;
    }

    private int getCacheSize(int key) {
        // Sizes are in kilobytes. Example: a 256 MB heap gives 262144 KB, so big pictures and
        // skins get 32768 KB, small and category pictures 21845 KB, and thumbnails min(16384,
        // 5120) = 5120 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        switch (key) {
            case CACHE_DISH_MENU_BIG_PIC:
            case CACHE_SKIN_PIC:
                return maxMemory / 8;
            case CACHE_DISH_THUMBNAIL:
                maxMemory = Math.min(maxMemory / 16, 1024 * 5);
                return maxMemory;
            case CACHE_DISH_MENU_SMALL_PIC:
            case CACHE_DISH_TYPE_MENU_PIC:
                return maxMemory / 12;
            default:
                break;
        }
        return 1024;//1MB
    }

    /**
     * 获取指定key的缓存对象
     *
     * @param cacheKey 缓存对象key
     * @return 如果不存在缓存对象，返回null
     */
    public LruCacheUtils getCache(int cacheKey) {
        synchronized (m_SharedCachePoolList) {
            for (SharedCachePool sharedCachePool : m_SharedCachePoolList) {
                if (sharedCachePool.getCache().getTag() == cacheKey) {
                    return sharedCachePool.getCache();
                }
            }
            return null;
        }
    }

    /**
     * 删除指定key的缓存对象
     *
     * @param cacheKey 缓存对象key
     */
    public void releaseCache(int cacheKey, Context context) {
        synchronized (m_SharedCachePoolList) {
            Log.d("CacheManager", "准备删除缓存池" + cacheKey + "对象：正在寻找对象....");
            SharedCachePool sharedCachePool = getSharedCachePool(cacheKey);
            if (sharedCachePool != null) {
                sharedCachePool.unregisterUser(context);
                // The pool is destroyed only when no live Context remains; hasActiveUsers also
                // drops references whose Context has been collected.
                if (!sharedCachePool.hasActiveUsers()) {
                    sharedCachePool.destroy();
                    m_SharedCachePoolList.remove(sharedCachePool);
                    Log.d("CacheManager", "SharedCachePool for key '" + cacheKey + "' has been removed.");
                }
            } else {
                Log.d("CacheManager", "无可删除对象：" + cacheKey);
            }
        }
    }

    public void clearAllCacheData() {
        // Clears the data in every pool without removing the pools or their users.
        for (int i = 0; i < m_SharedCachePoolList.size(); ++i) {
            m_SharedCachePoolList.get(i).getCache().reuseClearCache();
        }
        Log.d("CacheManager", "清除所有缓存池数据成功！");
    }

    static class SharedCachePool {
        private final LruCacheUtils m_Cache;
        // 使用 WeakReference 防止内存泄漏
        private final Set<WeakReference<Context>> m_Users = new HashSet<>();

        /**
         * applyForNewCache passes the cache key as size and the computed kilobyte budget as
         * maxSize.
         */
        public SharedCachePool(int size, int maxSize) {
            this.m_Cache = new LruCacheUtils(size,maxSize);
        }

        public LruCacheUtils getCache() {
            return m_Cache;
        }

        /**
         * Null contexts are ignored. WeakReference uses identity equality, so registering the same
         * Context twice adds two entries; unregisterUser removes all of them.
         */
        public void registerUser(Context context) {
            if (context != null) {
                m_Users.add(new WeakReference<>(context));
            }
        }

        public void unregisterUser(Context context) {
            if (context == null) return;
            Iterator<WeakReference<Context>> iterator = m_Users.iterator();
            while (iterator.hasNext()) {
                Context user = iterator.next().get();
                // Removes every entry for this Context, plus any whose Context was already
                // collected.
                if (user == null || user.equals(context)) {
                    iterator.remove();
                }
            }
        }

        public boolean hasActiveUsers() {
            Iterator<WeakReference<Context>> iterator = m_Users.iterator();
            while (iterator.hasNext()) {
                Context user = iterator.next().get();
                // Returns at the first live Context; cleared references seen before it are removed
                // along the way.
                if (user != null) return true;
                iterator.remove();
            }
            return false;
        }

        public void destroy() {
            int memorySize = m_Cache.size();
            m_Cache.clearCache();
            m_Users.clear();
            Log.d("SharedCachePool", "SharedCachePool destroyed, released " + memorySize + "KB of memory.");
        }
    }
}
