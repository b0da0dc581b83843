/*
 * Runs a full-screen slideshow that either loops one video or cycles through slide images with an
 * animated transition between each pair. On the image path, initView builds one ImageView per
 * slide and shows the first; m_Runnable then advances m_SlideCount, inserts the next view beneath
 * the current one and starts a transition. Each transition's final end action calls
 * onStopPlayAnim, which drops the outgoing view, makes the incoming one current and reposts
 * m_Runnable, so the next cycle is scheduled only after a transition finishes. A touch or the
 * video stop button calls quitView, and onDestroy cancels the pending cycle and broadcasts end
 * events unless previewing.
 */
package com.selnetra.JDDD;

import android.app.KeyguardManager;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.bean.RO_SlideSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.AutoSyncManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.PopupWindowManager;
import com.selnetra.manager.ShoppingCartManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.service.SlideService;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SlideshowActivity extends JDDDActivity {

	private static final int		MINI_SECOND	= 1000;
	private List<ImageView>			m_ImageViewList;
	private List<RO_SlideSetting>	m_SlideList;
	/**
	 * Index into both m_SlideList and m_ImageViewList of the slide being brought in; it wraps to 0
	 * after the last slide.
	 */
	private int						m_SlideCount	= 0;		// 播放第几张
	/**
	 * Used as seconds: it is multiplied by 1000L to give the postDelayed delay in milliseconds.
	 */
	private int						m_Duration;
	/**
	 * Values 1 to 6 select a transition in m_Runnable; any other value falls through to dissolve.
	 */
	private int						m_AnimEffect;
	private boolean					m_IsPreView;				// 是否预览
	private TextureVideoView		m_VideoView;
	private View					m_ViewVideoContainer;		// 视频背景容器
	private RelativeLayout			m_ImageSlideshowView;
	/**
	 * The slide on screen; m_NextView is the one being brought in beneath it.
	 */
	private ImageView				m_CurrentView;
	private ImageView				m_NextView;
	/**
	 * Black half-screen bars for the take-a-shot transition, created on its first use and reused
	 * afterwards.
	 */
	private View					m_UpperMask;
	private View					m_LowerMask;

	/**
	 * Created with no Looper argument, so it posts to the thread that builds the activity, which
	 * is the UI thread that the views need.
	 */
	private final Handler			m_Handler		= new Handler();
	private final Runnable			m_Runnable		= new Runnable() {

														@Override
														public void run() {

															// With three slides the index runs 0, 1, 2, 0, and
															// so on.
															m_SlideCount++;
															if (m_SlideCount >= m_SlideList.size()) {
																m_SlideCount = 0;
															}
															addNextView();
															// Clears any transform left on either view, so each
															// transition starts from the same neutral state.
															resetView(m_NextView);
															resetView(m_CurrentView);
															switch (m_AnimEffect) {
																case 1:
																	loadSlideAnimTransRight();
																	break;
																case 2:
																	loadSlideAnimFreeFall();
																	break;
																case 3:
																	loadSlideAnim3DHorizontalRotate();
																	break;
																case 4:
																	loadSlideAnim3DVerticalRotate();
																	break;
																case 5:
																	loadSlideAnimTakeAShot();
																	break;
																case 6:
																	loadSlideAnimRandom();
																	break;
																default:
																	loadSlideAnimDissolve();
																	break;
															}
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Set before setContentView so the layout is inflated with the chosen theme.
		setTheme(UIUtils.getThemeResId());
		setContentView(R.layout.activity_slide);
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

		// 解锁
		KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		// Disabling the keyguard lets the slideshow show even when the device is locked.
		mKeyguardManager.newKeyguardLock("unLock").disableKeyguard();

		// initData must run first, because initView uses m_Duration when posting the first cycle.
		initData();
		initView();
	}

	@SuppressWarnings("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch-down ends the slideshow.
		if (event.getAction() == MotionEvent.ACTION_DOWN) quitView();
		return super.onTouchEvent(event);
	}

	private void initData() {

		// In preview mode, onDestroy sends no end broadcasts.
		m_IsPreView = getIntent().getBooleanExtra("isPreView", false);
		m_Duration = SlideService.getDuration(CommonUtils.getSlideDurationIdx());
	}

	private void initView() {

		// The video path and the image path are exclusive; the image fields stay null when video
		// plays.
		if (CommonUtils.isSlideVideoPlayable()) {   // 视频动画
			initVideoView();
		} else {
			m_SlideList = SlideManager.getSlideList();
			m_AnimEffect = CommonUtils.getSlideshowAnim();
			m_ImageSlideshowView = findViewById(R.id.layout_image_slideshow);
			m_ImageSlideshowView.setVisibility(View.VISIBLE);
			initImageViewList();
			// The first slide is shown with no transition, and it becomes current directly.
			addNextView();
			m_CurrentView = m_NextView;
			// With a single slide no cycle is posted, so that image stays on screen.
			if (m_SlideList.size() > 1) m_Handler.postDelayed(m_Runnable, m_Duration * 1000L);
		}
	}

	private void initImageViewList() {

		// Every slide view is built up front, so later cycles only re-add existing views.
		m_ImageViewList = new ArrayList<>(m_SlideList.size());
		ImageView imageView;
		String skinDir = EasyOrder.getInstance().getSkinDir();
		BitmapDrawable backgroundDrawable;
		Bitmap backgroundBitemap;
		int screenWidth = AppInfoManager.getInstance().getScreenWidth();
		int screenHeight = AppInfoManager.getInstance().getScreenHeight();

		for (int i = 0; i < m_SlideList.size(); i++) {
			imageView = new ImageView(this);
			imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
			// The image path is the skin directory joined with the slide's img name.
			FileUtils.loadLocalImage(imageView, skinDir + m_SlideList.get(i).img, 800, 600);
			// The loaded drawable is cast to BitmapDrawable, so its bitmap can decide between
			// cropping and fitting on this screen size.
			backgroundDrawable = (BitmapDrawable) imageView.getDrawable();
			backgroundBitemap = backgroundDrawable.getBitmap();
			if (UIUtils.shouldCropImage(backgroundBitemap, screenWidth, screenHeight))
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			else
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			m_ImageViewList.add(imageView);
		}
	}

	private void addNextView() {

		// Index 0 in addView places the view behind every existing child, so the outgoing slide
		// covers it until the transition moves it away; -1 is MATCH_PARENT.
		m_NextView = m_ImageViewList.get(m_SlideCount);
		if (m_NextView == null) {
			Log.e("Null view", "" + m_SlideCount);
			return;
		}
		m_ImageSlideshowView.addView(m_NextView, 0, new ViewGroup.LayoutParams(-1, -1));
	}

	/**
	 * 重置状态
	 */
	private void resetView(View view) {

		// Restores every property that the transitions animate.
		view.setVisibility(View.VISIBLE);
		view.setAlpha(1);
		view.setX(0);
		view.setY(0);
		ViewCompat.setZ(view, 0);
		view.setScaleX(1);
		view.setScaleY(1);
		view.setRotation(0);
		view.setRotationX(0);
		view.setRotationY(0);
	}

	/**
	 * The next view's fade-in starts in the start action of the current view's fade-out, so both
	 * 1200 ms fades run together.
	 */
	private void loadSlideAnimDissolve() {

		final long duration = 1200;
		m_NextView.setAlpha(0);
		ViewCompat.animate(m_CurrentView).alpha(0).setDuration(duration)
			.withStartAction(() -> ViewCompat.animate(m_NextView).alpha(1).setDuration(duration)
				.withEndAction(this::onStopPlayAnim).start()).start();
	}

	private void loadSlideAnimTransRight() {

		final long duration = 800;
		// On a 1080-pixel-wide screen, next moves from x 1080 to 0 while current moves from 0 to
		// -1080.
		m_NextView.setX(AppInfoManager.getInstance().getScreenWidth());
		ViewCompat.animate(m_CurrentView).x(-AppInfoManager.getInstance().getScreenWidth()).setDuration(duration)
			.withStartAction(
				() -> ViewCompat.animate(m_NextView).x(0).setDuration(duration).withEndAction(this::onStopPlayAnim)
					.start()).start();
	}

	private void loadSlideAnimFreeFall() {

		final long duration = 1000;
		// Next starts 1.1 screen heights above the top and shrunk; current drops by a screen
		// height while shrinking, tilting by -12 degrees and fading to 0.3.
		m_NextView.setY(-AppInfoManager.getInstance().getScreenHeight() * 1.1f);
		m_NextView.setScaleX(0.6f);
		m_NextView.setScaleY(0.8f);
		ViewCompat.animate(m_CurrentView).y(AppInfoManager.getInstance().getScreenHeight()).scaleX(0.6f).scaleY(0.6f)
			.rotation(-12).setDuration(duration).alpha(0.3f)
			.withStartAction(() -> ViewCompat.animate(m_NextView).scaleX(1).scaleY(1).x(0).y(0).setDuration(duration)
				.withEndAction(this::onStopPlayAnim).start()).start();

	}

	private void loadSlideAnim3DHorizontalRotate() {

		final long duration = 800;
		final float screenWidth = AppInfoManager.getInstance().getScreenWidth();
		m_NextView.setX(screenWidth);
		m_NextView.setAlpha(0.3f);
		// Next starts a screen width to the right, pushed back in Z and turned 90 degrees, while
		// current turns -90 degrees and recedes, which gives a cube-like turn.
		ViewCompat.setZ(m_NextView, -screenWidth);
		m_NextView.setRotationY(90);
		ViewCompat.animate(m_CurrentView).translationX(-screenWidth).translationZ(-screenWidth).rotationY(-90)
			.setDuration(duration).alpha(0.3f)
			.withStartAction(() -> ViewCompat.animate(m_NextView).x(0).z(0).alpha(1).rotationY(0).setDuration(duration)
				.withEndAction(this::onStopPlayAnim).start()).start();
		float density = getResources().getDisplayMetrics().density;
		// A camera distance of four screen widths in pixels times density, for example 1080 * 4 *
		// 2 = 8640, keeps the perspective of the rotation moderate.
		m_CurrentView.setCameraDistance((int) screenWidth * 4 * density);
		m_NextView.setCameraDistance((int) screenWidth * 4 * density);
	}

	private void loadSlideAnim3DVerticalRotate() {

		final long duration = 800;
		final float screenHeight = AppInfoManager.getInstance().getScreenHeight();
		m_NextView.setY(screenHeight);
		m_NextView.setAlpha(0.3f);
		// This is the vertical twin of the horizontal rotate: next comes up from a screen height
		// below, turning about the X axis.
		ViewCompat.setZ(m_NextView, -screenHeight);
		m_NextView.setRotationX(-90);
		ViewCompat.animate(m_CurrentView).translationY(-screenHeight).translationZ(-screenHeight).rotationX(90)
			.setDuration(duration).alpha(0.3f)
			.withStartAction(() -> ViewCompat.animate(m_NextView).y(0).z(0).alpha(1).rotationX(0).setDuration(duration)
				.withEndAction(this::onStopPlayAnim).start()).start();
		float density = getResources().getDisplayMetrics().density;
		m_CurrentView.setCameraDistance((int) screenHeight * 4 * density);
		m_NextView.setCameraDistance((int) screenHeight * 4 * density);
	}

	private void loadSlideAnimTakeAShot() {
		final long duration = 400;
		final float scale = 1.05f;
		int screenWidth = AppInfoManager.getInstance().getScreenWidth();
		// Each mask is half a screen tall; on a 1920-pixel screen that is 960.
		float screenHeight = AppInfoManager.getInstance().getScreenHeight() * 0.5f;

		if (m_UpperMask == null) { // 初始化
			m_UpperMask = new View(this);
			m_LowerMask = new View(this);
			m_UpperMask.setBackgroundColor(getResources().getColor(R.color.black));
			m_LowerMask.setBackgroundColor(getResources().getColor(R.color.black));
			m_UpperMask.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int) screenHeight));
			m_LowerMask.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int) screenHeight));
			m_UpperMask.setX(0);
			// The upper mask is parked at y -960, just above the screen, and the lower one at y
			// 1920, just below it.
			m_UpperMask.setY(-screenHeight);
			m_LowerMask.setX(0);
			m_LowerMask.setY((int) screenHeight + screenHeight);
			// The masks are added after the slide views, and slides are inserted at index 0, so
			// the masks stay on top.
			m_ImageSlideshowView.addView(m_UpperMask);
			m_ImageSlideshowView.addView(m_LowerMask);
		}
		// A previous run leaves the masks GONE.
		m_UpperMask.setVisibility(View.VISIBLE);
		m_LowerMask.setVisibility(View.VISIBLE);

		// Phase one zooms current to 1.05 and tilts it by -5 degrees while the masks close and
		// meet at mid-screen.
		ViewCompat.animate(m_CurrentView).setDuration(duration).scaleX(scale).scaleY(scale).rotation(-5)
			.withStartAction(() -> {
				ViewCompat.animate(m_UpperMask).y(0).setDuration(duration).start();
				ViewCompat.animate(m_LowerMask).y(screenHeight).setDuration(duration).start();
			}).withEndAction(() -> {
				// Phase two hides current, gives next the same zoom and tilt, then after half the
				// duration, 200 ms, settles next back while the masks part to their parked spots.
				m_CurrentView.setVisibility(View.INVISIBLE);
				m_NextView.setScaleX(scale);
				m_NextView.setScaleY(scale);
				m_NextView.setRotation(-5);
				m_UpperMask.setY(0);
				m_LowerMask.setY(screenHeight);

				ViewPropertyAnimatorCompat animate = ViewCompat.animate(m_NextView);
				animate.scaleX(1);
				animate.scaleY(1);
				animate.rotation(0);
				animate.setDuration(duration);
				animate.setStartDelay(duration / 2);
				animate.withStartAction(() -> {
					ViewCompat.animate(m_UpperMask).y(-screenHeight).setDuration(duration)
						.withEndAction(() -> m_UpperMask.setVisibility(View.GONE)).start();
					ViewCompat.animate(m_LowerMask).y((int) screenHeight + screenHeight).setDuration(duration)
						.withEndAction(() -> m_LowerMask.setVisibility(View.GONE)).start();
				});
				// Only next's animation continues the cycle; the mask animations just hide the
				// masks.
				animate.withEndAction(this::onStopPlayAnim);
				animate.start();
			}).start();
	}

	private void onStopPlayAnim() {
		// An end action that fires after the show was quit does nothing.
		if (isFinishing()) return;

		resetView(m_NextView);
		resetView(m_CurrentView);
		// After this only the new current slide and any masks remain in the container.
		m_ImageSlideshowView.removeView(m_CurrentView);
		m_CurrentView = m_NextView;
		m_Handler.postDelayed(m_Runnable, m_Duration * 1000L);
	}

	private void loadSlideAnimRandom() {
		// 0 maps to dissolve and 1 to 5 map the same way as m_AnimEffect.
		int idx = CommonUtils.generateRandomNumber(0, 5);
		switch (idx) {
			case 1:
				loadSlideAnimTransRight();
				break;
			case 2:
				loadSlideAnimFreeFall();
				break;
			case 3:
				loadSlideAnim3DHorizontalRotate();
				break;
			case 4:
				loadSlideAnim3DVerticalRotate();
				break;
			case 5:
				loadSlideAnimTakeAShot();
				break;
			case 0:
				loadSlideAnimDissolve();
				break;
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

		// Stops a pending cycle from firing after the activity is gone.
		m_Handler.removeCallbacks(m_Runnable);
		// Two local broadcasts announce a touch event and the end of the slideshow to receivers in
		// the same app.
		if (!m_IsPreView) {
			Intent intent = new Intent("event.action.touch");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
			intent = new Intent("event.slideshow.end");
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		super.onDestroy();
	}

	private void initVideoView() {
		// Drops any earlier container first, so a second call does not add a second video view.
		freeVideoView();

		// 再次判断
		if (!CommonUtils.isSlideVideoPlayable()) return;

		// 初始化 Video
		m_ViewVideoContainer = View.inflate(this, R.layout.layout_video_container, null);
		m_ViewVideoContainer.setBackgroundColor(getResources().getColor(R.color.black));

		m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
		m_VideoView.setScaleType(
			CommonUtils.isSlideVideoScaleFill() ? TextureVideoView.ScaleType.SCALE_FILL : TextureVideoView.ScaleType.SCALE_FIT);
		m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {

			@Override
			public void onVideoPrepared(MediaPlayer mp) {

				// Plays as soon as the player is prepared, and from then on it loops.
				m_VideoView.play();
				mp.setLooping(true);
			}

			@Override
			public void onVideoEnd(MediaPlayer mp) {

				// On end, a looping player is reset and given the same source again, which
				// prepares it and plays it once more.
				if (mp.isLooping()) {
					mp.reset();
					m_VideoView.setDataSource(ConstantsValue.VIDEO_SLIDE_PATH);
				}
			}

			@Override
			public void onVideoDestroyed(MediaPlayer mp) {

			}
		});
		Button m_BtnStop = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
		// Releases the player before leaving, so playback stops at once.
		m_BtnStop.setOnClickListener(v -> {
			releaseVideoPlayer();
			quitView();
		});
		final String videoPath = ConstantsValue.VIDEO_SLIDE_PATH;
		// The source is set after 100 ms; the null check skips it if freeVideoView cleared the
		// view first.
		m_VideoView.postDelayed(() -> {
			if (m_VideoView != null) m_VideoView.setDataSource(videoPath);
		}, 100);
		((LinearLayout) findViewById(R.id.layout_slide)).addView(m_ViewVideoContainer);
	}

	private void freeVideoView() {
		// Does nothing when no video container exists; otherwise it detaches, releases and forgets
		// both references.
		if (m_ViewVideoContainer != null) {
			if (m_ViewVideoContainer.getParent() != null)
				((ViewGroup) m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
			releaseVideoPlayer();
			m_ViewVideoContainer = null;
			m_VideoView = null;
			Log.d("SlideshowActivity", "freeVideoView()");
		}
	}

	private void releaseVideoPlayer() {
		// Requires m_VideoView to be non-null.
		m_VideoView.clearAnimation();
		m_VideoView.releasePlayer();
	}

	/**
	 * 退出指定画面(开始画面或者原菜单)
	 */
	private void quitView() {
		//停止所有弹窗
		if (CommonUtils.isSlideEndForceSelectMenuEnabled()) {
			// The forced path clears dialogs, popups, auto sync and the cart, then returns to
			// StartPageActivity with CLEAR_TOP and finishes; a negative request code asks for no
			// result.
			AppInfoManager.getInstance().setForceSelectMenu(true);
			DialogManager.dismissAll();
			PopupWindowManager.dismissAll();
			AutoSyncManager.getInstance().stopService(SlideshowActivity.this);
			ShoppingCartManager.getInstance().reset();
			Intent intent = new Intent(SlideshowActivity.this, StartPageActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivityForResult(intent, -1);
			finish();
		} else {
			// Otherwise the slideshow leaves as a normal back press would.
			onBackPressed();
		}

		// Applies a fade to whichever exit path was taken.
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
