package app.ads2;

import java.io.Serializable;

/**
 * Unset markers: uid "-1", vipDays and rank -1, both flags false.
 */
public final class UserProfile implements Serializable {
    public int age;
    /**
     * uid is a String, so compare it as text, not as a number.
     */
    public String uid = "-1";
    public int level;
    public int vipDays = -1;
    public String region;
    public int score;
    public boolean banned = false;
    public String nickname;
    public String mobile;
    public String avatar;
    public String email;
    public String signature;
    public String address;
    public String birthday;
    public String realName;
    public String city;
    public boolean verified = false;
    public int rank = -1;
}
