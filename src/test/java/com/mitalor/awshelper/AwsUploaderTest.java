/*
 * Uploads a small temporary picture through AwsUploader, then checks two things: the listener
 * hears of success for index 4, which was passed in, and the bucket holds the file's exact bytes
 * under the key it was given.
 */
package com.mitalor.awshelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mitalor.model.CompressionModel;
import com.mitalor.stubs.Stubs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AwsUploaderTest {

    /**
     * Stays -1 until uploadSuccess runs, so any index of zero or more ends the polling loop.
     */
    private int succeeded = -1;

    @Test
    public void uploadsAFileIntoTheBucketUnderItsKey() throws Exception {
        Stubs.start();
        File file = File.createTempFile("upload", ".jpg");
        byte[] content = "picture".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), content);

        AwsUploader uploader = new AwsUploader(RuntimeEnvironment.getApplication(), new UploadStatusListener() {
            @Override
            public void uploadSuccess(int index) {
                succeeded = index;
            }

            @Override
            public void uploadFailure(int index) {
            }

            @Override
            public void uploadStarted(int index) {
            }
        });
        uploader.startUploadingFile(new CompressionModel("a.jpg", file.getPath(), "jpg"), "thumbnails/a.jpg", 4, false);
        // The upload finishes away from the test thread; each round lets the main looper run what
        // is queued on it and then sleeps, for at most 200 rounds of 50 ms, about ten seconds.
        for (int i = 0; i < 200 && succeeded < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        assertEquals(4, succeeded);
        assertArrayEquals(content, Stubs.uploaded("uploads.example", "thumbnails/a.jpg"));
    }
}
