/*
 * Shared constants and static helpers for the split and join screens. The key constants name
 * entries in the HashMap that activities pass to each other as an intent extra. The request codes
 * identify the system document pickers. The helpers show toasts, format sizes, total the sizes of
 * URIs, store shared-preference flags and copy one buffer of a stream. openFileExplorer starts a
 * picker whose result comes back to the calling activity's onActivityResult under the same request
 * code.
 */
package com.gmail.ttea.studio.fsj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.Gravity;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FsjHelper {

    public static final String INTENT_DATA_KEY = "intent_data_key";
    public static final String DATA_KEY_PASS_FAIL = "data_key_pass_fail";
    public static final String DATA_KEY_MSG = "data_key_msg";
    public static final String DATA_KEY_USER_INPUT_INPUT_FILE = "data_key_user_input_input_file";
    public static final String DATA_KEY_USER_INPUT_OUTPUT_FOLDER = "data_key_user_input_output_folder";
    public static final String DATA_KEY_USER_INPUT_SPLIT_BY_MAX = "data_key_user_input_split_by_max";
    public static final String DATA_KEY_USER_INPUT_SPLIT_BY_NUMBER = "data_key_user_input_split_by_number";
    public static final String DATA_KEY_USER_INPUT_SPLIT_BY_MAX_OR_NUMBER_ACTUAL_VALUE =
            "data_key_user_input_split_by_max_or_number_actual_value";
    public static final int SPLIT_BY_MAX_MAX_SIZE = 1024;
    public static final int SPLIT_BY_MAX_MIN_SIZE = 1;
    public static final int SPLIT_BY_NUMBER_MAX_COUNT = 999;
    public static final int SPLIT_BY_NUMBER_MIN_COUNT = 2;
    public static final String SHARE_PREF_KEY_APP_PROMO_FILE_CLEANER_FIRST_TIME = "share_pref_key_app_promo_file_cleaner_first_time";
    public static final String SHARE_PREF_KEY_REWARDED_VIDEO_WATCHED = "share_pref_key_rewarded_video_watched";

    /**
     * The three codes are distinct so onActivityResult can tell which picker returned;
     * openFileExplorer starts nothing for any other code.
     */
    public static final int REQUEST_CODE_OPEN_FILE = 1337;
    public static final int REQUEST_CODE_OPEN_FILE_ALLOW_MULTIPLE = 1338;
    public static final int REQUEST_CODE_OPEN_DIR = 1339;
    public static final int BUFFER_SIZE_IN_BYTES_FAST = 4 * 1024; //4096
    public static final int PUBLISH_PROGRESS_AT_EACH_X_PERCENT = 2;

    public static void displayToastMessage(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Takes the second-to-last dot-separated part as the extension: "movie.mp4.001" loses ".001"
     * to become "movie.mp4" and yields "joined.mp4". "part.001" has only one dot, so the default
     * "joined.addExtension" stays. A null name throws inside the try and also gets the default.
     */
    public static String getExtensionFromSplitFile(String name) {
        boolean flag = false;
        String extension = "joined.addExtension";

        try {
            int index = name.lastIndexOf('.');
            // Testing index > 0 rather than >= 0 means a leading dot, as in ".001", is not treated
            // as a separator.
            if (index > 0) {
                name = name.substring(0, index);
                index = name.lastIndexOf('.');
                if (index > 0) {
                    name = name.substring(index + 1);
                    flag = true;
                }
            }

            if (flag) {
                extension = "joined." + name;
            }
        } catch (Exception e) {}

        return extension;
    }

    public static String getReadableFileSize(long byteSize) {
        DecimalFormat df = new DecimalFormat("#.##");
        double size = byteSize;

        // Thresholds are powers of 1024, and "#.##" keeps at most two decimals: 1536 gives "1.5
        // KB", 1610612736 gives "1.5 GB", and 1023 gives "1023 bytes".
        if (size >= (1024 * 1024 * 1024)) {
            return df.format(size/(1024 * 1024 * 1024)) + " GB";
        } else if (size >= (1024 * 1024)) {
            return df.format(size/(1024 * 1024)) + " MB";
        } else if (size >= 1024) {
            return df.format(size/1024) + " KB";
        }

        return byteSize + " bytes";
    }

    public static long getUrisTotalSize(Context context, ArrayList<Uri> uris) {
        long totalSize = 0;

        // Any exception, such as a URI that DocumentFile cannot resolve, discards the partial sum
        // and returns 0.
        try {
            for (Uri uri : uris) {
                DocumentFile documentFile = DocumentFile.fromSingleUri(context, uri);
                totalSize = totalSize + documentFile.length();
            }
        } catch (Exception e) {
            return 0;
        }

        return totalSize;
    }

    public static void openFileExplorer(Activity activity, int requestCode) {
        Intent intent = null;

        // A tree picker returns a folder URI in the result's getData rather than a single
        // document.
        if (requestCode == FsjHelper.REQUEST_CODE_OPEN_DIR) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        } else if (requestCode == FsjHelper.REQUEST_CODE_OPEN_FILE) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
        } else if (requestCode == FsjHelper.REQUEST_CODE_OPEN_FILE_ALLOW_MULTIPLE) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }

        if (intent != null) {
            // Added to every picker intent, asking the picker to offer only documents that are on
            // the device.
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public static void updateRewardedVideoWatchedStatus(SharedPreferences appSharedPref, boolean watched) {
        SharedPreferences.Editor editor = appSharedPref.edit();
        editor.putBoolean(SHARE_PREF_KEY_REWARDED_VIDEO_WATCHED, watched);
        // apply() writes to disk asynchronously, but the new value can be read from this
        // SharedPreferences right away.
        editor.apply();
    }

    public static void updateSharedPrefBooleanValues(SharedPreferences sharedPref, String key, Boolean flag) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, flag);
        editor.apply();
    }

    /**
     * Reads until bufferSize bytes are read or the stream ends, as one read may return fewer
     * bytes, and writes only the bytes read. bufferSize must fit in an int.
     */
    public static void writeToFile(InputStream in, BufferedOutputStream out, long bufferSize) throws IOException {
        byte buffer[] = new byte[(int) bufferSize];
        int readSize = 0;
        int count;

        // The readSize check comes first, so read is not called again once the buffer is full; a
        // return of -1 ends the loop early at end of stream.
        while (readSize < buffer.length && (count = in.read(buffer, readSize, buffer.length - readSize)) != -1) {
            readSize += count;
        }
        out.write(buffer, 0, readSize);
    }
}
