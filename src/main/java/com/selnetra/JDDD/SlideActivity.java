/*
 * Shows a full-screen slideshow and closes it when the screen is touched. The slideshow is either
 * a looping video or a set of images in a ViewFlipper that advance on a timer. onCreate loads the
 * slide list from SlideManager before building the view, so m_SlideList is set before initView
 * reads it. In video mode a container holding a TextureVideoView is added to the layout and later
 * released by freeVideoView. In image mode m_Runnable re-posts itself on m_Handler until onDestroy
 * removes it. quitView either resets the order and returns to StartPageActivity or goes back, and
 * onDestroy then sends local broadcasts unless this was a preview.
 */
package com.selnetra.JDDD;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.RO_SlideSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.service.SlideService;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class SlideActivity extends Activity {

    /**
     * Milliseconds per second; m_Duration is in seconds, so a duration of 5 gives a 5000 ms delay.
     */
    private static final int MINI_SECOND = 1000;
    /**
     * Created while the activity is built on the main thread, so the slide timer runs on that
     * thread's looper and can change views directly.
     */
    private final Handler m_Handler = new Handler();
    /**
     * 全局变量
     */
    private List<RO_SlideSetting> m_SlideList;
    /**
     * Read from the isPreView extra only in image mode; in video mode it stays false, so onDestroy
     * sends the broadcasts.
     */
    private boolean m_IsPreView;//是否预览
    private Animation m_OutAnimation;//出屏动画
    private Animation m_InAnimation;//入屏动画
    private int m_Duration;//滚屏间隔时长（秒）
    private ViewFlipper m_ViewFlipper;//滚屏控件
    //滚屏定时器
    private final Runnable m_Runnable = new Runnable() {
        // Advances one slide with the chosen animations, then re-posts itself after the same
        // interval, so it repeats until onDestroy removes it from m_Handler.
        public void run() {
            m_ViewFlipper.setInAnimation(m_InAnimation);
            m_ViewFlipper.setOutAnimation(m_OutAnimation);
            m_ViewFlipper.showNext();
            m_Handler.postDelayed(this, (long) m_Duration * MINI_SECOND);
        }
    };
    private View m_ViewVideoContainer;//视频容器

    private TextureVideoView m_VideoView;//视频控件

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(UIUtils.getThemeResId());
        setContentView(R.layout.activity_slide);
        // Turns off the keyguard so the slideshow is not hidden behind the lock screen.
        KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        keyguardManager.newKeyguardLock("unLock").disableKeyguard();
        // Must run before initView, which loops over m_SlideList in image mode.
        initData();
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches not consumed by a child view reach here; the first down event ends the
        // slideshow.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            quitView();
        }
        return super.onTouchEvent(event);
    }

    private void initData() {
        m_SlideList = SlideManager.getSlideList();
    }

    private void initView() {
        // Video mode takes precedence: when a slide video can play, none of the image settings
        // below are read.
        if (CommonUtils.isSlideVideoPlayable()) {
            initVideoView();
        } else {
            Intent intent = getIntent();
            m_IsPreView = intent.getBooleanExtra("isPreView", false);
            // The interval comes from SlideService by the stored index and is measured in seconds.
            m_Duration = SlideService.getDuration(CommonUtils.getSlideDurationIdx());
            int slideEffectIdx = CommonUtils.getSlideAnim();
            // Index 0 selects fade and 1 selects slide-from-left; any other index loads neither
            // animation.
            if (slideEffectIdx == 0) {
                m_InAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_in);
                m_OutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_fade_out);
            }
            if (slideEffectIdx == 1) {
                m_InAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_in);
                m_OutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
            }
            //滚屏控件
            String screenDir = EasyOrder.getInstance().getSkinDir();
            m_ViewFlipper = findViewById(R.id.view_flipper);
            m_ViewFlipper.setVisibility(View.VISIBLE);
            //滚屏图片
            int scrWidth = AppInfoManager.getInstance().getScreenWidth();
            int scrHeight = AppInfoManager.getInstance().getScreenHeight();
            for (int i = 0; i < m_SlideList.size(); i++) {
                ImageView img = new ImageView(this);
                img.setBackgroundColor(getResources().getColor(R.color.transparent));
                String filePath = screenDir + m_SlideList.get(i).img;
                FileUtils.loadLocalImage(img, filePath, 800, 600);
                // The cast assumes loadLocalImage left a BitmapDrawable in the view; its bitmap
                // decides whether the image is cropped to fill the screen or fitted inside it.
                Bitmap bitmap = ((BitmapDrawable) img.getDrawable()).getBitmap();
                if (UIUtils.shouldCropImage(bitmap, scrWidth, scrHeight)) {
                    img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                } else {
                    img.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Each slide fills the flipper, which shows the first added child until m_Runnable
                // advances it.
                m_ViewFlipper.addView(img, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // A single slide never changes, so the timer starts only for two or more slides; with
            // an empty list the flipper stays blank.
            if (m_SlideList.size() > 1) {
                m_Handler.postDelayed(m_Runnable, (long) m_Duration * MINI_SECOND);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the slide timer first so no pending showNext runs after the activity is gone.
        m_Handler.removeCallbacks(m_Runnable);
        // Releases the player if video mode was used and does nothing otherwise.
        freeVideoView();
        // Preview runs skip both broadcasts; otherwise listeners get a touch event followed by a
        // slideshow-end event.
        if (!m_IsPreView) {
            Intent touchIntent = new Intent("event.action.touch");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.sendBroadcast(touchIntent);

            Intent slideEndIntent = new Intent("event.slideshow.end");
            LocalBroadcastManager.getInstance(this).sendBroadcast(slideEndIntent);
        }
        super.onDestroy();
    }

    private void initVideoView() {
        // Clears any earlier container so a repeated call cannot stack two players in the layout.
        freeVideoView();
        if (!CommonUtils.isSlideVideoPlayable()) {
            return;
        }

        m_ViewVideoContainer = View.inflate(this, R.layout.layout_video_container, null);
        m_ViewVideoContainer.setBackgroundColor(getResources().getColor(R.color.black));
        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        if (CommonUtils.isSlideVideoScaleFill()) {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        } else {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
        }
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mediaPlayer) {
                // 视频准备开始播放
                m_VideoView.play();
                // Looping is turned on once the video is prepared, which is what makes onVideoEnd
                // reload the source below.
                mediaPlayer.setLooping(true);
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // 循环播放时重新加载视频源
                if (mp.isLooping()) {
                    // When playback ends with looping on, the player is reset and given the same
                    // path again.
                    mp.reset();
                    m_VideoView.setDataSource(ConstantsValue.VIDEO_SLIDE_PATH);
                }
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {
                // 视频销毁的时候才会进入该方法
            }
        });
        Button btnStop = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        // Frees the player before quitting so playback stops even when quitView only goes back;
        // the later freeVideoView in onDestroy then finds nothing to free.
        btnStop.setOnClickListener(view -> {
            freeVideoView();
            quitView();
        });
        // 延迟100毫秒打开播放器
        final String path = ConstantsValue.VIDEO_SLIDE_PATH;
        m_VideoView.postDelayed(() -> {
            // The null check covers freeVideoView running during the 100 ms delay, for example
            // when stop is pressed at once.
            if (m_VideoView != null) {
                m_VideoView.setDataSource(path);
            }
        }, 100);

        LinearLayout rootLayout = findViewById(R.id.layout_slide);
        // The container is appended to layout_slide after any children it already holds.
        rootLayout.addView(m_ViewVideoContainer);
    }

    private void freeVideoView() {
        // A null container means nothing is left to free, so repeated calls do nothing.
        if (m_ViewVideoContainer != null) {
            // Removes the container from its parent before releasing the player, so the layout no
            // longer holds the released view.
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup) m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();//释放资源
            // Both fields are cleared together; the delayed setDataSource and later calls rely on
            // them being null.
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("SlideActivity", "freeVideoView()");
        }
    }

    /**
     * 退出滚屏
     */
    private void quitView() {
        // With forced reselection on, the order restarts: the flag is set, the cart is emptied and
        // StartPageActivity is brought forward with the activities above it cleared.
        if (CommonUtils.isSlideEndForceSelectMenuEnabled()) {
            //强制选重
            AppInfoManager.getInstance().setForceSelectMenu(true);
            //清空购物车中的商品
            ShoppingCartManager.getInstance().reset();
            Intent intent = new Intent(SlideActivity.this, StartPageActivity.class);
            //设置Intent标识，清除目标之上的Activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // A negative request code asks for no result, so this acts like startActivity.
            startActivityForResult(intent, -1);
            finish();
            // Must follow the start and finish so it replaces their default transition.
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        } else {
            // Otherwise default back handling finishes this activity, which leads to onDestroy.
            onBackPressed();
        }
    }

}
