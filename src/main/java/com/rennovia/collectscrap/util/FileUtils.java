/*
 * Creates unique JPEG paths in the app's external Pictures folder, writes bitmaps to them, and
 * launches the system crop screen on a source file. saveBitmapByQuality builds on
 * generateImgePathInStoragePath, and startPhotoZoom picks a content URI or a file URI for the
 * source by Android version.
 */
package com.rennovia.collectscrap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片文件：都放在应用的 Pictures 目录（res/xml/file_paths.xml 的 external-files-path）
 */
public class FileUtils {

    /**
     * Last name handed out; shared by all callers, which is why the generator is synchronized.
     */
    private static long lastName;

    /**
     * 生成一个新的 .jpg 路径（文件名取时间，同一毫秒内递增以免重名）
     */
    public static synchronized String generateImgePathInStoragePath(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // mkdirs does nothing if the folder already exists.
        dir.mkdirs();
        // E.g. two calls within millisecond 1700 give 1700 and 1701; if the clock steps back,
        // names still grow from lastName.
        long name = Math.max(System.currentTimeMillis(), lastName + 1);
        lastName = name;
        return new File(dir, name + ".jpg").getAbsolutePath();
    }

    /**
     * 调用系统裁剪，结果写到 outFile
     */
    public static void startPhotoZoom(Activity activity, File srcFile, File outFile, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri srcUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            srcUri = FileProvider.getUriForFile(activity, UIUtils.getPackageName(activity) + ".fileprovider", srcFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            srcUri = Uri.fromFile(srcFile);
        }
        intent.setDataAndType(srcUri, "image/*");
        intent.putExtra("crop", "true");
        // return-data false asks the crop app to write to EXTRA_OUTPUT rather than return a bitmap
        // in the result Intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 按质量存成 JPEG，返回路径；写失败返回 null
     */
    public static String saveBitmapByQuality(Bitmap bitmap, int quality, Context context) {
        String path = generateImgePathInStoragePath(context);
        try {
            FileOutputStream out = new FileOutputStream(path);
            // quality runs from 0 to 100, as Bitmap.compress expects.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The path is returned only after the write completed without an IOException.
        return path;
    }
}
