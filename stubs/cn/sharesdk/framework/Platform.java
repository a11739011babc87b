// Stand-in for ShareSDK (cn.sharesdk.framework): a sign-in platform with no vendor server. authorize() and showUser()
// complete at once, on the caller's thread, as one local account: open id, name and avatar from the system properties
// wechat.openid, wechat.name and wechat.avatar; the open id by default derived from the device's ANDROID_ID.
package cn.sharesdk.framework;

import android.provider.Settings;

import com.mob.MobSDK;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_USER_INFOR = 8;

    private final String name;
    private PlatformActionListener listener;
    private PlatformDb db;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public boolean isAuthValid() {
        return db != null;
    }

    public PlatformDb getDb() {
        return db;
    }

    /**
     * Never calls onError or onCancel, which ShareSDK uses for failed or cancelled sign-ins.
     */
    public void authorize() {
        signIn();
        if (listener != null) {
            listener.onComplete(this, ACTION_AUTHORIZING, new HashMap<String, Object>());
        }
    }

    public void showUser(String account) {
        signIn();
        if (listener != null) {
            HashMap<String, Object> user = new HashMap<>();
            user.put("openid", db.getUserId());
            user.put("nickname", db.getUserName());
            user.put("headimgurl", db.getUserIcon());
            listener.onComplete(this, ACTION_USER_INFOR, user);
        }
    }

    /**
     * removeCookie is ignored here; only the local account is dropped.
     */
    public void removeAccount(boolean removeCookie) {
        db = null;
    }

    private void signIn() {
        if (db == null) {
            String androidId = Settings.Secure.getString(MobSDK.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            String openId = System.getProperty("wechat.openid",
                    UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes()).toString().replace("-", ""));
            db = new PlatformDb(openId, System.getProperty("wechat.name", "微信用户"), System.getProperty("wechat.avatar", ""));
        }
    }
}
