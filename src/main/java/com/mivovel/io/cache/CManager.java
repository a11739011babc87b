/*
 * Keeps one cache per tag. Entries are CacheEntity records in SQLStored, keyed by the MD5 hex of
 * the cache directory path plus the caller's key. The data lives either inline as a string or in a
 * file the record points to. put picks the storage form and sets the expiry, get checks expiry
 * before converting the value to the requested type, and delete removes record and file together.
 * Creating a manager starts a background clean that evicts entries while the directory exceeds 512
 * MB.
 */
package com.mivovel.io.cache;

import android.text.TextUtils;

import com.mivovel.annotation.JSON;
import com.mivovel.data.FPath;
import com.mivovel.entity.cache.CacheEntity;
import com.mivovel.io.IOUtils;
import com.mivovel.io.stored.SQLStored;
import com.mivovel.net.internal.Util;
import com.mivovel.common.FGson;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("all")
public class CManager
{
    /**
     * Default lifetime in seconds.
     */
    public final static int                        DEFAULT_CACHE_TIME = 60;//60秒
    /**
     * 512 MB, that is 536,870,912 bytes; clean evicts only while the directory is larger.
     */
    private static final long                      DEFAULT_SIZE       = 1024 * 1024 * 512;
    /**
     * One manager per tag, filled by the constructor; LOCK serializes creation in newManager.
     */
    private static final Map<String, CManager>     MAP                = new HashMap<>();
    private final        File                      cacheDir;
    private static final Object                    LOCK               = new Object();

