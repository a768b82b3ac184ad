/*
 * Singleton wrapper around one MediaPlayer, whose callbacks and progress task run on the main
 * looper. A caller sets the listener and texture view, then calls initMediaPLayer, setDataSource,
 * setSurfaceTexture and prepare in that order. onPrepared then starts playback and the progress
 * loop. reset tears everything down and detaches the listener before notifying it, so a listener
 * set afterwards belongs to the next video.
 */
package com.ixnotix.baobeimall.utils;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import com.ixnotix.baobeimall.view.PlayTextureView;

/**
 * One shared MediaPlayer for the video lists. It plays into a SurfaceTexture, so a playing video
 * can move to another TextureView without being prepared again. The listener gets onStart once
 * the video plays, onStop on reset, and the progress every 300 ms while playing. A video that is
 * being prepared counts as playing: it starts by itself once ready, so a reset must stop it too.
 */
public class MediaPlayerTool {

    private static final String TAG = "MediaPlayerTool";
    /** 部分解码器通过 onInfo 报告的旋转角度（extra 为角度） */
    private static final int MEDIA_INFO_VIDEO_ROTATION_CHANGED = 10001;
    /**
     * Delay in milliseconds between progress reports.
     */
    private static final long PROGRESS_INTERVAL = 300;

    /**
     * Created lazily by getInstance. Only getInstance is synchronized; the other methods are not.
     */
    private static MediaPlayerTool sInstance;

    /**
     * Progress ticks and the thread hop in reset both run on this main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PlayerCallbacks mCallbacks = new PlayerCallbacks();
    private MediaPlayer mMediaPlayer;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private PlayTextureView mPlayTextureView;
    private VideoListener mVideoListener;
    /**
     * Last rotation in degrees reported through onInfo; it is set back to 0 for each new player.
     */
    private int mRotation;
    /**
     * True from a successful prepareAsync until onPrepared, onError or a release.
     */
    private boolean mPreparing;

    private final Runnable mProgressTask = new Runnable() {
        @Override
        public void run() {
            // Once playback pauses or ends, the task stops posting itself, so the loop ends even
            // without removeCallbacks.
            if (isPlaying()) {
                if (mVideoListener != null) {
                    mVideoListener.onPlayProgress(mMediaPlayer.getCurrentPosition());
                }
                // For example, a 10-second video yields about 33 reports.
                mHandler.postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public static synchronized MediaPlayerTool getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerTool();
        }
        return sInstance;
    }

    /**
     * 创建一个新的播放器（旧的播放器会被释放）
     */
    public void initMediaPLayer() {
        // The old player and its Surface are released first. The stored texture, texture view and
        // listener are kept.
        releasePlayer();
        mRotation = 0;
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mCallbacks);
        mMediaPlayer.setOnCompletionListener(mCallbacks);
        mMediaPlayer.setOnBufferingUpdateListener(mCallbacks);
        mMediaPlayer.setOnInfoListener(mCallbacks);
        mMediaPlayer.setOnVideoSizeChangedListener(mCallbacks);
        mMediaPlayer.setOnErrorListener(mCallbacks);
    }

    public void setDataSource(String url) {
        try {
            // Needs initMediaPLayer to have run first, since mMediaPlayer is used here without a
            // null check. Any exception from setDataSource is only logged, so a bad URL shows up
            // later, when prepare fails.
            mMediaPlayer.setDataSource(url);
        } catch (Exception e) {
            Log.e(TAG, "setDataSource " + url, e);
        }
    }

    public void setVolume(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public void setVideoListener(VideoListener listener) {
        mVideoListener = listener;
    }

    public void setPlayTextureView(PlayTextureView playTextureView) {
        mPlayTextureView = playTextureView;
    }

    /**
     * 设置播放器的输出纹理
     */
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
        // The previous Surface is released before a new one wraps the texture. The texture itself
        // is not released here.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = new Surface(surfaceTexture);
        mMediaPlayer.setSurface(mSurface);
    }

    /**
     * 播放器当前输出的纹理，可交给新的 TextureView 继续显示
     */
    public SurfaceTexture getAvailableSurfaceTexture() {
        return mSurfaceTexture;
    }

