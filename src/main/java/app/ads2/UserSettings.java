package app.ads2;

import android.content.SharedPreferences;

import com.nordetor.mjxqyy.utilitis.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Mutable user settings held in public fields, with a static instance slot.
 */
public final class UserSettings {
    public static UserSettings instance;
    public int theme;
    public int gender;
    public boolean loggedIn;
    public HashMap extras;
    public String nickname;
    public int grade;
    public int schoolId;
    public boolean vip;
    public int classId;
    public String token;
    public String userName;
    public String phone;
    public boolean firstLaunch;
    public boolean autoLogin;
    public ArrayList books;
    public int points;

    /**
     * Persists a nonzero id under "UserID" only when it differs from the value held in theme;
     * apply writes asynchronously.
     */
    public final void saveUserId(BaseActivity c, int uid) {
        if (uid != 0
                && this.theme != uid) {
            this.theme = uid;
            SharedPreferences.Editor edit = c.getApplicationContext().getSharedPreferences("YSMJFiles", 0).edit();
            edit.putInt("UserID", uid);
            edit.apply();
        }
    }

    @Override
    public final void finalize() {
    }
}
