/*
 * Checks that FileUtils names captured media files by type and time, and reads a picked file's
 * path and its extension.
 */
package com.mitalor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.mitalor.constants.StringConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void namesCapturedPhotosAndVideosInThePicturesFolder() {
        File photo = FileUtils.getOutputMediaFile(1);
        File video = FileUtils.getOutputMediaFile(3);

        // Eight date digits, an underscore and six time digits; the folder is created as well.
        assertTrue(photo.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals(StringConstants.IMAGE_DIRECTORY_NAME, photo.getParentFile().getName());
        assertTrue(photo.getParentFile().isDirectory());
        // Type 2 is neither photo nor video here, so no file is named.
        assertNull(FileUtils.getOutputMediaFile(2));
        assertTrue(FileUtils.getDestinationPath("a.mp4").endsWith(StringConstants.DIRECTORY_NAME + "/a.mp4"));
    }

    @Test
    public void findsAPickedFilesPathAndType() {
        assertEquals("/sdcard/DCIM/clip.MP4",
                FileUtils.getRealPathFromURI(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/DCIM/clip.MP4")));
        assertEquals("mp4", FileUtils.getTypeOfFile("/sdcard/DCIM/clip.MP4"));
        // The extension is taken after the last dot and lower-cased, so a dot in a folder name is
        // ignored and a name without a dot gives an empty string.
        assertEquals("jpeg", FileUtils.getTypeOfFile("/a.b/photo.jpeg"));
        assertEquals("", FileUtils.getTypeOfFile("/a/noext"));
    }
}