    /**
     * 异步准备，准备好后自动播放
     */
    public void prepare() {
        try {
            // mPreparing is set only if prepareAsync did not throw; it does throw when called with
            // no data source or while already preparing.
            mMediaPlayer.prepareAsync();
            mPreparing = true;
        } catch (IllegalStateException e) {
            Log.e(TAG, "prepare", e);
        }
    }

    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
            startProgress();
        }
    }

    public void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        // Ticks stop even when nothing was playing. A video that is still preparing is not paused,
        // so it will still start once it is ready.
        mHandler.removeCallbacks(mProgressTask);
    }

    public boolean isPlaying() {
        // After reset the player is null, so this is false.
        return mMediaPlayer != null && (mPreparing || mMediaPlayer.isPlaying());
    }

    /**
     * 停止并释放播放器，通知 onStop（在其他线程调用时转到主线程执行）
     */
    public void reset() {
        // Off the main thread the whole reset is re-posted and this call returns at once, so the
        // player is still alive at the moment it returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    reset();
                }
            });
            return;
        }
        releasePlayer();
        mPlayTextureView = null;
        mSurfaceTexture = null;
        // The listener is detached before onStop runs, so onStop can set a new listener or start
        // another video without it being wiped.
        VideoListener listener = mVideoListener;
        mVideoListener = null;
        if (listener != null) {
            listener.onStop();
        }
    }

    public int getDuration() {
        // This and the two size getters return 0 when no player exists, for example after reset.
        return mMediaPlayer == null ? 0 : mMediaPlayer.getDuration();
    }

    public int getVideoWidth() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoWidth();
    }

    public int getVideoHeight() {
        return mMediaPlayer == null ? 0 : mMediaPlayer.getVideoHeight();
    }

    public int getRotation() {
        return mRotation;
    }

    private void startProgress() {
        // Removing first keeps a single pending tick, however often start is called.
        mHandler.removeCallbacks(mProgressTask);
        mHandler.post(mProgressTask);
    }

    private void releasePlayer() {
        // Cleared first so that isPlaying turns false together with the release.
        mPreparing = false;
        mHandler.removeCallbacks(mProgressTask);
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mSurface != null) {
            // initMediaPLayer leaves mSurfaceTexture set; only reset clears it.
            mSurface.release();
            mSurface = null;
        }
    }

    private class PlayerCallbacks implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
            MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnErrorListener {

        @Override
        public void onPrepared(MediaPlayer mp) {
            // Cleared before start so that isPlaying follows the real player from here on.
            mPreparing = false;
            // Playback starts automatically, and onStart fires only after start has posted the
            // first progress tick.
            start();
            if (mVideoListener != null) {
                mVideoListener.onStart();
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Progress stops here, and mPreparing is already false at this point.
            mHandler.removeCallbacks(mProgressTask);
            if (mVideoListener != null) {
                mVideoListener.onCompletion();
            }
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mVideoListener != null) {
                mVideoListener.onBufferProgress(percent);
            }
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Other info codes, such as buffering start and end, are ignored.
            if (what == MEDIA_INFO_VIDEO_ROTATION_CHANGED) {
                mRotation = extra;
                if (mVideoListener != null) {
                    mVideoListener.onRotationInfo(extra);
                }
            }
            return false;
        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // Size changes go to the view set by setPlayTextureView, not to the listener; with no
            // view set they are dropped.
            if (mPlayTextureView != null) {
                mPlayTextureView.setVideoSize(width, height);
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // 已处理，避免出错后再回调 onCompletion（调用方会在 onCompletion 里重新播放）
            Log.e(TAG, "error " + what + "/" + extra);
            // The player is not released here, so initMediaPLayer must run again before another
            // video can play.
            mPreparing = false;
            mHandler.removeCallbacks(mProgressTask);
            return true;
        }
    }

    /**
     * 播放状态回调，均在主线程
     */
    public interface VideoListener {
        void onStart();

        void onRotationInfo(int rotation);

        /**
         * Called by reset after this listener has already been detached.
         */
        void onStop();

        void onCompletion();

        /**
         * time is the playback position in milliseconds.
         */
        void onPlayProgress(long time);

        /**
         * progress is the buffered percentage from 0 to 100, as MediaPlayer reports it.
         */
        void onBufferProgress(int progress);
    }
}
