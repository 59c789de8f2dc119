/*
 * Tests the file helpers under Robolectric. It covers path-based writing, reading, copying,
 * moving, gzip and selective recursive delete in a temporary folder, and a stream that fails
 * partway through a read. It also covers app-private files opened through a Context, storage and
 * picture directory discovery with external storage mounted, and bitmap sample size choice. Each
 * test builds its own files, so no test depends on the order in which they run.
 */
package com.quavotro.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.quavotro.lib.utils.android.StorageUtils;
import com.quavotro.lib.utils.android.UtilFileAndroid;
import com.quavotro.lib.utils.android.UtilImage;
import com.quavotro.lib.utils.core.UtilFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    /**
     * TemporaryFolder gives each test a fresh directory and deletes it afterwards, so the fixed
     * names a.txt, b.txt and c.txt cannot clash between runs.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesReadsCopiesMovesAndGzips() throws Exception {
        String a = folder.getRoot() + "/a.txt";
        String b = folder.getRoot() + "/b.txt";
        String c = folder.getRoot() + "/c.txt";
        assertTrue(UtilFile.writeToFile(a, "one\ntwo"));
        // The text holds one newline and comes back as two entries, so the reader splits on line
        // breaks and drops the break characters.
        assertEquals(List.of("one", "two"), UtilFile.readTextFromFile(a));
        UtilFile.copyFile(a, b);
        // c can only hold the text if both the copy and the move carried the bytes across; b being
        // gone then shows that the move removed its source.
        UtilFile.moveFile(b, c);
        assertFalse(UtilFile.isFileExists(b));
        assertArrayEquals("one\ntwo".getBytes(StandardCharsets.UTF_8), UtilFile.readFromFile(c));
        // A relative path gives null rather than an exception.
        assertNull(UtilFile.openFileInputStream("relative.txt"));

        // gzip takes a plain stream and returns a stream of compressed bytes; decompressing them
        // with the JDK's GZIPInputStream shows the output is standard gzip.
        byte[] gz = UtilFile.readFromInputStream(UtilFile.gzip(new ByteArrayInputStream("zip me".getBytes(StandardCharsets.UTF_8))));
        assertEquals("zip me", new String(UtilFile.readFromInputStream(new GZIPInputStream(new ByteArrayInputStream(gz))), StandardCharsets.UTF_8));

        File keep = folder.newFolder("dir", "keep");
        new File(keep.getParentFile(), "drop.txt").createNewFile();
        new File(keep, "inside.txt").createNewFile();
        // The list names the entries to spare: "keep" survives with its contents while its sibling
        // drop.txt is deleted.
        UtilFile.deleteFileRecursive(keep.getParentFile(), new ArrayList<>(List.of("keep")));
        assertTrue(new File(keep, "inside.txt").exists());
        assertFalse(new File(keep.getParentFile(), "drop.txt").exists());
    }

    @Test(expected = IOException.class)
    public void readErrorMidwayIsPassedOnNotReturnedAsTheData() throws Exception {
        // The first bulk read reports 3 bytes and the second throws, so the expected IOException
        // shows the reader passes the failure on instead of returning the three bytes it already
        // gathered.
        UtilFile.readFromInputStream(new InputStream() {
            private boolean first = true;

            @Override
            public int read() {
                // Only the bulk read is exercised; the single-byte read just reports end of
                // stream.
                return -1;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                if (!first) throw new IOException("read error");
                first = false;
                return 3;
            }
        });
    }

    @Test
    public void opensPrivateAndAbsoluteFilesAndFindsStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // openFileOutput writes into the app's files directory, which is where the absolute path
        // built below points.
        try (FileOutputStream out = context.openFileOutput("private.bin", Context.MODE_PRIVATE)) {
            out.write(7);
        }
        assertEquals(7, UtilFileAndroid.openFileInputStream(context, "private.bin").read());
        File absolute = new File(context.getFilesDir(), "private.bin");
        // Opening the same file by its full path shows the helper accepts both a bare private name
        // and an absolute path.
        assertEquals(7, UtilFileAndroid.openFileInputStream(context, absolute.getPath()).read());
        UtilFileAndroid.deleteFile(context, "private.bin");
        assertFalse(absolute.exists());
        // A missing asset gives null, not an exception.
        assertNull(UtilFileAndroid.readFileFromAssets(context, "www/none.html"));

        // Storage must report mounted before listing, and the external storage directory then
        // comes first in the list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        List<StorageUtils.StorageInfo> storage = StorageUtils.getStorageList();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), storage.get(0).path);
        assertTrue(UtilImage.getDirsImages(context, false).contains(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)));
    }

    @Test
    public void sampleSizeIsTheSmallestPowerOfTwoThatFits() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 4000;
        options.outHeight = 3000;
        // 4000x3000 shrunk by 2 is 2000x1500, still wider than 1000; shrunk by 4 it is 1000x750,
        // which fits inside 1000x1000, so the answer is 4.
        assertEquals(4, UtilImage.calculateInSampleSize(options, 1000, 1000));
        // A request equal to the image size needs no reduction, so the answer is 1.
        assertEquals(1, UtilImage.calculateInSampleSize(options, 4000, 3000));
    }
}
