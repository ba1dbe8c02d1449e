package com.lee.util;

import android.content.Context;

import com.google.common.base.Charsets;
import com.google.common.io.CharStreams;
import com.google.common.io.Closeables;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Reads raw resources and manages the files of the article HTML cache.
 */
public class ResourceHelper {

    private static final String TAG = LogUtils.makeLogTag("ResourceHelper");

    private ResourceHelper() {}

    /**
     * The whole raw resource as UTF-8 text, or null when it cannot be read.
     */
    public static String parseResource(Context context, int rawResId) {
        // An unknown id throws Resources.NotFoundException here, outside the try, so that case is
        // not turned into null.
        InputStream in = context.getResources().openRawResource(rawResId);
        try {
            return CharStreams.toString(new InputStreamReader(in, Charsets.UTF_8));
        } catch (IOException e) {
            LogUtils.LOGE(TAG, "Error reading raw resource", e);
            return null;
        } finally {
            Closeables.closeQuietly(in);
        }
    }

    /**
     * Writes content to dir/fileName unless that file already has content, creating dir when it
     * is missing (a full sync deletes it). Returns true when the file exists non-empty afterwards.
     */
    public static boolean writeFileIfEmpty(File dir, String fileName, String content) {
        File file = new File(dir, fileName);
        // length() is 0 both for a missing file and an empty one, so either gets written. A
        // non-empty file is kept even when content differs.
        if (file.length() == 0) {
            // The result of mkdirs is ignored. A directory that still cannot be made shows up as
            // the write's IOException.
            dir.mkdirs();
            try {
                Files.asCharSink(file, Charsets.UTF_8).write(content);
            } catch (IOException e) {
                LogUtils.LOGE(TAG, "Error writing " + file, e);
            }
        }
        // Checked again after the write, so a failed write, or an empty content string, returns
        // false.
        return file.length() > 0;
    }

    /**
     * Deletes dir with everything in it. Returns whether dir itself was removed.
     */
    public static boolean deleteDirectory(File dir) {
        // listFiles is null when dir is missing or is not a directory, and then only dir.delete()
        // runs.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    // Subdirectories are emptied first because delete fails on a non-empty
                    // directory. Failures on single entries only show up as dir.delete() returning
                    // false.
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
