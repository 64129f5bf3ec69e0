/*
 * Drives NelpVideoCore over the stub player, with the native frame callback replaced by a shadow
 * that records each call. Frames reach the shadow only once the main looper is idled, which is
 * where the stub runOnGLThread posts. The tests check the frame layout, that release stops
 * delivery, that each recorded frame keeps its own bytes though the player reuses one buffer, and
 * that failures come back as false.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTest.ShadowNelpVideoCore.class)
public class VideoTest {

    /** Stands in for the engine's native library: records the frames handed to it. */
    @Implements(NelpVideoCore.class)
    public static class ShadowNelpVideoCore {
        /**
         * Static and shared by every test, so startApp clears it.
         */
        static final List<Object[]> frames = new ArrayList<>();

        @Implementation
        protected void onVidoeFrameListener(long cppthis, byte[] data, int w, int h, int[] len) {
            frames.add(new Object[] {cppthis, data, w, h, len});
        }
    }

    private File video;

    @Before
    public void startApp() throws Exception {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        ShadowNelpVideoCore.frames.clear();
        video = new File(activity.getFilesDir(), "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // 64 zero bytes are enough, since the stub player only checks that the file exists.
            out.write(new byte[64]);
        }
    }

    @Test
    public void engineDrivesVideoAndGetsFramesOnGlThreadUntilRelease() {
        // 42 is the cppthis value expected back in every frame.
        NelpVideoCore core = new NelpVideoCore(42);
        assertTrue(core.initWithFile(video.getPath()));
        assertTrue(core.startPlay());
        assertTrue(ShadowNelpVideoCore.frames.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowNelpVideoCore.frames.size());
        Object[] frame = ShadowNelpVideoCore.frames.get(0);
        assertEquals(42L, frame[0]);
        // A 16 x 16 I420 frame is 256 luma bytes plus two 64-byte chroma planes, 384 in all, with
        // strides 16, 8 and 8.
        assertEquals(16 * 16 * 3 / 2, ((byte[]) frame[1]).length);
        assertEquals(16, frame[2]);
        assertEquals(16, frame[3]);
        assertArrayEquals(new int[] {16, 8, 8}, (int[]) frame[4]);

        assertTrue(core.seekTo(1500));
        assertEquals(1500, core.getPlaybackTime());
        // The stub player always reports durations of 0.
        assertEquals(0, core.getDuration());
        assertEquals(0, core.getPlayableDuration());
        core.setMute(true);
        core.setVolume(0.5f);
        core.pausePlay();
        core.resumePlay();
        core.stopPlay();
        core.release();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling after release delivers no further frame.
        assertEquals(1, ShadowNelpVideoCore.frames.size());
    }

    @Test
    public void eachFrameKeepsItsOwnContentWhenThePlayerReusesItsBuffer() {
        NelpVideoCore core = new NelpVideoCore(42);
        core.initWithFile(video.getPath());
        core.startPlay();
        // resumePlay leads to a second frame, filled with 2 in the same reused buffer; the first
        // record still holding 1 shows that each frame was copied.
        core.resumePlay();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((byte[]) ShadowNelpVideoCore.frames.get(0)[1])[0]);
        assertEquals(2, ((byte[]) ShadowNelpVideoCore.frames.get(1)[1])[0]);
    }

    @Test
    public void failsBeforeTheFileIsOpenedAndForAMissingFile() {
        NelpVideoCore core = new NelpVideoCore(7);
        // startPlay before initWithFile gives false, though the stub player would throw when
        // unprepared.
        assertFalse(core.startPlay());
        assertFalse(core.seekTo(10));
        // A missing file makes the stub throw IOException, which reaches the caller as false.
        assertFalse(core.initWithFile(new File(video.getParent(), "missing.mp4").getPath()));
        assertFalse(core.startPlay());
    }
}
