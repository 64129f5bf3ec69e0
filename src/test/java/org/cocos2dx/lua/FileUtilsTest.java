/*
 * Robolectric tests for the FileUtils singleton, run against the files folder of a freshly built
 * AppActivity. They check folder paths with external storage absent and then mounted, copying from
 * assets and between files, reading JSON text and MD5 digests, and unzipping. Unzip progress
 * arrives through callbacks that the test collects while idling the main looper.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {
    private final FileUtils utils = FileUtils.getInstance();
    private AppActivity activity;
    private File dir;

    @Before
    public void startApp() {
        // setup() runs onCreate, so AppActivity.instance is set and getFilesDir exists before each
        // test.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        dir = activity.getFilesDir();
    }

    /**
     * Writes UTF-8 bytes and replaces any earlier file with the same name.
     */
    private File write(String name, String text) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        return file;
    }

    /** getRestorDir and getInterDir cache their folder in the singleton, so all folders are asked here. */
    @Test
    public void folders() {
        // Folder paths come back with a trailing "/", unlike getAbsolutePath.
        assertEquals(dir.getAbsolutePath() + "/", utils.getSaveDir(activity));
        assertEquals(dir.getAbsolutePath() + "/", utils.getRestorDir(activity));
        // Robolectric reports external storage as not mounted until the state is set, so getSDPath
        // gives null here.
        assertNull(FileUtils.getSDPath());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String external = Environment.getExternalStorageDirectory().toString();
        assertEquals(external, FileUtils.getSDPath());
        assertEquals(external + "/xjs/eachgame/head/", utils.getHeadDir());
        assertEquals(external + "/com.lxcy.djcck/", utils.getInterDir(activity));
        // getInterDir creates the folder as well as naming it.
        assertTrue(new File(external, "com.lxcy.djcck").isDirectory());
    }

    @Test
    public void copiesAssetsAndFiles() throws Exception {
        File copy = new File(dir, "copy.png");
        assertTrue(utils.copyAssetsFile(activity.getAssets(), "bg.png", copy.getPath()));
        try (InputStream asset = activity.getAssets().open("bg.png")) {
            assertArrayEquals(asset.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // A missing asset gives false instead of throwing.
        assertFalse(utils.copyAssetsFile(activity.getAssets(), "missing.png", new File(dir, "none.png").getPath()));

        File source = write("a.txt", "abc");
        utils.copyFile(source.getPath(), new File(dir, "b.txt").getPath());
        assertEquals("abc", new String(Files.readAllBytes(new File(dir, "b.txt").toPath()), "UTF-8"));
        // A missing source throws nothing out of copyFile and creates no target.
        utils.copyFile(new File(dir, "missing.txt").getPath(), new File(dir, "c.txt").getPath());
        assertFalse(new File(dir, "c.txt").exists());
    }

    @Test
    public void readsJsonTextAndMd5() throws Exception {
        // Line breaks are dropped but spaces are kept: "{", "  \"a\": 1" and "}" join into "{
        // \"a\": 1}".
        assertEquals("{  \"a\": 1}", utils.getJson(write("a.json", "{\n  \"a\": 1\n}\n").getPath()));
        assertNull(utils.getJson(new File(dir, "missing.json").getPath()));
        // The digest comes back as upper-case hex, and a missing file gives null.
        assertEquals("900150983CD24FB0D6963F7D28E17F72", utils.getMD5(write("abc.txt", "abc")));
        assertNull(utils.getMD5(new File(dir, "missing.txt")));
    }

    /**
     * Each event is {kind, bytes so far, total}. The helper idles the main looper up to 500 times,
     * sleeping 10 ms between turns (about 5 s), until an END or ERROR event appears.
     */
    private List<int[]> unZip(String zip, File out) throws Exception {
        final List<int[]> events = new ArrayList<>();
        utils.unZipFiles(zip, out.getPath(), new FileUtils.FileCopyCallBack() {
            public void onProccess(int process, int size, int maxSize) {
                events.add(new int[] {process, size, maxSize});
            }
        });
        for (int turn = 0; turn < 500; turn++) {
            shadowOf(Looper.getMainLooper()).idle();
            // With no events yet, 0 is used as the last kind.
            int last = events.isEmpty() ? 0 : events.get(events.size() - 1)[0];
            if (last == FileUtils.UNZIP_END || last == FileUtils.UNZIP_ERROR)
                break;
            Thread.sleep(10);
        }
        return events;
    }

    @Test
    public void unZipsWithProgressOnTheMainLooper() throws Exception {
        File zip = new File(dir, "res.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries of 5000 zero bytes each; "../evil.txt" tries to climb out of the
            // target folder.
            String[] names = {"a.txt", "../evil.txt", "sub/b.txt"};
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(new byte[5000]);
                out.closeEntry();
            }
        }
        File target = new File(dir, "out");
        List<int[]> events = unZip(zip.getPath(), target);

        int[] kinds = new int[events.size()];
        for (int i = 0; i < kinds.length; i++) {
            kinds[i] = events.get(i)[0];
            // The total is the compressed zip's length, and progress never exceeds it.
            assertEquals(zip.length(), events.get(i)[2]);
            assertTrue(events.get(i)[1] <= zip.length());
        }
        // Three entries yet only two PROCESS events are expected, one each for a.txt and
        // sub/b.txt.
        assertArrayEquals(new int[] {FileUtils.UNZIP_BEGIN, FileUtils.UNZIP_PROCESS, FileUtils.UNZIP_PROCESS, FileUtils.UNZIP_END}, kinds);
        assertEquals(zip.length(), events.get(3)[1]);
        assertEquals(5000, new File(target, "a.txt").length());
        assertEquals(5000, new File(target, "sub/b.txt").length());
        assertFalse(new File(dir, "evil.txt").exists());

        // A missing zip gives a single ERROR event with no BEGIN.
        List<int[]> failed = unZip(new File(dir, "missing.zip").getPath(), target);
        assertEquals(1, failed.size());
        assertEquals(FileUtils.UNZIP_ERROR, failed.get(0)[0]);
    }
}
