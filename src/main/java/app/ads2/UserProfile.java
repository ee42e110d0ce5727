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
    // One exercise of a phonetic lesson (wordexercises 139): id, qtype as kind (1 follow-read, 3 say-fast,
    // 4 single choice), question, options ("\r\n" lines), option translations, index of the answer, audio file and url.
    public int id;
    public int kind;
    public String title = "";
    public String lines = "";
    public String translations = "";
    public String correctIndex = "0";
    public String fileName = "";
    public String url = "";
    /** The pupil's recording of a follow-read exercise (played back by FollowRepeatClickListener). */
    public String audioUrl;
    /** The answer of a single-choice question is shown; a follow-read recording is running. */
    public boolean showResult;
    public boolean isRecording;
}
