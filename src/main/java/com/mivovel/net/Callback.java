package com.mivovel.net;

import com.mivovel.entity.cache.CacheEntity;
import com.mivovel.io.cache.CManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The callback of a request made from HttpParams: onResponse gets either the network Response or
 * the params' cached CacheEntity.
 */
public abstract class Callback {
    private final HttpParams params;
    /**
     * Volatile because it is written on the caller's thread and read on OkHttp's callback thread.
     */
    private volatile boolean quietUpdate;

    public Callback(HttpParams params) {
        this.params = params;
    }

    public abstract void onFailure(Call call, IOException e);

    public abstract void onResponse(Call call, Object result) throws IOException;

    /**
     * True while the network call only refreshes a cached answer already delivered.
     */
    public boolean isQuietUpdate() {
        return quietUpdate;
    }

    /**
     * Cache first: a fresh cached answer is delivered at once, and the network is asked only when
     * there is none, or for a quiet update, to refresh it; a quiet refresh that fails ends silently.
     */
    public void enqueue(Call call) {
        // A cached answer arrives as a CacheEntity through the Object parameter, so onResponse has
        // to check the type.
        CacheEntity cache = params.isUseCache() ? CManager.getNet().<CacheEntity>get(params.getKey()) : null;
        if (cache != null) {
            try {
                onResponse(call, cache);
            } catch (IOException e) {
                onFailure(call, e);
            }
            // Without a quiet update the call is never enqueued.
            if (!params.isQuietUpdate()) return;
            // Set before enqueueing, so the network failure callback already sees it.
            quietUpdate = true;
        }
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Once the cache has answered, a network failure is dropped.
                if (!quietUpdate) Callback.this.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A quiet refresh still reaches onResponse; implementations tell it apart with
                // isQuietUpdate.
                Callback.this.onResponse(call, response);
            }
        });
    }
}
