/*
 * Lazily created singleton that connects to RongIM with a token string and reports the outcome
 * through callbacks. The three-argument connect also opens a private chat on success, picking the
 * target id from a stored flag. The two-argument connect only enables attaching user info to sent
 * messages. In both, connection errors are shown to the user as a short Toast on the given
 * context.
 */
package com.ly.buildhome.util;

import android.content.Context;
import android.widget.Toast;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class RongIMUtil {
    public static RongIMUtil instance;

    public static RongIMUtil getInstance() {
        if (instance == null) {
            instance = new RongIMUtil();
        }
        return instance;
    }

    public void connect(final Context context, String result, final String receiverId) {
        RongIM.connect(result, new RongIMClient.ConnectCallback() {
            @Override
            public void onTokenIncorrect() {
                System.out.println("----融云：token错误");
            }

            @Override
            public void onSuccess(String s) {
                // 发送消息时携带用户信息
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                //启动单聊
                System.out.println("----融云：成功");
                // With the stored user_flag true the peer is addressed as an agent, otherwise as a
                // user; receiverId 42 gives agent_42 or user_42.
                if (PerfHelper.getBooleanData("user_flag")) {
                    RongIM.getInstance().startPrivateChat(context, "agent_" + receiverId, "聊天中");
                } else {
                    RongIM.getInstance().startPrivateChat(context, "user_" + receiverId, "聊天中");
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                System.out.println("----融云：失败");
                Toast.makeText(context, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void connect(final Context context, String result) {
        // The catch covers only exceptions thrown while starting the connect call; failures
        // reported later arrive in onError instead.
        try {
            RongIM.connect(result, new RongIMClient.ConnectCallback() {
                @Override
                public void onTokenIncorrect() {

                }

                @Override
                public void onSuccess(String s) {
                    RongIM.getInstance().setMessageAttachedUserInfo(true);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    Toast.makeText(context, errorCode.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
