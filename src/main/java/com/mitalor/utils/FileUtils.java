package com.mitalor.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mitalor.constants.StringConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files of the media a user posts: where captured and compressed files go, picked files' paths
 * and types, and shrinking pictures before upload.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Pictures are shrunk until neither side is longer than this, in pixels.
     */
    private static final int MAX_IMAGE_SIDE = 1280;

    private FileUtils() {
    }

    /**
     * A new file in the public pictures folder for the camera to write into: a .jpg for
     * MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE (1), a .mp4 for MEDIA_TYPE_VIDEO (3). Null when
     * the folder cannot be made or the type is neither.
     */
    public static File getOutputMediaFile(int type) {
        File directory = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), StringConstants.IMAGE_DIRECTORY_NAME);
        if (!directory.exists() && !directory.mkdirs()) {
            return null;
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
            return new File(directory, "IMG_" + timeStamp + ".jpg");
        } else if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
            return new File(directory, "VID_" + timeStamp + ".mp4");
        }
        return null;
    }

    /**
     * Where the compressed copy of an upload is written, in the app's folder on the external
     * storage.
     */
    public static String getDestinationPath(String uniqueFileName) {
        File directory = new File(Environment.getExternalStorageDirectory() + StringConstants.DIRECTORY_NAME);
        directory.mkdirs();
        return new File(directory, uniqueFileName).getAbsolutePath();
    }

    /**
     * The file path behind a picked or captured Uri: a file Uri's own path, or the data column of a
     * media content Uri. Null when there is none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            Log.e(TAG, "Error " + e.getLocalizedMessage());
        }
        return null;
    }

    /**
     * The file's extension in lower case, e.g. "mp4" for "/x/VID_1.MP4"; empty when it has none.
     */
    public static String getTypeOfFile(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    /**
     * Writes a smaller JPEG copy of the picture at sourcePath to destinationPath and returns the
     * copy's path, or sourcePath when the picture cannot be read or written.
     */
    public static String ShrinkBitmap(String sourcePath, String destinationPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(sourcePath, options);

        int sampleSize = 1;
        while (options.outWidth / sampleSize > MAX_IMAGE_SIDE
                || options.outHeight / sampleSize > MAX_IMAGE_SIDE) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(sourcePath, options);
        if (bitmap == null) {
            return sourcePath;
        }
        try (FileOutputStream out = new FileOutputStream(destinationPath)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return destinationPath;
        } catch (IOException e) {
            Log.e(TAG, "Error " + e.getLocalizedMessage());
            return sourcePath;
        } finally {
            bitmap.recycle();
        }
    }
}
