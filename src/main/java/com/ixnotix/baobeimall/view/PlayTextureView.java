package com.ixnotix.baobeimall.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.TextureView;

import androidx.annotation.NonNull;

/**
 * TextureView for the shared player: it measures itself to the video's aspect ratio inside the
 * space it is given, and its SurfaceTexture is handed to or taken from the player.
 */
public class PlayTextureView extends TextureView {
    private int videoWidth;
    private int videoHeight;

    public PlayTextureView(Context context) {
        this(context, null);
    }

    public PlayTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The player owns the texture it renders into: returning false keeps it alive when this
        // view is detached, so another view can take it over with resetTextureView(st).
        setSurfaceTextureListener(new SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
    }

    /**
     * 设置视频宽高，按其比例重新测量
     */
    public void setVideoSize(int width, int height) {
        // A 0 for either side turns off the aspect fit, and the view takes its default size.
        videoWidth = width;
        videoHeight = height;
        requestLayout();
    }

    /**
     * 设置一个新的纹理；TextureView 要求纹理未绑定 GL 上下文，故创建后先解绑
     */
    public void resetTextureView() {
        // The texture is created here and is not released by this view once replaced.
        SurfaceTexture st = new SurfaceTexture(0);
        st.detachFromGLContext();
        resetTextureView(st);
    }

    /**
     * 沿用播放器已有的纹理 (the view's previous texture, if another, is released by TextureView)
     */
    public void resetTextureView(SurfaceTexture st) {
        // Setting the texture the view already has throws, so that case keeps it as it is.
        if (st != null && st != getSurfaceTexture()) {
            setSurfaceTexture(st);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With EXACTLY or AT_MOST specs these are the given sizes; only UNSPECIFIED falls back to
        // the video size.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Fit inside the given box: the side that would overflow is shortened.
            if ((long) videoWidth * height > (long) width * videoHeight) {
                height = (int) ((long) width * videoHeight / videoWidth);
            } else {
                width = (int) ((long) height * videoWidth / videoHeight);
            }
        }
        setMeasuredDimension(width, height);
    }
}
