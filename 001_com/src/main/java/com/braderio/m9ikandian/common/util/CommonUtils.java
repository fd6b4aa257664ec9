/*
 * Static helpers with no state shared between calls. They create directories on external storage,
 * resolve a file or content Uri to a path, and scale images down on decode before writing them as
 * JPEG files or bytes. They also append identity query parameters to URLs and answer small device
 * queries: the foreground task, the Wi-Fi address, the clipboard, app metadata and the CPU count.
 * Each image helper goes through decodeSampledBitmap, which reads the size first and then decodes
 * with the factor from calculateInSampleSize.
 */
package com.braderio.m9ikandian.common.util;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.entity.PhoneInfo;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String LOG_TAG = CommonUtils.class.getSimpleName();

    private static final String uploadCachePath =
        Environment.getExternalStorageDirectory().getPath() + StoragePaths.getInstance().appDataRoot
            + "/uploadCache/";

    public static void createExternalDir(String dirName) {
        StringBuilder dir = new StringBuilder();

        // Paths are rooted at the primary external storage, so a dirName of a/b becomes
        // <storage>/a/b; mkdirs creates every missing parent, and its result is not checked.
        dir.append(Environment.getExternalStorageDirectory().getPath()).append("/").append(dirName);

        File f = new File(dir.toString());

        if (!f.exists()) {
            f.mkdirs();
        }
    }

    public static void ensureDirExists(File dir) {
        if (!dir.exists()) dir.mkdirs();
    }

    public static Bitmap loadBitmapFromUri(Context context, Uri uri) {
        Bitmap bitmap = null;
        try {
            // On an IOException the error is logged and null is returned.
            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String getPathFromUri(Context context, Uri uri) {
        String path = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            // A Uri without a scheme is treated like a plain file path. Content Uris are resolved
            // through the media DATA column; any other scheme, a missing row or a missing column
            // leaves the result null.
            if (scheme == null) path = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
                path = uri.getPath();
            } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                Cursor cursor = context.getContentResolver().query(
                    uri,
                    new String[] { MediaStore.Images.ImageColumns.DATA },
                    null,
                    null,
                    null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (index > -1) {
                            path = cursor.getString(index);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return path;
    }

    /**
     * 压缩图像分辨率并保存 可用在传递的过程中 减少占用的空间
     */
    public static String saveCompressedImage(Context context, String path, int newWidth,
                                             int newHeight, int index) {
        File f;
        Bitmap compressBitmap;
        BufferedOutputStream bos = null;
        // 目标位图
        compressBitmap = decodeSampledBitmap(path, newWidth, newHeight);
        if (compressBitmap == null) {
            return path;
        }
        // The timestamp has second precision, so index keeps images saved in the same second
        // apart; with index 2 the name ends in _2.jpg.
        String savePath =
            StoragePaths.getCacheDirPath(context) + "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_").format(new Date()) + index
                + ".jpg";
        f = new File(savePath);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            // path switches to the new file only after compress returns, so a failure to open the
            // file leaves the original path as the result.
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            Log.e("savePath", savePath);
            path = savePath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    /**
     * 仅仅压缩生成bytes
     */
    public static byte[] loadScaledJpegBytes(String path, int newWidth, int newHeight) {
        Bitmap compressBitmap;
        compressBitmap = decodeSampledBitmap(path, newWidth, newHeight);
        if (compressBitmap == null) {
            // An empty array marks a failed decode; decodeBytes turns it back into null without
            // calling the decoder.
            return new byte[0];
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] bytes = stream.toByteArray();
        return stream.toByteArray();
    }

    public static Bitmap decodeBytes(byte[] bytes) {
        Bitmap bt = null;
        if (bytes.length != 0) {
            bt = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        }
        return bt;
    }

    /**
     * 压缩并保存到默认目录下
     */
    public static String saveScaledToDownload(String path, int newWidth, int newHeight) {
        Bitmap compressBitmap;
        BufferedOutputStream bos = null;
        compressBitmap = decodeSampledBitmap(path, newWidth, newHeight);
        if (compressBitmap == null) {
            return path;
        }
        String savePath =
            Environment.getExternalStorageDirectory().getPath() + "/9itv/download/IMG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File f = new File(savePath);
        try {
            bos = new BufferedOutputStream(new FileOutputStream(f));
            compressBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            path = savePath;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return path;
    }

    private static Bitmap decodeSampledBitmap(String path, int newWidth, int newHeight) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass fills only outWidth and outHeight without allocating pixels, so the
        // sample factor can be chosen before the real, smaller decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, newWidth, newHeight);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                             int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // The factor is the larger rounded ratio. A 4000x3000 image asked for at 1000x1000 gives
        // ratios 4.0 and 3.0, so inSampleSize is 4; an image already within both limits keeps 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final float widthScale = 1.0f * width / reqWidth;
            final float heightScale = 1.0f * height / reqHeight;
            inSampleSize = Math.max(Math.round(widthScale), Math.round(heightScale));
        }
        return inSampleSize;
    }

    public static String appendUserParams(String url) {

        if (url == null) {
            return null;
        }

        if (!url.contains("&uniqueIdentifier=") && !url.contains("?uniqueIdentifier=")) {
            if (url.contains("?")) {
                url += "&uniqueIdentifier=" + PhoneInfo.getDeviceId();
            } else {
                url += "?uniqueIdentifier=" + PhoneInfo.getDeviceId();
            }
        }

        if (!url.contains("&userToken=") && !url.contains("?userToken=")) {
            url += "&userToken=" + AppPrefs.getToken(M9iApp.getInstance());
        }

        if (!url.contains("&firstN=")) {
            url += "&firstN=" + PhoneInfo.mChannelType + "&secondNum=" + PhoneInfo.mChannelNum;
        }

        if (!url.contains("&isKangShang=")) {
            url += "&isKangShang=1";
        }
        return url;
    }

    public static boolean isOtherAppOnTop(Context context) {
        ActivityManager manager;
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first running task is requested. Another app counts as on top when that task's
        // top activity has a different package; an empty list counts as this app.
        List<ActivityManager.RunningTaskInfo> infoList = manager.getRunningTasks(1);
        if (!infoList.isEmpty()) {
            ActivityManager.RunningTaskInfo info = infoList.get(0);
            ComponentName componentName = info.topActivity;
            Log.e("LockScreenActivity", componentName.getClassName());
            String pkName = componentName.getPackageName();
            if (!pkName.equals(context.getPackageName())) return true;
        }
        return false;
    }

    public static String getDeviceIdFromTelephony(Context context) {
        TelephonyManager mTm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return mTm.getDeviceId();
    }

    public static String getLocalIpAddress(Context context) {
        String ipStr = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiInfo.getIpAddress();
            // Any exception is logged and gives null; when Wi-Fi has no address, the int is 0 and
            // the text is 0.0.0.0.
            ipStr = int2ip(ipAddress);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ipStr;
    }

    public static String int2ip(int ipInt) {
        StringBuilder sb = new StringBuilder();
        // The int holds the first octet in its lowest byte, so bytes are read from low to high and
        // masked with 0xFF to drop sign extension; 0x0101A8C0 gives 192.168.1.1.
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    public static void copyToClipboard(Context ctx, String text) {
        ClipboardManager clipboard = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);

        // The clip replaces whatever is on the clipboard; the label only describes it.
        ClipData clip = ClipData.newPlainText("text", text);
        clipboard.setPrimaryClip(clip);
    }

    public static boolean openQqQrCode(Context context, String qrCode) {
        boolean ret = false;
        Intent intent = new Intent();
        // qrCode is appended after the encoded k= parameter without further escaping. When no
        // installed app handles the scheme, startActivity throws and the method returns false.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
            + qrCode));
        try {
            context.startActivity(intent);
            ret = true;
        } catch (Exception e) {

        }
        return ret;
    }

    public static ApplicationInfo getAppInfo(Context context) {
        ApplicationInfo ai;
        try {
            ai =
                context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
            e.printStackTrace();
        }
        return ai;
    }

    public static int getCpuCount() {
        class CpuDirFilter implements FileFilter {

            @Override
            public boolean accept(File pathname) {
                // Only the names cpu0 to cpu9 match, which skips entries such as cpufreq and
                // cpuidle, so the count is at most 10.
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        int cpuCount;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            // listFiles gives null when the directory cannot be read; that and any other exception
            // fall back to 1.
            cpuCount = dir.listFiles(new CpuDirFilter()).length;
        } catch (Exception e) {
            cpuCount = 1;
            e.printStackTrace();
        }
        return cpuCount;
    }
}
