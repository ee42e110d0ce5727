/*
 * Static helpers shared across the app: reading response streams with optional gzip, deleting and
 * listing files, drawing QR codes and watermarks into bitmaps, signing request parameters with
 * HMAC-SHA1, wrapping raw PCM audio in a WAV header, opening an app-market page chosen by device
 * brand, and mapping scores to stars and labels. Most methods are independent and keep no state.
 * buildSignedQuery reads MainApp.instance and MainApp.signatureHash, and checkWeChatAvailable
 * shows its toasts on MainApp.instance. Some helpers chain: createQrCode ends in drawWatermark,
 * splitName tests tokens with isNumericString, openAppMarket uses getAppVersionCode and
 * launchMarketIntent, and pcmToWav builds its header with writeChars, writeIntLE and writeShortLE.
 */
package com.nordetor.mjxqyy.utilitis;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class CommonUtils {

    /**
     * Fourteen drawable ids. Callers that pick an animation by index depend on this order, so
     * append new ids rather than inserting them.
     */
    public static final int[] feedAnimationIds = {
            R.drawable.animate_feed,
            R.drawable.animate_god,
            R.drawable.animate_safe,
            R.drawable.animate_knight,
            R.drawable.animate_immortal,
            R.drawable.animate_ker,
            R.drawable.animate_king,
            R.drawable.animate_addoil,
            R.drawable.animate_date,
            R.drawable.animate_dlaugh,
            R.drawable.animate_grin,
            R.drawable.animate_pass,
            R.drawable.animate_roll,
            R.drawable.animate_twist,
    };
    /**
     * Twelve drawable ids, kept separate from the feed set. Index-based lookups depend on this
     * order.
     */
    public static final int[] chatAnimationIds = {
            R.drawable.animate_act,
            R.drawable.animate_boring,
            R.drawable.animate_doubt,
            R.drawable.animate_frighten,
            R.drawable.animate_inn,
            R.drawable.animate_tired,
            R.drawable.animate_why,
            R.drawable.animate_danger,
            R.drawable.animate_drop,
            R.drawable.animate_people,
            R.drawable.animate_terrified,
            R.drawable.animate_worker,
    };
    /**
     * Holds 105 byte offsets, filled by the static block below. LETTER_CLIP_BYTES is a
     * compile-time constant, so it is already set when the block runs even though it is declared
     * after this array.
     */
    public static final int[] emptyIntsA = new int[105];
    /** Size of each letter clip in Letter.data: 4 sets of 26 letters (A..Z), clip k at k * LETTER_CLIP_BYTES. */
    public static final int LETTER_CLIP_BYTES = 2048;
    static {
        // Entry i becomes i * 2048: entry 27 is 55296, and the last entry, 104, is 212992.
        for (int i = 0; i < emptyIntsA.length; i++) {
            emptyIntsA[i] = i * LETTER_CLIP_BYTES;
        }
    }
    /** Backgrounds of the link games (29, the placeholders img_bg_item01..11 in turn). */
    public static final int[] emptyIntsB = new int[]{
            R.drawable.img_bg_item01, R.drawable.img_bg_item02, R.drawable.img_bg_item03, R.drawable.img_bg_item04, R.drawable.img_bg_item05, R.drawable.img_bg_item06,
            R.drawable.img_bg_item07, R.drawable.img_bg_item08, R.drawable.img_bg_item09, R.drawable.img_bg_item10, R.drawable.img_bg_item11, R.drawable.img_bg_item01,
            R.drawable.img_bg_item02, R.drawable.img_bg_item03, R.drawable.img_bg_item04, R.drawable.img_bg_item05, R.drawable.img_bg_item06, R.drawable.img_bg_item07,
            R.drawable.img_bg_item08, R.drawable.img_bg_item09, R.drawable.img_bg_item10, R.drawable.img_bg_item11, R.drawable.img_bg_item01, R.drawable.img_bg_item02,
            R.drawable.img_bg_item03, R.drawable.img_bg_item04, R.drawable.img_bg_item05, R.drawable.img_bg_item06, R.drawable.img_bg_item07
    };

    /**
     * Decodes the whole stream as UTF-8 text and decompresses it first when the encoding header
     * mentions gzip. Every failure is printed and swallowed, leaving the empty result, so callers
     * cannot tell an empty body from an error. The stream is closed on both paths, because
     * readAllBytes closes whatever it reads.
     */
    public static String readStringFromStream(InputStream inputStream, String contentEncoding) {
        String returnStr = "";
        GZIPInputStream gZipInputStream = null;
        // A contains test, so a combined header value such as "gzip, deflate" also selects
        // decompression.
        if (contentEncoding != null && !contentEncoding.equals("") && contentEncoding.contains("gzip")) {
            try {
                // The GZIPInputStream constructor reads and checks the gzip header at once. Data
                // without a valid header throws here and leaves gZipInputStream null, which sends
                // reading down the plain path below.
                gZipInputStream = new GZIPInputStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            // Null means either that no gzip was requested or that the gzip header could not be
            // read.
            if (gZipInputStream == null) {
                byte[] byteArray = readAllBytes(inputStream);
                returnStr = new String(byteArray, StandardCharsets.UTF_8);
            } else {
                byte[] byteArray = readAllBytes(gZipInputStream);
                returnStr = new String(byteArray, StandardCharsets.UTF_8);
                // readAllBytes has already closed this stream; a second close on an
                // InflaterInputStream has no further effect.
                gZipInputStream.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return returnStr;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes the stream.
     * Ownership passes to this method, so callers must not use the stream afterwards. If read
     * throws, the exception propagates and the stream stays open.
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bt = new byte[1024];
        int count;
        while ((count = inputStream.read(bt)) != -1) {
            baos.write(bt, 0, count);
        }
        byte[] result = baos.toByteArray();
        baos.close();
        inputStream.close();
        return result;
    }

    /**
     * Maps a score to 0–5 stars. The 0.001 slack in each threshold means 90.0 and 89.9995 both
     * give 5 stars. For example, 85 gives 4, 72 gives 3, 55 gives 2 and 35 gives 1. Anything at or
     * below 29.999, including negative values and NaN, gives 0 because every comparison fails.
     */
    public static int scoreToStars(double scoreValue) {
        int stars = 0;
        if (scoreValue > 89.999) {
            stars = 5;
        } else if (scoreValue > 79.999) {
            stars = 4;
        } else if (scoreValue > 59.999) {
            stars = 3;
        } else if (scoreValue > 49.999) {
            stars = 2;
        } else if (scoreValue > 29.999) {
            stars = 1;
        }
        return stars;
    }


    /**
     * Deletes depth-first, removing children before the directory itself, because File.delete
     * cannot remove a non-empty directory. Results of delete are ignored, so a file that cannot be
     * removed is skipped silently and can keep the parent in place. A missing path or a plain file
     * is left alone.
     */
    public static void deleteDirectory(File directory) {
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        // 列出目录中的所有文件和目录
        File[] files = directory.listFiles();
        // listFiles returns null on an I/O error or when the directory is unreadable. In that case
        // nothing is deleted, not even the directory.
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete(); // 删除文件
                } else if (file.isDirectory()) {
                    deleteDirectory(file); // 递归删除子目录
                }
            }
            // 删除目录本身
            directory.delete();
        }
    }

    // 生成随机字符串
    public static String randomString(int length) {
        // Each character has an even chance of being a lowercase letter or a decimal digit, so
        // "a7k2" is a possible result for length 4. Zero or negative length gives an empty string.
        StringBuilder randomStringBuilder = new StringBuilder();
        Random randomNumber = new Random();
        for (int i = 0; i < length; i++){
            if (randomNumber.nextInt(2) % 2 == 0) {
                // 产生字母
                int letterValue = randomNumber.nextInt(26) + 97;
                randomStringBuilder = randomStringBuilder.append((char)letterValue);
            } else {
                // 产生数字
                randomStringBuilder = randomStringBuilder.append(randomNumber.nextInt(10));
            }
        }
        return randomStringBuilder.toString();
    }

    /**
     * Encodes to PNG, whose quality argument is ignored because PNG is lossless. The input bitmap
     * is recycled, so callers must not draw or read it after this call.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        bitmap.recycle();
        byte[] compressedImage = byteArrayOutputStream.toByteArray();
        try {
            byteArrayOutputStream.close();
        } catch (Exception exception){
            exception.printStackTrace();
        }
        return compressedImage;
    }

    /**
     * Builds "language#release#model#brand", for example "en#12#SomeModel#SomeBrand".
     */
    public static String getDeviceInfo() {
        String deviceInfoString = Locale.getDefault().getLanguage() + "#" + android.os.Build.VERSION.RELEASE + "#" + android.os.Build.MODEL + "#" + Build.BRAND;
        boolean isHarmonyOS = false;
        // Any Throwable from the reflective lookup, such as a missing class or method, leaves
        // isHarmonyOS false.
        try {
            Class<?> clz = Class.forName("");
            Method method = clz.getMethod("getOsBrand");
            Object invoke = method.invoke(clz);
            if (invoke != null) {
                isHarmonyOS = "harmony".equalsIgnoreCase(invoke.toString());
            }
        } catch (Throwable e) {
            // 无法检测时按非鸿蒙系统处理
        }
        if (isHarmonyOS) {
            // "HarmonyOS" is joined to Build.DISPLAY with no separator between them.
            deviceInfoString += "#" + "HarmonyOS" + Build.DISPLAY;
        }
        return deviceInfoString;
    }

    /**
     * Maps the lowercased Build.BRAND to a tag and starts the store intent for that tag. Each
     * attempt catches its own exception and shows a toast, such as when no activity handles the
     * intent, so the method never throws to the caller.
     */
    public static void openAppMarket(Activity activity) {
        String brand; // 获取手机品牌
        String phone;
        brand = "";
        // Build.BRAND can be null; the empty brand then follows the same route as an unlisted one.
        if (Build.BRAND != null) {
            brand = Build.BRAND.toLowerCase();
        }
        // Matching uses the lowercased brand, so "HONOR" and "honor" match alike. Any brand not
        // named in the chain falls to the final else and gets the empty tag.
        if (brand.equals("") || brand.equals("nova")) {
            phone = "";
        } else if (brand.equals("harmony")) {
            phone = "isHarmony";
        } else if (brand.equals("honor")) {
            phone = "isHonor";
        } else if (brand.equals("") || brand.equals("redmi")) {
            phone = "";
        } else if (brand.equals("oppo")) { // oppo
            phone = "isOppo"; // oppo手机标识
        } else if (brand.equals("vivo")) { // vivo
            phone = "isVivo"; // vivo手机标识
        } else if (brand.equals("")) {
            phone = "";
        } else if (brand.equals("samsung")) { // 三星
            phone = "isSamsung"; // 三星手机标识
        } else if (brand.equals("letv") || brand.equals("lemobile")) { // 乐视
            phone = "isLetv"; // 乐视手机标识
        } else if (brand.equals("smartisan")) { // 锤子
            phone = "isChuizi"; // 锤子手机标识
        } else if (brand.equals("sony")) { // sony
            phone = "isSony";
        } else if (brand.equals("oneplus")) {
            phone = "isOnePlus";
        } else if (brand.equals("realme")) {
            phone = "isRealme";
        } else if (brand.equals("lenovo")) {
            phone = "isLenovo";
        } else if (brand.equals("")) {
            phone = "";
        } else if (brand.equals("")) {
            phone = "";
        } else if (brand.equals("")) {
            phone = "";
        } else if (brand.equals("coolpad")) {
            phone = "isCoolpad";
        } else {
            phone = "";
        }
        // 应用市场跳转
        if (phone.equals("") || phone.equals("isHarmony")) {
            try {
                // 华为应用市场详情页
                Intent intent = new Intent("com.huawei.appmarket.intent.action.AppDetail");
                intent.setPackage("");
                intent.putExtra("APP_PACKAGENAME", "");
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "您的手机没有安装华为应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (phone.equals("isHonor")) {
            try {
                // 荣耀自家应用市场URI Scheme
                Uri honorUri = Uri.parse("honormarket://details?id=com.nordetor.mjxqyy");
                Intent intentHonor = new Intent("android.intent.action.VIEW", honorUri);
                intentHonor.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intentHonor);
            } catch (Exception e) {
                Toast.makeText(activity, "您的手机没有安装荣耀应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else if (phone.equals("isOppo") || phone.equals("isOnePlus") || phone.equals("isRealme")) {
            if (getAppVersionCode(activity,"com.heytap.market") >= 84000){
                Uri oppoMarketUri = Uri.parse("oaps://mk/developer/comment?pkg=com.nordetor.mjxqyy");
                launchMarketIntent(activity, oppoMarketUri, "com.heytap.market");
            }
            if (getAppVersionCode(activity,"com.oppo.market") >= 84000){
                Uri oppoMarketUri = Uri.parse("oaps://mk/developer/comment?pkg=com.nordetor.mjxqyy");
                launchMarketIntent(activity, oppoMarketUri, "com.oppo.market");
            } else {
                try {
                    // OPPO手机，使用安卓商店链接
                    Uri oppoMarketUri1 = Uri.parse("market://details?id=com.nordetor.mjxqyy");
                    Intent intentOppo = new Intent("android.intent.action.VIEW", oppoMarketUri1);
                    intentOppo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intentOppo);
                } catch (Exception e) {
                    Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        } else if (phone.equals("isVivo")) {
            try {
                // The th_name=need_comment query parameter is sent along with the app id.
                Uri uri = Uri.parse("market://details?id=com.nordetor.mjxqyy&th_name=need_comment");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setPackage("");
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "您的手机没有安装Vivo应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else  if (phone.equals("")) {
            try {
                Uri uri = Uri.parse("mimarket://comments?id=com.nordetor.mjxqyy");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setPackage("");
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "您的手机没有安装小米应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            // Reached by the samsung, letv, smartisan, sony, lenovo and coolpad tags. They use the
            // generic market scheme, which any installed store can handle.
            try {// 其他品牌手机
                Uri uri = Uri.parse("market://details?id=com.nordetor.mjxqyy");
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(activity, "您的手机没有安装Android应用市场", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }


    /**
     * Removes everything inside the directory but keeps the directory itself, unlike
     * deleteDirectory. It also ignores delete failures and stops quietly if listFiles returns
     * null.
     */
    public static void clearDirectory(String directoryPath) {
        File directory = new File(directoryPath);
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile()) {
                    file.delete(); // 删除文件
                } else if (file.isDirectory()) {
                    deleteDirectory(file); // 递归删除子目录
                }
            }
        }
    }

    /**
     * Returns the overlap area of two rectangles, assuming each has left <= right and top <=
     * bottom. Example: (0,0,10,10) and (5,5,15,15) overlap 5 by 5, giving 25.
     */
    public static double intersectionArea(Rect rect1, Rect rect2) {
        double x1 = rect1.left;
        double y1 = rect1.top;
        double x2 = rect1.right;
        double y2 = rect1.bottom;

        double x3 = rect2.left;
        double y3 = rect2.top;
        double x4 = rect2.right;
        double y4 = rect2.bottom;

        // 检查矩形是否相交
        if (x1 > x4 || x2 < x3 || y1 > y4 || y2 < y3) {
            return 0;
        }

        // 计算相交区域的宽度和高度
        double intersectionWidth = Math.min(x2, x4) - Math.max(x1, x3);
        double intersectionHeight = Math.min(y2, y4) - Math.max(y1, y3);

        // 计算相交区域的面积
        double intersectionArea = intersectionWidth * intersectionHeight;

        return intersectionArea;
    }

    /**
     * Renders content as a QR bitmap of the requested size, with fgColor for set modules and
     * bgColor elsewhere, then optionally stamps a centered logo. Empty content or a negative size
     * returns null before encoding. A WriterException also yields null, while other runtime
     * exceptions propagate.
     */
    public static Bitmap createQrCode(String content, int desiredWidth, int desiredHeight,
                                      String margin, int fgColor,int bgColor, Bitmap logoBitmap) {
        if (TextUtils.isEmpty(content)) { // 判断字符串是否为空
            return null;
        }
        if (desiredWidth < 0 || desiredHeight < 0) { // 宽和高都不能为负
            return null;
        }
        BitMatrix bitMatrix;
        try {
            Hashtable hst = new Hashtable();
            // The literal is never empty, so the UTF-8 character set hint is always added.
            if (!TextUtils.isEmpty("UTF-8")) {
                hst.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            }
            if (!TextUtils.isEmpty("")) {
                hst.put(EncodeHintType.ERROR_CORRECTION, "");
            }
            // A null or empty margin leaves the hint unset, so the writer's default quiet zone
            // applies.
            if (!TextUtils.isEmpty(margin)) {
                hst.put(EncodeHintType.MARGIN, margin);
            }
            bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, desiredWidth, desiredHeight, hst);
            int[] pixels = new int[desiredWidth * desiredHeight];
            for (int y = 0; y < desiredHeight; y++) {
                for (int x = 0; x < desiredWidth; x++) {
                    // Pixels are stored row-major: with a width of 200, module (3, 2) goes to
                    // index 2 * 200 + 3 = 403.
                    if (bitMatrix.get(x, y)) {
                        pixels[y * desiredWidth + x] = fgColor; // 设置二维码前景色
                    } else {
                        pixels[y * desiredWidth + x] = bgColor; // 设置二维码背景色
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, desiredWidth, 0, 0, desiredWidth, desiredHeight);
            // drawWatermark returns a new bitmap and leaves the plain QR bitmap unchanged.
            if (logoBitmap != null) {
                return drawWatermark(bitmap, logoBitmap);
            } else {
                return bitmap;
            }
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Signs request parameters. The map is sorted by key through a TreeMap, so keys must be
     * mutually comparable Strings, and the cast requires String values. A null value throws at the
     * equals test. The "signal" key and empty values are skipped. Each kept pair ends with '&', so
     * {b=2, a=1} gives "a=1&b=2&". The app's signing certificate is digested to lowercase hex and
     * appended as appsignature=<hex>. The whole string is HMAC-SHA1'd with MainApp.signatureHash
     * as the key.
     */
    public static String buildSignedQuery(HashMap mapParams, int urlEncode) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        TreeMap<?, ?> treeMap = new TreeMap<>(mapParams);
        StringBuilder queryBuilder = new StringBuilder();
        for (Map.Entry<?, ?> entry : treeMap.entrySet()) {
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            if (!key.equals("signal") && !value.equals("")) {
                queryBuilder.append(key);
                queryBuilder.append("=");
                queryBuilder.append(value);
                queryBuilder.append("&");
            }
        }
        String paramsString = queryBuilder.toString();
        Signature[] signatures;
        Context context = MainApp.instance.getApplicationContext();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("",
                    PackageManager.GET_SIGNATURES);
            // A null PackageInfo leaves signatures null, which makes the digest block below fail.
            signatures = (packageInfo != null) ? packageInfo.signatures : null;
        } catch (PackageManager.NameNotFoundException e) {
            signatures = null;
        }
        String sign = "";
        try {
            String algorithm = "";
            MessageDigest md = MessageDigest.getInstance(algorithm);
            // Any failure in this block, such as a null signatures array or an unavailable
            // algorithm, is swallowed, and sign keeps its initial value for the signed string.
            md.update(signatures[0].toByteArray());
            byte[] digest = md.digest();
            if (digest != null) {
                StringBuilder hexBuilder = new StringBuilder(digest.length * 2);
                for (int b : digest) {
                    // Iterating bytes as int sign-extends them, so the mask maps -1 to 255, giving
                    // "ff". A value of 10 gives "a", which is padded to "0a" below so that every
                    // byte takes two hex digits.
                    b = b & 0xFF;
                    String hexString = Integer.toString(b, 16);
                    if (hexString.length() == 1) {
                        hexString = '0' + hexString;
                    }
                    hexBuilder.append(hexString);
                }
                sign = hexBuilder.toString();
            } else {
                sign = null;
            }
        } catch (Exception exception) {
        }
        // With the example above, the signed string becomes "a=1&b=2&appsignature=<hex>".
        String signedString = paramsString + "appsignature=" + sign;
        String signalValue = hmacSha1(signedString, urlEncode, MainApp.signatureHash);
        // Mode 1 returns a query string ready to append to a URL. In that mode hmacSha1 has
        // already URL-encoded the signature. Any other mode returns only the Base64 signature.
        if (urlEncode == 1) {
            return "?" + paramsString + "&signal=" + signalValue;
        } else {
            return signalValue;
        }
    }

    /**
     * Returns the installed version code of packageName, or -1 when the package is not found. On
     * Android P and later it uses getLongVersionCode, which also carries the major version in its
     * upper 32 bits.
     */
    public static long getAppVersionCode(Activity context, String packageName) {
        long versionCode = -1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if (packageInfo != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = -1;
        }
        return versionCode;
    }

    /**
     * Returns bare names, not paths, of the entries in path, including subdirectories, in the
     * unspecified order of listFiles. A missing folder is created and an empty list is returned. A
     * path that is a plain file also yields an empty list, because listFiles returns null for it.
     */
    public static ArrayList listFileNames(String path) {
        File folder = new File(path);
        ArrayList fileNames = new ArrayList<String>();
        if (!folder.exists()) {
            folder.mkdirs();
            return fileNames;
        }
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                fileNames.add(file.getName());
            }
        }
        return fileNames;
    }


    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each char becomes one byte.
     * This only suits ASCII tags such as "RIFF".
     */
    public static void writeChars(ByteArrayOutputStream baos, char[] chars) {
        for (char a : chars) {
            baos.write(a);
        }
    }

    /**
     * Writes the int least-significant byte first, as the WAV format needs. Each shift pair
     * isolates one byte, and the byte cast drops the sign-extended bits. Example: 16000 is 0x3E80,
     * which is written as 80 3E 00 00.
     */
    public static void writeIntLE(ByteArrayOutputStream baos, int value) throws IOException {
        byte[] writeBuffer = new byte[4];

        writeBuffer[3] = (byte)(value >> 24);
        writeBuffer[2] = (byte)((value<<8)>>24);
        writeBuffer[1] = (byte)((value<<16)>>24);
        writeBuffer[0] = (byte)((value<<24)>>24);
        baos.write(writeBuffer);
    }

    /**
     * Writes the low 16 bits little-endian: 16 becomes 10 00. Higher bits are dropped.
     */
    public static void writeShortLE(ByteArrayOutputStream baos, int value) throws IOException {
        byte[] writeBuffer = new byte[2];

        writeBuffer[1] = (byte)((value<<16)>>24);
        writeBuffer[0] = (byte)((value<<24)>>24);
        baos.write(writeBuffer);
    }

    /**
     * Wraps a raw PCM file in a 44-byte WAV header, assuming 16-bit mono samples at 16000 Hz. It
     * writes the header and then the samples to newFilePath, and deletes the source PCM file only
     * after both streams are closed. Every failure returns silently or is logged; the caller gets
     * no result.
     */
    public static void pcmToWav(String filePath, String newFilePath) {
        File pcmFile = new File(filePath);
        if (!pcmFile.exists()) {
            return;
        }

        int samplesize = 16; // 采样位数
        int blockAlign = 2; // 每个采样帧的字节数
        int samplerate = 16000; // 采样率
        try {
            // Sizes are held as int to match the 32-bit size fields in the header. One second of
            // audio is 32000 bytes, which makes totalSize 32036.
            int pcmLength = (int)pcmFile.length();
            int totalSize = pcmLength + 36; //数据大小
            // 2 bytes per frame * 16000 frames per second = 32000 bytes per second.
            int byteRate = blockAlign * samplerate;
            //先将wav音频头写入字节数组中
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The RIFF size excludes the 8 bytes of "RIFF" and the size field itself, hence
            // pcmLength + 36.
            writeChars(baos, new char[] {'R', 'I', 'F', 'F'});
            writeIntLE(baos, totalSize);
            writeChars(baos, new char[] {'W', 'A', 'V', 'E'});

            writeChars(baos, new char[] {'f', 'm', 't', ' '});
            writeIntLE(baos, 16);//fmt块大小
            // Audio format 1, which is uncompressed PCM in the WAV standard.
            writeShortLE(baos, 1);;
            // Channel count 1, which is mono and matches blockAlign 2 for 16-bit samples.
            writeShortLE(baos, 1);;
            writeIntLE(baos, samplerate);//采样率
            writeIntLE(baos, byteRate);
            writeShortLE(baos, blockAlign);
            writeShortLE(baos, samplesize);//每个样本的数据位数
            writeChars(baos, new char[] {'d', 'a', 't', 'a'});
            writeIntLE(baos, pcmLength);

            baos.flush();
            byte[] wav = baos.toByteArray();
            baos.close();
            //校验wav头
            if (wav.length != 44) {
                return;
            }

            //删除已存在的wav文件
            File newFile = new File(newFilePath);
            if (newFile.exists()) {
                // If an old output cannot be deleted, the method stops before writing anything.
                if (!newFile.delete()) {
                    return;
                };
            }
            byte[] buffer = new byte[1024 * 4];
            // The header is written first so that the copied samples follow it directly.
            OutputStream fos = new BufferedOutputStream(new FileOutputStream(newFilePath));
            fos.write(wav, 0,wav.length);

            // BufferedInputStream读出来的流
            InputStream is = new BufferedInputStream(new FileInputStream(pcmFile));
            int count;
            while((count = is.read(buffer)) != -1){
                fos.write(buffer, 0, count);
            }

            // close() 方法调用了 flush() 所以不用手动 flush()
            is.close();
            fos.close();

            // The source is removed only after a full copy. If deletion fails, the method returns
            // without logging success.
            if (!pcmFile.delete()) {
                return;
            }
            // hh is the 12-hour clock, and the pattern has no AM/PM marker.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.getDefault());
            Date curDate =  new Date(System.currentTimeMillis());
            String str = formatter.format(curDate);
            Log.i("PcmToWav", "makePCMFileToWAVFile  success!" + str);
        } catch(IOException e) {
            String message = e.getMessage();
            if (message != null) {
                Log.e("PcmToWav", message);
            } else {
                Log.e("PcmToWav", "NULL MESSAGE");
            }
            return;
        }

    }

    /**
     * Picks a praise word by score band: 5-point bands from 65 to 90, then narrower ones near the
     * top. For example, 72 gives "Good!", 92 gives "Magnificent!" and 99.2 gives "Perfect!".
     */
    public static String getScoreComment(double scorevalue) {
        if (scorevalue < 60.0){
            return "";
        }else if (scorevalue < 65.0){
            return "";
        }else if (scorevalue < 70.0){
            return "Nice!";
        }else if (scorevalue < 75.0){
            return "Good!";
        }else if (scorevalue < 80.0){
            return "Great!";
        }else if (scorevalue < 85.0){
            return "Wonderful!";
        }else if (scorevalue < 90.0){
            return "Excellent!";
        }else if (scorevalue < 94.0){
            return "Magnificent!";
        }else if (scorevalue < 97.0){
            return "Awesome!";
        }else if (scorevalue < 99.0){
            return "Amazing!";
        }else if (scorevalue < 99.5){
            return "Perfect!";
        }else if (scorevalue >= 99.5){
            return "Incredible!";
        }
        // Reached only by NaN, for which every comparison above is false.
        return "";
    }

    /**
     * Checks in order that WeChat is installed and that its supported API level meets the fixed
     * minimum. On the first failed check it shows a long toast through the application instance
     * and returns false.
     */
    public static boolean checkWeChatAvailable(IWXAPI api) {
        // 检查是否安装微信应用
        if (!api.isWXAppInstalled()) {
            Toast.makeText(MainApp.instance, "未检测到微信，请先下载安装微信。", Toast.LENGTH_LONG).show();
            return false;
        }

        // 检查微信版本是否支持API
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion < 570425345) {
            Toast.makeText(MainApp.instance, "您的微信版本过低，不支持微信扫码登录，请安装或升级微信版本。", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Must run after layout. Before that, getWidth() is 0, the available width is not positive,
     * and the text shrinks to the floor.
     */
    public static void autoSizeButtonText(Button button) {

        // 获取按钮初始文本大小
        float buttonTextSize = button.getTextSize();

        // 计算按钮内容的最大可用宽度
        float availableWidth = button.getWidth() - button.getPaddingLeft() - button.getPaddingRight();

        // Each pass applies a size, then measures. Starting at 40 px with text that fits at 30 px,
        // the passes try 40, 38, 36, 34, 32 and then 30. Because the size is applied at the top of
        // each pass, the last size left on the button is the smallest value above 2 that was
        // tried. Starting at 5 px, that is 3 px.
        do {
            // 设置按钮文本大小为当前大小
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

            // 检查文本是否适合按钮的可用宽度
            if (button.getPaint().measureText(button.getText().toString()) <= availableWidth) {
                break; // 文本大小适宜，结束调整
            }

            // 缩小文本大小
            buttonTextSize -= 2; // 每次减小2像素，可以拟合文本
        } while (buttonTextSize > 2); // 设置最小文本大小
    }
    /**
     * Computes HMAC-SHA1 of value, keyed by the UTF-8 bytes of signatureHash. The 20-byte result
     * becomes 28 Base64 characters. Android's Base64.DEFAULT adds line breaks, so they are
     * stripped. Mode 1 also URL-encodes the result, turning '+', '/' and '=' into %2B, %2F and
     * %3D.
     */
    public static String hmacSha1(String value, int urlEncode, String signatureHash) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        String type = "HmacSHA1";
        Charset charset = StandardCharsets.UTF_8;
            SecretKeySpec secret = new SecretKeySpec(signatureHash.getBytes(charset), type);
            Mac mac = Mac.getInstance(type);
            mac.init(secret);
            byte[] bytes = mac.doFinal(value.getBytes(charset));
        if (urlEncode == 1) {
            return URLEncoder.encode(Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("[\r\n]", ""), "UTF-8");
        } else {
            return Base64.encodeToString(bytes, Base64.DEFAULT).replaceAll("[\r\n]", "");
        }
    }

    /**
     * Returns a new bitmap with the source copied in and the watermark centered over it. The
     * watermark is stretched to 20% of the source's width and height, so its aspect ratio can
     * change. A null watermark returns the source itself rather than a copy.
     */
    public static Bitmap drawWatermark(Bitmap sourceBitmap, Bitmap watermarkBitmap) {

        if (sourceBitmap == null) {
            return null;
        }
        if (watermarkBitmap == null) {
            return sourceBitmap;
        }

        float rate = 0.2f;  // 水印占图片大小比例
        int sourceWidth  = sourceBitmap.getWidth();
        int sourceHeight = sourceBitmap.getHeight();
        int markWidth    = watermarkBitmap.getWidth();
        int markHeight   = watermarkBitmap.getHeight();
        Bitmap targetBitmap = Bitmap.createBitmap(sourceWidth, sourceHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        // Scaling about the center keeps the centered mark centered. Example: a 500x500 source and
        // a 100x50 mark give scales 1 and 2. The mark is drawn at (200, 225) and ends up covering
        // 200..300 on both axes, a 100x100 square.
        canvas.scale(sourceWidth*rate/markWidth, sourceHeight*rate/markHeight, sourceWidth/2.0f, sourceHeight/2.0f);
        canvas.drawBitmap(watermarkBitmap, sourceWidth/2 - markWidth/2, sourceHeight/2- markHeight/2, null);
        return targetBitmap;
    }

    /**
     * Treats a token as number-like when it is one of the listed roman numerals or number words
     * (compared ignoring case for the words), a single uppercase letter, or only digits once '-',
     * ',', '(' and ')' are removed. For example, "12-3" gives true and "3a" gives false.
     * Character.isDigit also accepts non-ASCII digits. A null argument throws.
     */
    public static boolean isNumericString(String str) {
        if (str.equals("") || str.equals("II") || str.equals("III") || str.equals("") || str.equals("") || str.equals("") ||
                str.equals("") || str.equals("") || str.equals("") || str.equals("") || str.equals("") || str.equals("") ||
                str.equalsIgnoreCase("one") || str.equalsIgnoreCase("two") || str.equalsIgnoreCase("three") || str.equalsIgnoreCase("four") || str.equalsIgnoreCase("five") ||
                str.equalsIgnoreCase("") || str.equalsIgnoreCase("seven") || str.equalsIgnoreCase("eight") || str.equalsIgnoreCase("night") || str.equalsIgnoreCase("")){
            return true;
        }
        // Character.isUpperCase also accepts uppercase letters outside A–Z.
        if (str.length() == 1 && Character.isUpperCase(str.charAt(0))) { // This is A B C D
            return true;
        }
        str = str.replace("-", "").replace(",","").replace("(","").replace(")","");
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Draws the source faded to alpha 90 of 255, then draws the watermark fully opaque, stretched
     * to half the source's width and height and centered. Only sourceBitmap is null-checked, so a
     * watermark must be supplied. Example: a 400x400 source and a 100x100 mark give scale 2, and
     * the mark covers 100..300 on both axes.
     */
    public static Bitmap drawTranslucentWatermark(Bitmap sourceBitmap, Bitmap waterBitmap) {
        if (sourceBitmap == null) {
            return null;
        }
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        int waterWidth = waterBitmap.getWidth();
        int waterHeight = waterBitmap.getHeight();

        Bitmap test = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(test);
        Paint paint = new Paint();
        int transA = 90;
        paint.setAlpha(transA);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        int transB= 255;
        paint.setAlpha(transB);
        float waterMarkScale = 0.5f;
        canvas.scale(width*waterMarkScale/waterWidth, height*waterMarkScale/waterHeight, width/2.0f, height/2.0f);
        canvas.drawBitmap(waterBitmap, (width-waterWidth)/2.0f, (height-waterHeight)/2.0f, paint);
        canvas.save();
        canvas.restore();
        return test;
    }
    /**
     * Renders a drawable resource into a new width x height bitmap. Bitmap.createBitmap requires
     * both sizes to be positive. With roundedCorner set, a white rounded rectangle with radii of
     * 30% of each side is painted first; a 100x100 bitmap gets 30 px corners. It shows only where
     * the drawable is transparent. Without a drawable, the bitmap stays fully transparent.
     */
    public static Bitmap createDrawableBitmap(Context context, int drawableId, int width, int height, boolean roundedCorner) {
        Drawable drawable = context.getDrawable(drawableId);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int drawableWidth = (width >= 0) ? width : canvas.getWidth();
        int drawableHeight = (height >= 0) ? height : canvas.getHeight();
        if (drawable != null) {
            if (roundedCorner){
                Paint roundPaint = new Paint();
                roundPaint.setAntiAlias(true);
                roundPaint.setDither(true);
                roundPaint.setColor(Color.WHITE);
                canvas.drawRoundRect(0, 0, drawableWidth, drawableHeight, drawableWidth * 0.3f, drawableHeight * 0.3f, roundPaint);
            }
            drawable.setBounds(0, 0, drawableWidth, drawableHeight);
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Sends the URI to one named market package as an explicit intent. If that package cannot
     * handle it, startActivity throws, and the catch shows a toast instead.
     */
    public static void launchMarketIntent(Activity activity, Uri uri, String packageName) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setPackage(packageName);
            intent.setData(uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "您的手机没有安装Oppo应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Splits a title at its first number-like word in positions 1 to 3. The result is [words
     * before, number word, remaining words], or two elements when the number word is last. If no
     * split applies, it is one element holding the unchanged input. Example: "Unit 3 Lesson One"
     * gives ["Unit", "3", "Lesson One"], and "Book Two" gives ["Book", "Two"].
     */
    public static ArrayList splitName(String nameString) {
        // Two passes of replacing double spaces collapse runs of up to four spaces into one, so "a
        // b" still splits into two words.
        String normalizedName = nameString.replace("  ", " ");
        normalizedName = normalizedName.replace("  ", " ");
        ArrayList<String> nameArray = new ArrayList<String>();
        String[] components = normalizedName.split(" ");
        // Input with no spaces gives a single component and is returned as is.
        if (components.length <= 1) {
            nameArray.add(nameString);
            return nameArray;
        } else if (components.length == 2) {
            if (isNumericString(components[1])) {
                nameArray.add(components[0]);
                nameArray.add(components[1]);
            } else {
                nameArray.add(nameString);
            }
            return nameArray;
        } else if (isNumericString(components[1])) {
            nameArray.add(components[0]);
            nameArray.add(components[1]);
            StringBuilder builder = new StringBuilder();
            for (int i = 2;  i < components.length; i++) {
                builder.append(components[i]);
                builder.append(" ");
            }
            nameArray.add(builder.toString().trim());
            return nameArray;
        } else if (components.length == 3) {
            if (isNumericString(components[2])) {
                nameArray.add(components[0] + " " + components[1]);
                nameArray.add(components[2]);
            } else {
                nameArray.add(nameString);
            }
            return nameArray;
        } else if (isNumericString(components[2])) {
            nameArray.add(components[0] + " " + components[1]);
            nameArray.add(components[2]);
            StringBuilder builder = new StringBuilder();
            for (int i = 3;  i < components.length; i++) {
                builder.append(components[i]);
                builder.append(" ");
            }
            nameArray.add(builder.toString().trim());
            return nameArray;
        } else if (components.length == 4) {
            if (isNumericString(components[3])) {
                nameArray.add(components[0] + " " + components[1] + " " + components[2]);
                nameArray.add(components[3]);
            } else {
                nameArray.add(nameString);
            }
            return nameArray;
        } else if (isNumericString(components[3])) {
            nameArray.add(components[0] + " " + components[1] + " " + components[2]);
            nameArray.add(components[3]);
            StringBuilder builder = new StringBuilder();
            for (int i = 4;  i < components.length; i++) {
                builder.append(components[i]);
                builder.append(" ");
            }
            nameArray.add(builder.toString().trim());
        } else {
            // Five or more words with no number-like word in positions 1 to 3 are returned whole.
            nameArray.add(nameString);
        }

        return nameArray;
    }

    /**
     * Shows a one-button dialog. A null listener on the positive button still dismisses the dialog
     * when tapped. The context must be able to host a window, such as an Activity.
     */
    public static void showMessageDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("");
        builder.setMessage(message);
        builder.setPositiveButton("", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the value under "SHOULD_GO_ADVERT" in private preferences. commit() writes
     * synchronously on the calling thread, and its success flag is ignored.
     */
    public static void saveShouldShowAdvert(Context context,int value) {
        SharedPreferences settings = context.getSharedPreferences("", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("SHOULD_GO_ADVERT",value);
        editor.commit();
    }

    /**
     * Adding 0.5 before truncation rounds non-negative results to the nearest pixel: 11 dp at
     * density 1.5 is 16.5, which becomes 17.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }
}
