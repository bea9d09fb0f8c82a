/*
 * Opens a local file in another app through an ACTION_VIEW intent whose MIME type comes from the
 * file's extension, and maps extensions to drawable icons. getMimeType and getFileIconRes both
 * rely on getExtension, which lowercases the text after the last dot, so matching ignores case.
 * open and getIconResId only forward to openFile and getFileIconRes.
 */
package com.cynetor.easynotice.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.cynetor.easynotice.R;

import java.io.File;
import java.util.Locale;

/**
 * 按扩展名打开附件, 以及附件图标
 */
public class FileOpenUtils {

    public static void open(Activity activity, File file) {
        openFile(activity, file);
    }

    /**
     * ACTION_VIEW, MIME 类型由扩展名决定
     */
    public static void openFile(Context context, File file) {
        // A null file is ignored silently, without a toast.
        if (file == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK allows the intent to be started from a non-Activity context such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(Uri.fromFile(file), getMimeType(file.getName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    public static String getMimeType(String name) {
        String ext = getExtension(name);
        // An empty extension skips the platform lookup and goes straight to the fallback below.
        String type = ext.length() == 0 ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (type == null) {
            if ("amr".equals(ext)) {
                type = "audio/amr";
            } else {
                type = "*/*";
            }
        }
        return type;
    }

    /**
     * 附件图标 (按扩展名)
     */
    public static int getFileIconRes(String name) {
        String ext = getExtension(name);
        // Example: "Report.DOCX" yields docx and the Word icon. Names without a dot, or with an
        // extension not listed here, reach format_unkown.
        if (ext.equals("doc") || ext.equals("docx") || ext.equals("wps")) {
            return R.drawable.format_word;
        } else if (ext.equals("xls") || ext.equals("xlsx") || ext.equals("et")) {
            return R.drawable.format_excel;
        } else if (ext.equals("ppt") || ext.equals("pptx") || ext.equals("dps")) {
            return R.drawable.format_ppt;
        } else if (ext.equals("pdf")) {
            return R.drawable.format_pdf;
        } else if (ext.equals("txt") || ext.equals("log") || ext.equals("xml") || ext.equals("json")) {
            return R.drawable.format_text;
        } else if (ext.equals("zip") || ext.equals("rar") || ext.equals("7z") || ext.equals("gz") || ext.equals("tar")) {
            return R.drawable.format_zip;
        } else if (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("png") || ext.equals("gif") || ext.equals("bmp")) {
            return R.drawable.format_picture;
        } else if (ext.equals("mp3") || ext.equals("amr") || ext.equals("wav") || ext.equals("aac") || ext.equals("m4a")) {
            return R.drawable.format_music;
        } else if (ext.equals("mp4") || ext.equals("3gp") || ext.equals("avi") || ext.equals("mkv") || ext.equals("mov")) {
            return R.drawable.format_media;
        } else if (ext.equals("htm") || ext.equals("html")) {
            return R.drawable.format_html;
        } else if (ext.equals("apk")) {
            return R.drawable.format_app;
        } else if (ext.equals("chm")) {
            return R.drawable.format_chm;
        } else if (ext.equals("epub") || ext.equals("umd")) {
            return R.drawable.format_ebook;
        }
        return R.drawable.format_unkown;
    }

    public static int getIconResId(String name) {
        return getFileIconRes(name);
    }

    private static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        // lastIndexOf takes only the final suffix, so "a.tar.gz" gives gz. A trailing dot gives an
        // empty string.
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.US);
    }
}
