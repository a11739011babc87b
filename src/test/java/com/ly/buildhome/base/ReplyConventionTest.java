package com.ly.buildhome.base;

import android.app.Application;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The server's reply is {"code":..., "msg":..., "data":...}; success is code 200.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReplyConventionTest {
    /**
     * Minimal subclasses with empty hooks, only there to reach the inherited getResultCode and
     * getResultMsg. They are created with new and never attached.
     */
    static class Screen extends BaseActivity {
        @Override
        public void things(View v) {
        }

        @Override
        protected void onViewCreated(Bundle bundle) {
        }
    }

    public static class Page extends BaseFragment {
        @Override
        protected void initEventAndData(View root) {
        }

        @Override
        protected void lazyLoadData() {
        }

        @Override
        protected void onViewCreated(Bundle savedInstanceState) {
        }
    }

    @Test
    public void onlyCode200IsSuccess() {
        Screen screen = new Screen();
        Page page = new Page();
        // code may be a number or the string "200", and msg and data are optional.
        for (String ok : new String[]{"{\"code\":200,\"msg\":\"操作成功\",\"data\":[]}", "{\"code\":\"200\"}"}) {
            assertTrue(ok, screen.getResultCode(ok));
            assertTrue(ok, page.getResultCode(ok));
        }
        // Any other code, a missing code, another field name, non-JSON text, an empty string and
        // null must all give false, not throw.
        for (String bad : new String[]{"{\"code\":400,\"msg\":\"x\"}", "{\"code\":401}", "{\"code\":0}",
                "{\"msg\":\"no code\"}", "{\"status\":200}", "<html>", "", null}) {
            assertFalse(bad, screen.getResultCode(bad));
            assertFalse(bad, page.getResultCode(bad));
        }
    }

    @Test
    public void messageIsTheMsgField() {
        Screen screen = new Screen();
        Page page = new Page();
        String reply = "{\"code\":400,\"msg\":\"验证码错误\",\"data\":{}}";
        assertEquals("验证码错误", screen.getResultMsg(reply));
        assertEquals("验证码错误", page.getResultMsg(reply));
        assertEquals("操作成功", screen.getResultMsg("{\"code\":200,\"msg\":\"操作成功\"}"));
        // A missing msg, null and unparseable text all give "", never null.
        assertEquals("", screen.getResultMsg("{\"code\":200}"));
        assertEquals("", screen.getResultMsg(null));
        assertEquals("", page.getResultMsg("not json"));
    }
}
