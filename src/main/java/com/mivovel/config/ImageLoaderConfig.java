/*
 * Configures Glide with a 512 MB disk LRU cache in a "thumb/" folder under the app's data cache
 * path and an in-memory resource cache, and exposes those same cache objects to other code through
 * a lazily created singleton. applyOptions replaces the singleton with the instance Glide calls,
 * so get() afterwards returns the object whose caches Glide actually uses.
 */
package com.mivovel.config;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskCache;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemoryCache;
import com.bumptech.glide.load.engine.executor.GlideExecutor;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.util.LruCache;
import com.mivovel.data.FPath;

/**
 * Glide配置
 */
public class ImageLoaderConfig implements GlideModule {

    /**
     * volatile lets the double-checked locking in get publish a fully constructed instance to
     * other threads.
     */
    private static volatile ImageLoaderConfig CONFIG;
    /**
     * 40% of the heap limit, split between the memory cache and the bitmap pool; a 256 MB heap
     * gives about 51 MB each.
     */
    private int memorySize = (int) (Runtime.getRuntime().maxMemory() * 0.4);
    private DiskLruCacheFactory mDiskLruCacheFactory;
    private LruCache<Key, Resource<?>> mLruCache;
    private DiskCache mDiskCache;

    private static final Object LOCK = new Object();

    public ImageLoaderConfig() {
        String path = FPath.get().SDCARD_DATA_CACHE + "thumb/";

        /**创建512M缓存大小*/
        int size = 512 * 1024 * 1024;
        // 512 * 1024 * 1024 is 536,870,912 bytes, which is still below the int maximum of
        // 2,147,483,647.
        mDiskLruCacheFactory = new DiskLruCacheFactory(path, size);

        // This cache instance is the one handed to Glide, so both share a single cache.
        mDiskCache = mDiskLruCacheFactory.build();

        // Takes half of memorySize; the bitmap pool in applyOptions takes the other half.
        mLruCache = new LruResourceCache(memorySize / 2);
    }

    public static ImageLoaderConfig get() {
        if (CONFIG == null) {
            synchronized (LOCK) {
                if (CONFIG == null) {
                    CONFIG = new ImageLoaderConfig();
                }
            }
        }
        return CONFIG;
    }

    public DiskCache getDiskCache() {
        return mDiskCache;
    }

    public int getMemorySize() {
        return memorySize;
    }

    public LruCache<Key, Resource<?>> getLruCache() {
        return mLruCache;
    }


    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        ImageLoaderConfig.CONFIG = this;

        // The cast works because LruResourceCache is Glide's MemoryCache implementation.
        builder.setMemoryCache((MemoryCache) mLruCache);
        // The factory returns the prebuilt mDiskCache on each call instead of building a new
        // cache.
        builder.setDiskCache(new DiskCache.Factory() {
                    @Override
                    public DiskCache build() {
                        return mDiskCache;
                    }
                })
               .setBitmapPool(new LruBitmapPool(memorySize / 2))
               .setDecodeFormat(DecodeFormat.PREFER_RGB_565)
               .setResizeExecutor(GlideExecutor.newSourceExecutor())
               .setDiskCacheExecutor(GlideExecutor.newDiskCacheExecutor());
    }

    /**
     * No extra components are registered, so Glide's defaults apply.
     */
    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
