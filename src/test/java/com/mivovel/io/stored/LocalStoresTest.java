package com.mivovel.io.stored;

import com.mivovel.TestApplication;
import com.mivovel.annotation.JSON;
import com.mivovel.annotation.sql.Column;
import com.mivovel.annotation.sql.Table;
import com.mivovel.common.FGson;
import com.mivovel.entity.VideoEntity;
import com.mivovel.entity.cache.CacheEntity;
import com.mivovel.io.cache.CManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric with the test application gives the stores an Android context to open their
 * database, preferences and cache files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class LocalStoresTest {

    @Table(name = "note")
    public static class Note {
        @Column(isId = true, name = "id")
        long id;
        @Column(name = "text")
        String text;
        @Column(name = "done")
        boolean done;
    }

    @JSON
    public static class Profile {
        String name;
        int age;
    }

    @Test
    public void sqlStoredWritesAndReadsBack() {
        SQLStored sql = SQLStored.get();
        Note note = new Note();
        // A value holding both an apostrophe and double quotes must come back unchanged.
        note.text = "it's \"quoted\"";
        note.done = true;
        sql.insert(note);
        // Insert fills the field marked isId, so zero here means no id was assigned.
        assertNotEquals(0, note.id);
        Note read = sql.query(Note.class, note.id);
        assertEquals(note.text, read.text);
        assertTrue(read.done);
        note.text = "changed";
        // Only the named column is written, and the query below must then find exactly this row by
        // the new text.
        sql.update(note, "text");
        ArrayList<Note> found = sql.query(Note.class, "text", "changed");
        assertEquals(1, found.size());
        assertEquals(note.id, found.get(0).id);

        VideoEntity video = new VideoEntity();
        video.setUrl("http://example.com/a.mp4");
        video.setProgress(1500);
        sql.insert(video);
        video.setProgress(3000);
        // Inserting the same entity a second time must leave the later progress, 3000, readable
        // under its key.
        sql.insert(video);
        assertEquals(3000, sql.query(VideoEntity.class, video.getKey()).getProgress());
        sql.delete(video);
        assertNull(sql.query(VideoEntity.class, video.getKey()));
    }

    @Test
    public void xmlStoredWritesAndReadsBack() {
        XmlStored xml = new XmlStored("test_settings");
        xml.saveData("name", "mivovel");
        xml.saveData("count", 7);
        xml.saveData("on", true);
        // A second store opened on the same name must see what the first one saved.
        XmlStored again = new XmlStored("test_settings");
        // The cast selects the String overload of readData.
        assertEquals("mivovel", again.readData("name", (String) null));
        assertEquals(7, again.readData("count", 0));
        assertTrue(again.readData("on", false));
    }

    @Test
    public void jsonObjectWritesAndReadsBack() {
        CManager cache = CManager.newManager("json_test");
        cache.put("inline", "{\"name\":\"Li\",\"age\":30}");
        // One entry is stored from a string and one from a stream, and both must parse into the
        // same @JSON class.
        cache.put("file", new ByteArrayInputStream("{\"name\":\"Wang\",\"age\":41}".getBytes()));
        Profile inline = cache.get("inline", Profile.class);
        Profile file = cache.get("file", Profile.class);
        assertEquals("Li", inline.name);
        assertEquals(30, inline.age);
        assertEquals("Wang", file.name);
        assertEquals(41, file.age);
        // Serializing back yields the fields in declaration order and adds nothing else.
        assertEquals("{\"name\":\"Wang\",\"age\":41}", FGson.get().toJson(file));
    }

    @Test
    public void cacheWritesReadsBackAndDeletes() {
        CManager cache = CManager.newManager("cache_test");
        cache.put("k", "v1", "{\"ETag\":\"1\"}", 60);
        // A second put on the same key replaces the first value, including the one stored with
        // headers.
        cache.put("k", "v2", 60);
        assertEquals("v2", cache.get("k", String.class));
        CacheEntity entity = cache.get("k");
        // Straight after a put with a lifetime of 60, the entry is neither out of time nor
        // mapping.
        assertTrue(!entity.isOutTime() && !entity.isMapping());
        cache.delete("k");
        assertNull(cache.get("k", String.class));
    }
}
