/*
 * Drives a native video player for native code that holds its own object pointer: the constructor
 * takes that pointer, sets the player to software decoding with no display, and forwards each
 * decoded frame to the native onVidoeFrameListener on the GL thread. InitNELivePlayer sets up the
 * SDK with the activity's application context. After construction, initWithFile sets the source
 * and starts an asynchronous prepare, and the play, pause, seek and volume methods pass straight
 * to the player. release clears the pointer before freeing the player, so frames still queued for
 * the GL thread skip the native call.
 */
package org.cocos2dx.lua;

import com.netease.neliveplayer.sdk.NELivePlayer;
import com.netease.neliveplayer.sdk.model.NECacheConfig;
import com.netease.neliveplayer.sdk.model.NEDataSourceConfig;
import com.netease.neliveplayer.sdk.model.NESDKConfig;

import java.io.IOException;

public class NelpVideoCore
{
    public static void InitNELivePlayer()
    {
        NESDKConfig initConfig = new NESDKConfig();
        initConfig.isCloseTimeOutProtect = true;
        NELivePlayer.init(AppActivity.instance.getApplicationContext(),initConfig);
    }


    private NELivePlayer mLivePlayer = null;
    /**
     * Native object pointer passed back on each frame; 0 means detached, and the frame paths check
     * it before calling native code.
     */
    private long CppThis = 0;

    /**
     * Receives the frame bytes, width, height and per-plane strides, always on the GL thread.
     */
    private native void onVidoeFrameListener( long cppthis, byte[] data, int arg_w, int arg_h, int[] arg_len );

    public NelpVideoCore(long arg_this){

        System.out.println(" yqq NelpVideoCore : ");
        CppThis = arg_this;

        mLivePlayer = NELivePlayer.create();
        mLivePlayer.setBufferStrategy(3);
        mLivePlayer.setHardwareDecoder(false);
        mLivePlayer.setLoopCount(-1);
        // No surface is set; frames reach native code only through the frame filter listener.
        mLivePlayer.setDisplay(null);
        startListener();
    }

    /**
     * Returns the setDataSource result; an IOException gives false and skips prepareAsync.
     */
    public boolean initWithFile(String mVideoPath)
    {
        boolean ret = false;
        try
        {
            NEDataSourceConfig sourceConfig = new NEDataSourceConfig();
            sourceConfig.cacheConfig = new NECacheConfig(true, null);
            System.out.println("mVideoPath:" + mVideoPath);

            //设置播放
            ret = mLivePlayer.setDataSource(mVideoPath);
            System.out.println("设置播放 ret :" + ret);
        } catch (IOException e)
        {
            e.printStackTrace();
            return false;
        }
        //异步prepare
        mLivePlayer.prepareAsync();
        return ret;
    }

    public void release(){
        // Cleared before the player is released, so frame callbacks that are running or queued
        // stop reaching native code.
        CppThis = 0;
        mLivePlayer.release();
    }

    /**
     * An IllegalStateException from the player, such as start in a state that does not allow it,
     * becomes false.
     */
    public boolean startPlay(){

        try
        {
            mLivePlayer.start();
        }
        catch (IllegalStateException e)
        {
            return  false;
        }

        return true;
    }

    public void pausePlay(){
        mLivePlayer.pause();
    }

    /**
     * Resuming is a plain start from the paused position.
     */
    public void resumePlay(){
        mLivePlayer.start();
    }

    public void stopPlay(){
        mLivePlayer.stop();
    }

    public boolean seekTo(long pos){
        try {
            mLivePlayer.seekTo(pos);
        }catch(IllegalStateException e){
            return false;
        }
        return true;
    }

    public void setMute(boolean argMute){
        mLivePlayer.setMute(argMute);
    }

    public void setVolume(float argVol ){
        mLivePlayer.setVolume(argVol);
    }

    public long getDuration(){

        return mLivePlayer.getDuration();
    }

    public long getPlayableDuration(){
        return mLivePlayer.getPlayableDuration();
    }

    public long getPlaybackTime(){
        return mLivePlayer.getCurrentPosition();
    }

    private void startListener(){


        mLivePlayer.setOnPreparedListener(new NELivePlayer.OnPreparedListener(){

            @Override
            public void onPrepared(NELivePlayer neLivePlayer)
            {
            }

        });


        mLivePlayer.setOnVideoFrameFilterListener(1, new NELivePlayer.OnVideoFrameFilterListener()
        {
            @Override
            public void onVideoFrameFilter(final NELivePlayer.NEVideoRawData vrd)
            {

                // Checked before copying, so no frame data is cloned after release.
                if( 0 == CppThis )
                    return;

                try{

                    // Copied now: the player may reuse the frame before the GL thread reads it.
                    final byte[] usrData = vrd.usrData.clone();
                    final int width = vrd.width, height = vrd.height;
                    final int[] stride = vrd.stride.clone();
                    AppActivity.instance.runOnGLThread(new Runnable()
                    {
                        public void run()
                        {
                            // Checked again because release can run between posting this task and
                            // its turn on the GL thread.
                            if( 0 == CppThis )
                                return;

                            onVidoeFrameListener( CppThis, usrData, width, height, stride );

                        }
                    });


                }catch ( Throwable e) {
                    // Any failure drops only this frame; later frames still come through.
                    e.printStackTrace();
                }


            }
        });

        //设置error监听，用于出现异常的回调，返回true表示error已处理
        mLivePlayer.setOnErrorListener(new NELivePlayer.OnErrorListener()
        {
            @Override
            public boolean onError(NELivePlayer neLivePlayer, int what, int extra)
            {


                System.out.println("yqq Error: " + what + "," + extra);
                return true;
            }
        });
    }

}
