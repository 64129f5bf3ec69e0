/*
 * Plain stand-in for the NetEase live player SDK, which no registry reached here serves. It decodes
 * nothing: it keeps the player's state, and start() hands one frame, filled with its number, to the
 * frame filter listener.
 */
package com.netease.neliveplayer.sdk;

import android.content.Context;
import android.view.SurfaceHolder;

import com.netease.neliveplayer.sdk.model.NESDKConfig;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class NELivePlayer {
    private static final int FRAME_WIDTH = 16;
    private static final int FRAME_HEIGHT = 16;

    private static boolean initialized = false;

    private OnPreparedListener preparedListener;
    private OnVideoFrameFilterListener frameListener;
    private boolean prepared = false;
    private long position = 0;
    /** Reused for every frame, as a decoder reuses its output buffer. */
    private final NEVideoRawData frame = new NEVideoRawData();
    private byte frameCount = 0;

    public interface OnPreparedListener {
        void onPrepared(NELivePlayer player);
    }

    public interface OnVideoFrameFilterListener {
        void onVideoFrameFilter(NEVideoRawData frame);
    }

    public interface OnErrorListener {
        boolean onError(NELivePlayer player, int what, int extra);
    }

    /** One frame as I420: a full-size luma plane, then two quarter-size chroma planes. */
    public static class NEVideoRawData {
        public byte[] usrData;
        public int width;
        public int height;
        public int[] stride;
    }

    public static void init(Context context, NESDKConfig config) {
        initialized = true;
    }

    public static NELivePlayer create() {
        if (!initialized)
            throw new IllegalStateException("NELivePlayer.init must come first");
        return new NELivePlayer();
    }

    private NELivePlayer() {
        frame.width = FRAME_WIDTH;
        frame.height = FRAME_HEIGHT;
        frame.usrData = new byte[FRAME_WIDTH * FRAME_HEIGHT * 3 / 2];
        frame.stride = new int[] {FRAME_WIDTH, FRAME_WIDTH / 2, FRAME_WIDTH / 2};
    }

    public void setBufferStrategy(int strategy) {
    }

    public void setHardwareDecoder(boolean hardware) {
    }

    public void setLoopCount(int count) {
    }

    public void setDisplay(SurfaceHolder holder) {
    }

    /** No sound is made here. */
    public void setMute(boolean mute) {
    }

    public void setVolume(float volume) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnVideoFrameFilterListener(int format, OnVideoFrameFilterListener listener) {
        frameListener = listener;
    }

    /** Nothing is decoded, so no error is ever reported. */
    public void setOnErrorListener(OnErrorListener listener) {
    }

    public boolean setDataSource(String path) throws IOException {
        if (path == null || path.isEmpty())
            return false;
        if (!path.contains("://") && !new File(path).exists())
            throw new IOException("no such file: " + path);
        return true;
    }

    /**
     * Calls onPrepared before returning, where the SDK prepares in the background and calls it
     * later.
     */
    public void prepareAsync() {
        prepared = true;
        if (preparedListener != null)
            preparedListener.onPrepared(this);
    }

    public void start() {
        checkPrepared();
        if (frameListener != null) {
            Arrays.fill(frame.usrData, ++frameCount);
            frameListener.onVideoFrameFilter(frame);
        }
    }

    /** Playing ends with start's one frame, so there is nothing more to hold back. */
    public void pause() {
    }

    public void stop() {
        prepared = false;
    }

    public void release() {
        prepared = false;
        preparedListener = null;
        frameListener = null;
    }

    public void seekTo(long msec) {
        checkPrepared();
        position = msec;
    }

    public long getCurrentPosition() {
        return position;
    }

    /**
     * Always 0 here, where the SDK gives the media's length.
     */
    public long getDuration() {
        return 0;
    }

    public long getPlayableDuration() {
        return 0;
    }

    private void checkPrepared() {
        if (!prepared)
            throw new IllegalStateException("not prepared, or stopped or released");
    }
}