    /**
     * Starts clean on a new thread, then registers itself in MAP, so eviction runs in the
     * background whenever a tag's manager is first created.
     */
    private CManager(String tag)
    {
        cacheDir = new File(FPath.get().SDCARD_DATA_CACHE + tag + "/");
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                clean();
            }
        }).start();
        MAP.put(tag, this);
    }

    /**
     * Returns the raw CacheEntity record, or null when none is stored or it has expired.
     */
    public <T> T get(String key)
    {
        return (T) get(key, CacheEntity.class);
    }

    /**
     * 从缓存里面获取对象
     */
    public <T> T get(String key, Class<T> entity)
    {
        T result = null;
        // Hashing with the directory path keeps equal keys in different tags apart.
        key = Util.md5Hex(cacheDir.getAbsolutePath() + key);
        CacheEntity cache = SQLStored.get().query(CacheEntity.class, key);
        if (cache != null) {
            // An expired entry is deleted on read, and null is returned.
            if (cache.isOutTime()) {
                delete(cache);
            } else {
                if (CacheEntity.class.equals(entity)) {
                    result = (T) cache;
                } else if (cache.isMapping()) {
                    // Mapped values are files. A missing or empty file drops the entry; otherwise
                    // CParser reads it as the requested type.
                    File file = new File(cache.getValue());
                    if (file.exists() && file.length() > 0L) {
                        result = CParser.parse(file, entity);
                    } else {
                        delete(cache);
                    }
                } else if (String.class.equals(entity)) {
                    result = (T) cache.getValue();
                } else {
                    // Any other type must carry @JSON or a RuntimeException is thrown; the stored
                    // string is then parsed with Gson.
                    JSON annotation = entity.getAnnotation(JSON.class);
                    if (annotation == null) {
                        throw new RuntimeException("Not support this class type:" + entity);
                    }
                    result = FGson.get().fromJson(cache.getValue(), entity);
                }
            }
        }
        return result;
    }

    public File getAbsFile(String key)
    {
        // Names the file by the MD5 hex of the key alone; the file need not exist.
        return new File(cacheDir, Util.md5Hex(key));
    }

    /**
     * 向缓存里面添加对象
     *
     * @param key   键
     * @param value 值
     */
    public void put(String key, Object value)
    {
        put(key, value, DEFAULT_CACHE_TIME);
    }

    public void put(String key, Object value, int outTime)
    {
        put(key, value, null, outTime);
    }

    public void put(String key, Object value, String extended, int outTime)
    {
        key = Util.md5Hex(cacheDir.getAbsolutePath() + key);
        CacheEntity cache = new CacheEntity();
        long nowTime = System.currentTimeMillis();
        if (outTime <= 0) {
            outTime = DEFAULT_CACHE_TIME;
        }
        // Expiry is outTime seconds from now, with zero or less meaning 60: outTime 30 at
        // 1,000,000 ms gives 1,030,000 ms. The long factor keeps large values from overflowing
        // int.
        cache.setExpired(nowTime + outTime * 1L * 1000L);
        cache.setLastModified(nowTime);
        cache.setLastUse(nowTime);
        cache.setKey(key);
        if (!TextUtils.isEmpty(extended)) {
            cache.setExtended(extended);
        }

        // Strings and boxed numbers are stored inline, and a File is referenced by its path.
        // Anything else goes through CConverter into a file in cacheDir named by the hashed key.
        if (isSampleData(value)) {
            cache.setValue(String.valueOf(value));
        } else if (value instanceof File) {
            File file = (File) value;
            cache.setValue(file.getAbsolutePath());
            cache.setMapping(true);
        } else {
            File file = new File(cacheDir, key);
            IOUtils.write(CConverter.converter(value),file.getAbsolutePath());
            cache.setValue(file.getAbsolutePath());
            cache.setMapping(true);
        }
        SQLStored.get().insert(cache);
    }

    /**
     * 删除缓存
     *
     * @param cacheEntity 缓存对象
     */
    public void delete(CacheEntity cacheEntity)
    {
        // A mapped file is deleted from disk, including a File that a caller passed to put.
        if (cacheEntity.isMapping()) {
            IOUtils.delete(new File(cacheEntity.getValue()));
        }
        SQLStored.get().delete(cacheEntity);
    }

    /**
     * 删除缓存
     *
     * @param key 使用当前对象的key
     */
    public void delete(String key)
    {
        key = Util.md5Hex(cacheDir.getAbsolutePath() + key);
        CacheEntity cacheEntity = SQLStored.get().query(CacheEntity.class, key);
        if (cacheEntity != null) {
            delete(cacheEntity);
        }
    }

    public static CManager getNet()
    {
        return newManager("net");
    }

    public static CManager newManager(String tag)
    {
        // Returns the existing manager for the tag or builds one. The second lookup under LOCK
        // stops two threads from both creating it.
        CManager cm = MAP.get(tag);
        if (cm == null) {
            synchronized (LOCK) {
                cm = MAP.get(tag);
                if (cm == null)
                    cm = new CManager(tag);
            }
        }
        return cm;
    }

    public boolean hasCache(String key)
    {
        // Looks up the key with the same hashing that put and get apply.
        key = Util.md5Hex(cacheDir.getAbsolutePath() + key);
        // Expiry isn't checked, so an expired entry still counts until get or clean removes it.
        return SQLStored.get().query(CacheEntity.class, key) != null;
    }

    public boolean isSampleData(Object object)
    {
        return (object instanceof CharSequence ||
                object instanceof Integer ||
                object instanceof Long ||
                object instanceof Short ||
                object instanceof Double ||
                object instanceof Float
        );
    }

    /**
     * 超过了缓存上限则对缓存进行清理操作
     */
    private synchronized void clean()
    {
        long size = IOUtils.getSize(cacheDir);
        if (size > DEFAULT_SIZE) {
            ArrayList<CacheEntity> caches = SQLStored.get().query(CacheEntity.class);
            final long nowtime = System.currentTimeMillis();
            // Expired entries sort first, then entries by oldest last use, so eviction starts with
            // them.
            Collections.sort(caches, new Comparator<CacheEntity>()
            {
                @Override
                public int compare(CacheEntity o1, CacheEntity o2)
                {
                    int result;
                    boolean expired1 = o1.getExpired() < nowtime;
                    boolean expired2 = o2.getExpired() < nowtime;
                    if (expired1 != expired2) {
                        result = expired1 ? -1 : 1;
                    } else if (o1.getLastUse() < o2.getLastUse()) {
                        result = -1;
                    } else if (o1.getLastUse() > o2.getLastUse()) {
                        result = 1;
                    } else {
                        result = 0;
                    }
                    return result;
                }
            });

            // Deletion stops as soon as the directory is no larger than DEFAULT_SIZE.
            for (CacheEntity cache : caches) {
                if (size > DEFAULT_SIZE) {
                    if (cache.isMapping()) {
                        IOUtils.delete(new File(cache.getValue().toString()));
                    }

                    SQLStored.get().delete(cache);
                    // The size is re-measured from the disk after each removal.
                    size = IOUtils.getSize(cacheDir);
                } else break;
            }
        }
    }
}
