/*
 * Draws the JavaTips panel that showTips attaches into a fixed bitmap and checks where the
 * background, title and content row land by searching for their exact colours. It covers a
 * background loaded from a file and one loaded from the assets, the contentOffsetY shift, removal
 * by hideTips, file handles held across redraws, and bad or base-less JSON drawing nothing. Native
 * graphics mode is needed for real pixel output.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The panel is drawn into a 400 x 400 bitmap; the 300 x 300 background then spans 50..350. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TipsTest {
    /**
     * Exact ARGB values the assertions search for; ASSET_BG has to match the pixels of the test
     * asset.
     */
    private static final int ASSET_BG = 0xFF2040A0; // src/test/assets/bg.png
    private static final int FILE_BG = 0xFF806040;
    private static final int TITLE = 0xFFFF0000;
    private static final int FIRST = 0xFF00C000;
    private static final int SECOND = 0xFFFFFF00;

    private AppActivity activity;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /**
     * Colours are written as unsigned longs, so TITLE becomes 4294901760 rather than a negative
     * int. baseExtra goes inside "base" and must start with a comma.
     */
    private static String json(String bg, String baseExtra) {
        return "{\"base\":{\"bg\":\"" + bg + "\",\"offsetY\":50" + baseExtra + "},"
                + "\"title\":{\"txt\":\"MMM\",\"color\":" + (TITLE & 0xFFFFFFFFL) + ",\"fontSize\":40},"
                + "\"content\":[[{\"txt\":\"MM\",\"color\":" + (FIRST & 0xFFFFFFFFL) + ",\"fontSize\":40},"
                + "{\"txt\":\"MM\",\"color\":" + (SECOND & 0xFFFFFFFFL) + ",\"fontSize\":40}]]}";
    }

    /**
     * Searches the content frame's children for the panel; null once hideTips has removed it.
     */
    private JavaTips panel() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++)
            if (content.getChildAt(i) instanceof JavaTips)
                return (JavaTips) content.getChildAt(i);
        return null;
    }

    /**
     * Draws straight onto a 400 x 400 canvas, whatever size layout gave the view.
     */
    private Bitmap drawPanel() {
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        panel().draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Scans the half-open rectangle [left, right) x [top, bottom) for an exact colour match.
     */
    private static boolean has(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        for (int y = top; y < bottom; y++)
            for (int x = left; x < right; x++)
                if (bitmap.getPixel(x, y) == color)
                    return true;
        return false;
    }

    /** A 300 x 300 background of FILE_BG in the files folder. */
    private String fileBackground() throws Exception {
        Bitmap bg = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bg.eraseColor(FILE_BG);
        File file = new File(activity.getFilesDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bg.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void showTipsDrawsTheFileBackgroundTitleAndRowThenHideTipsRemovesIt() throws Exception {
        // The test thread is the main thread, so runOnUiThread runs the panel update at once.
        AppActivity.showTips(json(fileBackground(), ""));

        Bitmap drawn = drawPanel();
        // Outside the background the panel leaves pixels fully transparent.
        assertEquals(0, drawn.getPixel(10, 10));
        assertEquals(FILE_BG, drawn.getPixel(60, 60));
        // title baseline at the image centre raised by offsetY: 150
        assertTrue(has(drawn, TITLE, 100, 110, 300, 155));
        // the row's baseline one line and 10 pixels below the title
        assertTrue(has(drawn, FIRST, 50, 165, 200, 212));
        // The second piece follows the first, in the right half of the row.
        assertTrue(has(drawn, SECOND, 200, 165, 350, 212));
        // Nothing of the row is drawn above the title area.
        assertFalse(has(drawn, FIRST, 0, 0, 400, 160));

        AppActivity.hideTips();
        assertNull(panel());
    }

    @Test
    public void redrawingLeavesNoBackgroundFileOpen() throws Exception {
        AppActivity.showTips(json(fileBackground(), ""));
        // Counts the process's open file descriptors, which needs a Linux host with /proc.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            drawPanel();
        // Allows fewer than 10 extra descriptors, so leaking one per redraw over 20 draws fails.
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void assetBackgroundAndContentOffsetY() {
        // With contentOffsetY 80, the row's band moves from 165..212 to 245..292.
        AppActivity.showTips(json("bg.png", ",\"contentOffsetY\":80"));

        Bitmap drawn = drawPanel();
        assertEquals(ASSET_BG, drawn.getPixel(60, 60));
        assertFalse(has(drawn, FIRST, 50, 165, 350, 212));
        assertTrue(has(drawn, FIRST, 50, 245, 200, 292));
        assertTrue(has(drawn, SECOND, 200, 245, 350, 292));
    }

    @Test
    public void badJsonOrNoBaseDrawsNothing() {
        Bitmap blank = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        AppActivity.showTips("not json");
        // Compared to an untouched transparent bitmap, so any drawn pixel fails.
        assertTrue(drawPanel().sameAs(blank));
        // Renaming the key leaves valid JSON that has no "base" object.
        AppActivity.showTips(json("bg.png", "").replace("\"base\"", "\"other\""));
        assertTrue(drawPanel().sameAs(blank));
    }
}
