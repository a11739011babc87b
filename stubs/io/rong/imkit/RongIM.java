// Stand-in for the RongCloud IM SDK (io.rong.imkit): no IM server; connect succeeds with the token given, the current
// user is kept, there are never unread messages, and a private chat opens the stand-in conversation screen.
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import io.rong.fast.activity.HomeActivity;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.UserInfo;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private UserInfo currentUser;
    private boolean messageAttachedUserInfo;

    public static void init(Context context) {
    }

    public static RongIM getInstance() {
        return INSTANCE;
    }

    /**
     * Any non-empty token connects, and without a current user the token is reported as the user
     * id. RongCloud checks the token with its server.
     */
    public static RongIM connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(token)) {
                    callback.onTokenIncorrect();
                    return;
                }
                INSTANCE.status = ConnectionStatus.CONNECTED;
                callback.onSuccess(INSTANCE.currentUser != null ? INSTANCE.currentUser.getUserId() : token);
            }
        });
        return INSTANCE;
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void setCurrentUserInfo(UserInfo userInfo) {
        currentUser = userInfo;
    }

    public void setMessageAttachedUserInfo(boolean attached) {
        messageAttachedUserInfo = attached;
    }

    public int getTotalUnreadCount() {
        return 0;
    }

    public void startPrivateChat(Context context, String targetId, String title) {
        Intent intent = new Intent(context, HomeActivity.class).putExtra(HomeActivity.EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void logout() {
        status = ConnectionStatus.DISCONNECTED;
        currentUser = null;
    }
}
