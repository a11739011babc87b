package com.mivovel.io.cache;

import com.mivovel.entity.cache.CacheEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * Job 82 as the HTTP helper keeps answers: each with its headers and its cache time; an answer read after
 * its time is dropped, one still in time is served.
 */
@RunWith(RobolectricTestRunner.class)
public class NetCacheJobTest {

    @Test
    public void servesAnswersInTimeAndDropsExpiredOnes() throws Exception {
        CManager net = CManager.getNet();
        net.put("http://127.0.0.1/api/news?page=1", "{\"page\":1}", "{\"ETag\":\"a\"}", 1);
        net.put("http://127.0.0.1/api/news?page=2", "{\"page\":2}", "{\"ETag\":\"b\"}", 60);
        CacheEntity first = net.get("http://127.0.0.1/api/news?page=1");
        assertEquals("{\"page\":1}", first.getValue());
        assertEquals("{\"ETag\":\"a\"}", first.getExtended());

        Thread.sleep(1100);
        assertNull(net.get("http://127.0.0.1/api/news?page=1", String.class));
        assertNull(net.get("http://127.0.0.1/api/news?page=1"));
        assertEquals("{\"page\":2}", net.get("http://127.0.0.1/api/news?page=2", String.class));
    }
}
