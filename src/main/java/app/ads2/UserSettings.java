/*
 * Holds the signed-in user's account data, learning options and cached lists, reached through the
 * static instance field. saveUserId keeps the id in memory and in the private "YSMJFiles"
 * preferences, the same file where ReadingState stores the current book.
 */
package app.ads2;

import android.content.SharedPreferences;

import com.nordetor.mjxqyy.utilitis.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public final class UserSettings {
    public static UserSettings instance;
    public int theme;
    public int gender;
    public boolean loggedIn;
    /**
     * extras is created along with the object; cache, books and adverts stay null until something
     * assigns them.
     */
    public HashMap extras = new HashMap();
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
    public int userId;
    public boolean openAudio;
    public boolean letterSound;
    public boolean autoNext;
    public boolean needLogin;
    public int autoNextInterval;
    public int autoNextRepeat;
    public int mode;
    public HashMap cache;
    public int logTimes;
    public ArrayList adverts;
    public int bookTotal;
    public String loginTag = "";
    public String tradeNo = "";
    public String orderId = "";
    public String shareKey = "";
    public String fileName = "";
    public int updateMode;

    /**
     * Persists a nonzero id under "UserID" only when it differs from the one held;
     * apply writes asynchronously.
     */
    public final void saveUserId(BaseActivity c, int uid) {
        // Example: with 7 held, uid 7 writes nothing; uid 0 writes nothing and 7 is kept; uid 9
        // sets the field and stores 9.
        if (uid != 0
                && this.userId != uid) {
            this.userId = uid;
            SharedPreferences.Editor edit = c.getApplicationContext().getSharedPreferences("YSMJFiles", 0).edit();
            edit.putInt("UserID", uid);
            edit.apply();
        }
    }

    @Override
    public final void finalize() {
    }
}
