/*
 * Application class holding process-wide static state. initApp, run from onCreate, fills in the
 * user settings, version, a SHA-1 hash, paths and screen metrics. It then overrides the settings
 * from the YSMJFiles preferences. Activities stored in activeActivities can all be finished by
 * exitApp or finishActivities. getDeviceUniqueId builds and caches an identifier from build
 * properties, and before Android O also from the serial and the wlan0 MAC address. getProxyServer
 * lazily creates one video cache proxy, and maybeShowAd shows a BeforeMainDialog on every
 * modPeriodic-th qualifying call.
 */
package com.nordetor.mjxqyy.application;

import app.core.RequestParams;

import cache.CacheFileNameGenerator;

import app.ads.BeforeMainDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;

import app.ads2.ReadingState;
import app.ads2.UserSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class MainApp extends Application {
    /**
     * Built on the first getProxyServer call and reused by every later call.
     */
    public HttpProxyCacheServer proxyServer;

    public static String signatureHash;
    public static String pendingMessage;
    public static boolean adsPaused;
    public static String filesDirPath;
    public static String videoCacheDir;
    public static String appVersion;
    public static float screenScale;
    public static int screenWidth;
    public static boolean adsDisabled;
    public static int screenHeight;
    public static UserSettings settings;
    public static MainApp instance;
    public static ReadingState adManager;
    public static String deviceId = "";

    /**
     * The map is keyed by activity class name, for example "com.nordetor.mjxqyy.MainActivity". Both
     * loops below skip null values.
     */
    public static final HashMap activeActivities = new HashMap();

    /**
     * Its random start from 0 to 4 varies which maybeShowAd call shows the first ad.
     */
    public int adCounter;

    /**
     * Every stored activity is finished before System.exit(0) ends the process; the map is left as
     * is because the process ends.
     */
    public static void exitApp() {
        for (Object entry : activeActivities.entrySet()) {
            Activity activity = (Activity)((Map.Entry)entry).getValue();
            if(activity!=null) activity.finish();
        }
        System.exit(0);
    }

    public static void finishActivities(){
        for (Object entry : activeActivities.entrySet()) {
            Activity activity = (Activity)((Map.Entry)entry).getValue();
            if(activity!=null) activity.finish();
        }
        // Clearing after the loop means later lookups by class name return null instead of a
        // finished activity.
        activeActivities.clear();
    }


    /**
     * Computed once and cached in deviceId, so later calls return the same string. It is a UUID
     * whose high half comes from uniqueId's hash and whose low half comes from serial's hash.
     */
    public static String getDeviceUniqueId() {
        if (TextUtils.isEmpty(deviceId)) {
            String uniqueId = "";
            String serial = "";
            String mac = null;

            // Only the length of the joined ABI names is used; if iterating throws, that digit is
            // skipped.
            String[] abi = Build.SUPPORTED_ABIS;
            StringBuilder sbDeviceId = new StringBuilder();
            try{
                for(String cpi: abi){
                    sbDeviceId.append(cpi);
                }
            } catch (Exception e) {
                sbDeviceId = null;
            }

            if (Build.BOARD != null) {
                // Each non-null property adds one hex digit, its length modulo 16. For example, a
                // brand of length 6 adds "6" and a model of length 18 adds "2", so uniqueId has at
                // most ten digits.
                uniqueId += Integer.toHexString(Build.BOARD.length() % 16);
            }
            if (Build.BRAND != null) {
                uniqueId += Integer.toHexString(Build.BRAND.length() % 16);
            }
            if (sbDeviceId != null) {
                uniqueId += Integer.toHexString(sbDeviceId.length() % 16);
            }
            if (Build.DEVICE != null) {
                uniqueId += Integer.toHexString(Build.DEVICE.length() % 16);
            }
            if (Build.MANUFACTURER != null) {
                uniqueId += Integer.toHexString(Build.MANUFACTURER.length() % 16);
            }
            if (Build.MODEL != null) {
                uniqueId += Integer.toHexString(Build.MODEL.length() % 16);
            }
            if (Build.PRODUCT != null) {
                uniqueId += Integer.toHexString(Build.PRODUCT.length() % 16);
            }
            if (Build.DISPLAY != null) {
                uniqueId += Integer.toHexString(Build.DISPLAY.length() % 16);
            }
            if (Build.ID != null) {
                uniqueId += Integer.toHexString(Build.ID.length() % 16);
            }
            if (Build.FINGERPRINT != null) {
                uniqueId += Integer.toHexString(Build.FINGERPRINT.length() % 16);
            }

            // serial number and MAC address are only read on older systems
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                serial = "serial";

                try {
                    Field field = Build.class.getField("SERIAL");
                    Object value = field.get(null);
                    // Reflection reads Build.SERIAL; a null value gives the fallback literal, and
                    // an exception keeps "serial".
                    serial = value != null ? value.toString() : "kaouyu";
                } catch (Exception e) {
                    // keep the default serial
                }

                try {
                    Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
                    while (interfaces.hasMoreElements()) {
                        NetworkInterface iface = interfaces.nextElement();
                        if (iface.getName().equals("wlan0")) {
                            StringBuilder builder = new StringBuilder();
                            byte[] addr = iface.getHardwareAddress();
                            // A wlan0 interface without a hardware address ends the search with
                            // mac still null.
                            if (addr == null || addr.length == 0) {
                                break;
                            }
                            // Masking with 0xFF stops negative bytes from sign-extending, and
                            // single digits get a leading zero. For example, bytes 0x0A and 0xFF
                            // become "0a:ff".
                            String tmp = Integer.toHexString(addr[0] & 0xFF);
                            if (tmp.length() == 1) {
                                builder.append('0');
                            }
                            builder.append(tmp);
                            for (int i=1; i<addr.length; i++) {
                                builder.append(':');
                                tmp = Integer.toHexString(addr[i] & 0xFF);
                                if (tmp.length() == 1) {
                                    builder.append('0');
                                }
                                builder.append(tmp);
                            }
                            mac = builder.toString();
                            break;
                        }
                    }
                } catch (SocketException e) {
                    // no MAC address available
                }
                if (!TextUtils.isEmpty(mac)) {
                    // Only a found MAC is combined with the serial through
                    // RequestParams.buildPath.
                    serial = RequestParams.buildPath(mac, serial);
                }
            }

            if (TextUtils.isEmpty(uniqueId)) {
                uniqueId = "PsuedoID";
            }
            // From Android O on, serial is never set above, so it always takes this fallback
            // there.
            if (TextUtils.isEmpty(serial)) {
                serial = "kaouyu";
            }

            // The int hashCodes are widened to long, so a negative hash fills the upper 32 bits of
            // its half with ones.
            UUID uuid = new UUID(uniqueId.hashCode(), serial.hashCode());
            deviceId = uuid.toString();
        }
        return deviceId;
    }

    public static HttpProxyCacheServer getProxyServer() {
        MainApp app = MainApp.instance;
        // Requires initApp to have set MainApp.instance and videoCacheDir first.
        if (app.proxyServer == null) {
            File cacheDir = new File(MainApp.videoCacheDir);
            // If the directory can neither be found nor created, the proxy is built without a
            // cache directory, leaving the library's default.
            if (cacheDir.exists() || cacheDir.mkdirs()) {
                app.proxyServer = new HttpProxyCacheServer.Builder(app)
                        .fileNameGenerator(new CacheFileNameGenerator())
                        .cacheDirectory(cacheDir)
                        .build();
            } else {
                app.proxyServer = new HttpProxyCacheServer.Builder(app)
                        .fileNameGenerator(new CacheFileNameGenerator())
                        .build();
            }
        }
        return app.proxyServer;
    }

    public final void initApp() {
        MainApp.instance = this;
        // An existing UserSettings instance is reused; otherwise defaults are set, and most of
        // them are replaced from preferences at the end.
        UserSettings us = UserSettings.instance;
        if (us == null) {
            us = new UserSettings();
            us.userId = 0;
            us.openAudio = true;
            us.letterSound = false;
            us.autoNext = true;
            us.autoNextInterval = 0;
            us.autoNextRepeat  = 1;
            us.mode = 0;
            us.cache = new HashMap();
            UserSettings.instance = us;
        }
        MainApp.settings = UserSettings.instance;

        this.adCounter = new Random().nextInt(5);

        MainApp.appVersion = String.valueOf(100006);

        byte[] digest;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update("YOUR_APP_KEY".getBytes());
            digest = md.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            digest = null;
        }
        String hash;
        if (digest != null) {
            // upper-case hex of the SHA-1 digest
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two hex digits, upper-cased afterwards. For example, byte -1 gives
            // "FF" and 10 gives "0A", so a 20-byte SHA-1 digest yields 40 characters.
            for (byte b : digest) {
                String tmp = Integer.toHexString(b & 0xFF);
                if (tmp.length() == 1) {
                    hex.append("0");
                    hex.append(tmp);
                } else {
                    hex.append(tmp);
                }
            }
            hash = hex.toString().toUpperCase();
        } else {
            // An empty hash is stored if SHA-1 is unavailable.
            hash = "";
        }
        MainApp.signatureHash = hash;
        MainApp.pendingMessage = "";
        MainApp.filesDirPath = this.getFilesDir().toString();
        // Derived from filesDirPath, so it must follow it; getProxyServer reads it.
        MainApp.videoCacheDir = MainApp.filesDirPath + "/videocache/";
        android.util.DisplayMetrics metrics = getResources().getDisplayMetrics();
        MainApp.screenWidth = metrics.widthPixels;
        MainApp.screenHeight = metrics.heightPixels;
        MainApp.screenScale = metrics.density;

        SharedPreferences localStore = this.getApplicationContext().getSharedPreferences("YSMJFiles", MODE_PRIVATE);
        UserSettings settings = MainApp.settings;
        settings.userId = localStore.getInt("UserID", 0);
        settings.openAudio = localStore.getBoolean("OpenAudio", true);
        // The preference default here is true, unlike the false set on a new instance, so a
        // missing key turns letter sound on.
        settings.letterSound = localStore.getBoolean("LetterSound", true);
        settings.autoNext = localStore.getBoolean("AutoNext", true);
        settings.autoNextInterval = localStore.getInt("AutoNextInterval", 0);
        settings.autoNextRepeat = localStore.getInt("AutoNextRepeat", 1);
        // A userId of 0, which is also the default when no UserID is stored, marks the user as
        // needing login.
        settings.needLogin = settings.userId == 0;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        MainApp.this.initApp();
    }

    public final void maybeShowAd(Context context, int modPeriodic) {
        // The counter advances only while adManager exists, has not loaded and ads are not
        // disabled.
        if (MainApp.adManager != null && !MainApp.adManager.loaded && !MainApp.adsDisabled) {
            // modPeriodic must not be zero, or the modulo throws ArithmeticException. For example,
            // starting at 3 with modPeriodic 5, the third qualifying call (counter 5) shows the
            // dialog, then every fifth call after that.
            if (this.adCounter % modPeriodic == 0) {
                BeforeMainDialog ad = new BeforeMainDialog(context);
                ad.show();
            }
            ++this.adCounter;
        }
    }
}
