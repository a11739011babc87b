package com.ly.buildhome.util;

import android.app.Application;

import com.ly.buildhome.applicaition.BuildHomeApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The test runs under a plain Application, so the app's own start-up does not run and the static
 * context is set by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PerfHelperTest {
    @Before
    public void setUp() {
        BuildHomeApplication.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void absentKeysReadAsEmptyAndFalse() {
        assertEquals("", PerfHelper.getStringData("user_token"));
        assertFalse(PerfHelper.getBooleanData("had_chose"));
    }

    @Test
    public void valuesReadBackAsWritten() {
        PerfHelper.setInfo("user_token", "Bearer abc");
        PerfHelper.setInfo("had_chose", true);
        assertEquals("Bearer abc", PerfHelper.getStringData("user_token"));
        assertTrue(PerfHelper.getBooleanData("had_chose"));

        // Writing an empty string and false reads back the same as an absent key.
        PerfHelper.setInfo("user_token", "");
        PerfHelper.setInfo("had_chose", false);
        assertEquals("", PerfHelper.getStringData("user_token"));
        assertFalse(PerfHelper.getBooleanData("had_chose"));
    }
}
