/*
 * Static helpers for device and app details, manifest metadata, hashing, image generation and a
 * connectivity check. The getters read Build, PackageManager, /proc/cpuinfo or the settings store,
 * and where a lookup can fail they fall back to a default or null. drawTextToBitmap renders an
 * account and password onto a bundled image and saveBitmap writes it to DCIM, while ImgTask runs
 * that pair off the main thread and reports the saved path to a listener. ping shells out to the
 * system ping command and blocks until it exits.
 */
package com.ralvenor.huanling.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.ralvenor.huanling.application.MyApplication;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class SystemUtil {
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        // Strips every space, so a model reported as "AB 12" becomes "AB12".
        return Build.MODEL.replaceAll(" ", "");
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * Needs MyApplication's context to be set; any failure is logged and 0 returned.
     */
    public static int getAppVersionCode() {
        int versionCode = 0;
        try {
            Context context = MyApplication.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
            Log.e("LYG-VersionInfo", "Exception", e);
        }
        return versionCode;
    }

    public static String getAppVersionName() {
        // Fallback kept only when the lookup throws; a package with no version name yields null.
        String appVersionName = "1.0.0";
        try {
            Context context = MyApplication.getAppContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            appVersionName = packageInfo.versionName;
        } catch (Exception e) {
            Log.e("LYG-VersionInfo", "Exception", e);
        }
        return appVersionName;
    }

    /**
     * Returns the text after the first colon of the first line containing "Hardware", untrimmed:
     * "Hardware : abc" gives " abc" and "Hardware:a:b" gives "a". No such line, nothing after the
     * colon, or a read error give null.
     */
    public static String getCpuName() {
        String line = "";
        String[] fields;
        try (FileReader fr = new FileReader("/proc/cpuinfo");
             BufferedReader reader = new BufferedReader(fr)) {
            while ((line = reader.readLine()) != null) {
                if (line.contains("Hardware")) {
                    fields = line.split(":");
                    if (fields.length == 1) {
                        return null;
                    }
                    return fields[1];
                }
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }


    public static String getAndroidId(Context context) {
        String id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
        // Maps a null or empty setting to an empty string, so callers never get null.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset, 32
     * characters long; if MD5 is unavailable it returns the current time in milliseconds instead.
     */
    public static String toMD5(String string) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return String.valueOf(System.currentTimeMillis());
        }
        byte[] bytes = messageDigest.digest(string.getBytes());
        StringBuffer stringBuffer = new StringBuffer();
        // 字节数组转换为 十六进制 数
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255, e.g. -1 becomes ff instead of
            // ffffffff.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            // Pads single digits so each byte is two characters: 0x0a becomes "0a", not "a".
            if (hex.length() < 2) {
                stringBuffer.append(0);
            }
            stringBuffer.append(hex);
        }
        return stringBuffer.toString();
    }


    /**
     * Reads a value from the application's manifest metadata as text; String.valueOf turns a
     * missing key into the string "null", and the empty default is returned only when the package
     * lookup throws.
     */
    public static String getId(Context context, String key) {
        String id = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = String.valueOf(applicationInfo.metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Same lookup as getId with the key fixed to CPS_ID.
     */
    public static String getCpsId(Context context) {
        String id = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = String.valueOf(applicationInfo.metaData.get("CPS_ID"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Same lookup as getId with the key fixed to GAME_URL.
     */
    public static String getGameUrl(Context context) {
        String id = "";
        try {
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            id = String.valueOf(applicationInfo.metaData.get("GAME_URL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return id;
    }

    /**
     * Draws acc and pwd in black onto a copy of the bundled image and returns the saved file's
     * path, or null if saving failed. Positions and text size are in dp scaled by density: at
     * density 2 the text is 40 px, acc sits at (240, 320) and pwd 160 px lower at (240, 480).
     */
    public static String drawTextToBitmap(Context context, int gResId, String acc, String pwd) {
        Resources resources = context.getResources();
        float scale = resources.getDisplayMetrics().density;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

        Bitmap.Config bitmapConfig = bitmap.getConfig();
        // set default bitmap config if none
        if (bitmapConfig == null) {
            bitmapConfig = Bitmap.Config.ARGB_8888;
        }
        // resource bitmaps are imutable,
        // so we need to convert it to mutable one
        bitmap = bitmap.copy(bitmapConfig, true);

        Canvas canvas = new Canvas(bitmap);
        // new antialised Paint
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // text color - black
        paint.setColor(Color.BLACK);
        // text size in pixels
        paint.setTextSize((int) (20 * scale));
        paint.setDither(true); //获取跟清晰的图像采样
        paint.setFilterBitmap(true);//过滤一些


        Rect bounds = new Rect();
        int x = 120;
        int y = 160;

        paint.getTextBounds(acc, 0, acc.length(), bounds);

        canvas.drawText(acc, x * scale, y * scale, paint);
        paint.getTextBounds(pwd, 0, pwd.length(), bounds);
        canvas.drawText(pwd, x * scale, (y + 80) * scale, paint);
        return saveBitmap(bitmap);
    }

    /**
     * Writes the bitmap as PNG into the public DCIM directory under a name made of the current
     * milliseconds followed by a random 0..999, e.g. millis 1234 and draw 56 give 123456.png.
     * Returns that path, or null if creating or writing the file throws.
     */
    public static String saveBitmap(Bitmap bm) {
        Random random = new Random();
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
        builder.append(File.separator);
        builder.append(System.currentTimeMillis());
        builder.append(random.nextInt(1000));
        builder.append(".png");
        File myCaptureFile = new File(builder.toString());
        try {
            myCaptureFile.createNewFile();
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            myCaptureFile = null;
        }
        return myCaptureFile == null ? null : builder.toString();


    }

    /**
     * Callback for ImgTask; receives the saved path, which is null when saving failed.
     */
    public interface IImgSaveLisener {
        void savePath(String path);
    }

    /**
     * Runs drawTextToBitmap on a background thread and hands the resulting path to the listener on
     * the main thread; setListener must be called before the task finishes or the result is
     * dropped.
     */
    public static class ImgTask extends AsyncTask<Integer, String, String> {
        private String acc;
        private String pwd;
        private Context context;
        private int gResId;
        private IImgSaveLisener lisener;

        public void setListener(IImgSaveLisener lisener) {
            this.lisener = lisener;
        }

        public ImgTask(Context context, int gResId, String acc, String pwd) {
            this.context = context;
            this.gResId = gResId;
            this.acc = acc;
            this.pwd = pwd;
        }


        @Override
        protected String doInBackground(Integer... integers) {
            return SystemUtil.drawTextToBitmap(context, gResId, acc, pwd);
        }

        @Override
        protected void onPostExecute(String s) {
            if (lisener != null) {
                lisener.savePath(s);
            }
        }
    }

    /**
     * Runs the system ping command, sending three packets to a fixed host, and blocks the calling
     * thread until it exits, so a caller on the main thread stalls. Exit status 0 returns true;
     * any other status, an IOException or an interruption returns false, with the outcome only
     * logged.
     */
    public static final boolean ping() {

        String result = null;

        try {

            /**
             *  执行ping指令:
             */
            String host = "www.baidu.com";
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + host);

            /**
             *  获取ping的结果:
             */
            int status = p.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }

        } catch (IOException e) {
            result = "IOException";
        } catch (InterruptedException e) {
            result = "InterruptedException";
        } finally {
            Log.d("----result---", "result = " + result);

        }
        return false;
    }
}
