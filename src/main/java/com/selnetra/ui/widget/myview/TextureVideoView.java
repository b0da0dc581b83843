package com.selnetra.ui.widget.myview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file through a MediaPlayer on a TextureView, so the video can be moved, faded
 * and overlapped like any other view. The owner gets the player back in the listener: it starts
 * playback with play() from onVideoPrepared, and may reset the player and set the source again
 * from onVideoEnd to loop.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    private static final String TAG = "TextureVideoView";

    /**
     * SCALE_FILL covers the whole view and crops what overflows; SCALE_FIT shows the whole video
     * centred and leaves bars on the free sides. Both keep the video's aspect ratio.
     */
    public enum ScaleType {
        SCALE_FILL,
        SCALE_FIT
    }

    public interface MediaPlayerListener {
        void onVideoPrepared(MediaPlayer mp);

        void onVideoEnd(MediaPlayer mp);

        void onVideoDestroyed(MediaPlayer mp);
    }

    private MediaPlayer m_MediaPlayer;
    private Surface m_Surface;
    private MediaPlayerListener m_Listener;
    private ScaleType m_ScaleType = ScaleType.SCALE_FILL;

    private boolean m_IsPrepared = false;
    private int m_VideoWidth = 0;
    private int m_VideoHeight = 0;

    public TextureVideoView(Context context) {
        super(context);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSurfaceTextureListener(this);
    }

    public void setScaleType(ScaleType scaleType) {
        m_ScaleType = scaleType;
        updateTextureViewSize();
    }

    public void setMediaPlayerListener(MediaPlayerListener listener) {
        m_Listener = listener;
    }

    /**
     * Opens the file and prepares it in the background; onVideoPrepared follows. A player that was
     * used before is reset and reused.
     */
    public void setDataSource(String path) {
        if (m_MediaPlayer == null) {
            initPlayer();
        } else {
            m_MediaPlayer.reset();
        }
        m_IsPrepared = false;
        try {
            m_MediaPlayer.setDataSource(path);
            if (m_Surface != null) {
                m_MediaPlayer.setSurface(m_Surface);
            }
            m_MediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setDataSource: " + path + " " + e);
        }
    }

    private void initPlayer() {
        m_MediaPlayer = new MediaPlayer();
        m_MediaPlayer.setOnPreparedListener(mp -> {
            m_IsPrepared = true;
            if (m_Listener != null) {
                m_Listener.onVideoPrepared(mp);
            }
        });
        m_MediaPlayer.setOnCompletionListener(mp -> {
            if (m_Listener != null) {
                m_Listener.onVideoEnd(mp);
            }
        });
        m_MediaPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
            m_VideoWidth = width;
            m_VideoHeight = height;
            updateTextureViewSize();
        });
        m_MediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.e(TAG, "MediaPlayer error " + what + ", " + extra);
            m_IsPrepared = false;
            return true;
        });
    }

    public void play() {
        if (m_MediaPlayer != null && m_IsPrepared && !m_MediaPlayer.isPlaying()) {
            m_MediaPlayer.start();
        }
    }

    public void pause() {
        if (m_MediaPlayer != null && m_IsPrepared && m_MediaPlayer.isPlaying()) {
            m_MediaPlayer.pause();
        }
    }

    public void stop() {
        if (m_MediaPlayer != null && m_IsPrepared) {
            m_MediaPlayer.stop();
            m_IsPrepared = false;
        }
    }

    public void releasePlayer() {
        if (m_MediaPlayer != null) {
            m_MediaPlayer.setOnPreparedListener(null);
            m_MediaPlayer.setOnCompletionListener(null);
            m_MediaPlayer.setOnVideoSizeChangedListener(null);
            m_MediaPlayer.setOnErrorListener(null);
            m_MediaPlayer.release();
            m_MediaPlayer = null;
        }
        m_IsPrepared = false;
    }

    /**
     * The TextureView stretches the frame over the whole view, so the transform scales it back to
     * the video's aspect ratio: up to cover the view for SCALE_FILL, down to fit it for SCALE_FIT.
     */
    private void updateTextureViewSize() {
        float viewWidth = getWidth();
        float viewHeight = getHeight();
        if (m_VideoWidth <= 0 || m_VideoHeight <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float videoRatio = (float) m_VideoWidth / m_VideoHeight;
        float viewRatio = viewWidth / viewHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        boolean videoWider = videoRatio > viewRatio;
        if (m_ScaleType == ScaleType.SCALE_FILL) {
            if (videoWider) {
                scaleX = videoRatio / viewRatio;
            } else {
                scaleY = viewRatio / videoRatio;
            }
        } else {
            if (videoWider) {
                scaleY = viewRatio / videoRatio;
            } else {
                scaleX = videoRatio / viewRatio;
            }
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, viewWidth / 2, viewHeight / 2);
        setTransform(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTextureViewSize();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        m_Surface = new Surface(surfaceTexture);
        if (m_MediaPlayer != null) {
            m_MediaPlayer.setSurface(m_Surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        updateTextureViewSize();
    }

    /**
     * The surface goes when the view leaves the window: the listener hears it with the player,
     * and the player is released.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (m_Listener != null) {
            m_Listener.onVideoDestroyed(m_MediaPlayer);
        }
        releasePlayer();
        if (m_Surface != null) {
            m_Surface.release();
            m_Surface = null;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {}
}
