/*
 * Lets the user choose a launch video from the device, copy it to a fixed local path, and preview
 * it. A one-row ListView shows a checkbox tied to the launch-video playback flag in CommonUtils.
 * Checking the box opens a content chooser; the picked result is copied and sets the flag.
 * Unchecking asks for confirmation, then deletes the video, preview and thumbnail files. After
 * each flag change the list redraws, and tapping the thumbnail builds a TextureVideoView overlay
 * that freeVideoView tears down, so at most one player is live at a time.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.widget.myview.TextureVideoView;

/**
 *	<p>视频界面参数设置</p>
 */
public class SettingVideoLaunchActivity extends JDDDActivity implements View.OnClickListener{
	
	/**
	 * Request code sent with the chooser intent; onActivityResultCallback acts only on results
	 * carrying it and ignores every other code.
	 */
	private static final int REQUEST_PICK_GALLERY_VIDEO = 200;

	private LinearLayout m_LayoutMain;
	/**
	 * Overlay host that receives the inflated player container in initVideoView and is hidden
	 * again when playback stops or ends.
	 */
	private RelativeLayout m_LayoutVideoView;

	private ListView m_ListView;
	private ListViewAdapter m_ListViewAdapter;
	
	/**
	 * Set together in initVideoView and cleared together in freeVideoView, so a non-null container
	 * means a player is live.
	 */
	private View m_ViewVideoContainer;
	private TextureVideoView m_VideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_video_launch);
		initView();
		initData();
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
	public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_PICK_GALLERY_VIDEO){
        	// Any result other than RESULT_OK turns playback off, so the box the user just ticked
        	// reads unchecked after the redraw below.
        	if(resultCode ==  Activity.RESULT_OK){
        		// 复制相册视频到自定义目录
        		if(FileUtils.saveLaunchVideoToLocal(data.getData(), this)){
        			UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
        			CommonUtils.setLaunchVideoPlaybackEnabled(true);
        		}else{
        			UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
        			CommonUtils.setLaunchVideoPlaybackEnabled(false);
        		}
        	}else{
        		CommonUtils.setLaunchVideoPlaybackEnabled(false);
        	}
        	// Notify UI changes
        	m_ListViewAdapter.notifyDataSetChanged();
        }
	}

	private void initView() {
		this.m_LayoutMain = (LinearLayout) findViewById(R.id.layout_video_settings);
		this.m_LayoutVideoView = (RelativeLayout) findViewById(R.id.layout_video_view_container);
		this.m_ListView = (ListView) findViewById(R.id.lv_dishes);
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// The window-size scaling runs only while m_IsViewInitialized is false; didInitializeView
		// is called last, after every view is bound.
		if (!this.m_IsViewInitialized){
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
			UIUtils.fitsWindowSize(findViewById(R.id.lv_dishes), 8);
		}

		super.didInitializeView();
	}

	private void initData(){
		// ColorDrawable(0) is fully transparent, so the single row shows no touch highlight.
		// Focusable items let the checkbox inside the row take input.
		this.m_ListView.setSelector(new ColorDrawable(0));
		this.m_ListView.setAdapter(this.m_ListViewAdapter = new ListViewAdapter());
		this.m_ListView.setItemsCanFocus(true);
		changeSkin();
	}


	private void changeSkin(){
		UIUtils.loadSkinImage(this.m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		if (!UIUtils.allowClick()) return;
		if (v.getId() == R.id.btn_back){
			onBackPressed();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Without an SD card the activity stays open and only a toast is shown.
		if (!CommonUtils.hasSDCard()){
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}

		// 清除焦点
		this.m_LayoutVideoView.requestFocus();

		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Exactly one row, the settings item; getItem and getItemId return fixed values the
			// adapter does not rely on.
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no view is recycled; the bindings below run on every call, so a
			// reused row always reflects the current flag.
			if (convertView == null){
				convertView = LayoutInflater.from(SettingVideoLaunchActivity.this).inflate(R.layout.activity_setting_video_launch_item, parent, false);
			}
			final TextView tvNotAvailable =  (TextView) convertView.findViewById(R.id.tv_not_available);

			final RelativeLayout  layoutVideoPreview = (RelativeLayout) convertView.findViewById(R.id.layout_video_preview);
			final ImageView ivVideoPreview =  (ImageView) convertView.findViewById(R.id.iv_video_preview);

			final CheckBox checkBox =  (CheckBox) convertView.findViewById(R.id.checkbox_video_playback);
			// Runs before the new listener is attached, so on a recycled row the old listener
			// still fires. The isPressed check filters out this programmatic change and those made
			// from the dialog buttons.
			checkBox.setChecked(CommonUtils.isLaunchVideoPlaybackEnabled());
			checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				Log.e("onCheckedChanged", "" + isChecked);
				if (buttonView.isPressed()) {
					if(isChecked){
						// 从相册中获取视频
						Intent intent = new Intent();
						intent.setType("video/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// The picked video is expected back in onActivityResultCallback under this
						// request code; until then the box stays checked while the flag is
						// unchanged.
						startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO, SettingVideoLaunchActivity.this);
					}else{
						// 移除视频
						AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoLaunchActivity.this);
						builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
						// Confirming deletes all three files, clears the flag, then redraws so the
						// row switches to the not-available text.
						builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
								FileUtils.delete(ConstantsValue.VIDEO_LAUNCH_PATH);
								FileUtils.delete(ConstantsValue.VIDEO_LAUNCH_PREVIEW_PATH);
								FileUtils.delete(ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH);
								CommonUtils.setLaunchVideoPlaybackEnabled(false);
								checkBox.setChecked(false);
								// Notify UI changes
								m_ListViewAdapter.notifyDataSetChanged();
						});
						// Cancel re-checks the box because the uncheck already happened. Since the
						// dialog cannot be cancelled, one of the two buttons always decides.
						builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> checkBox.setChecked(true));
						// 禁用返回键
						builder.setCancelable(false);
						AlertDialog dia = builder.show();
						UIUtils.decorateAlertDialog(dia, true);
					}
				}
			});

			layoutVideoPreview.setOnClickListener(v -> {
				initVideoView();
			});

			if(CommonUtils.isLaunchVideoPlaybackEnabled()){
				layoutVideoPreview.setVisibility(View.VISIBLE);
				tvNotAvailable.setVisibility(View.INVISIBLE);
				UIUtils.loadThumbnailImage(ivVideoPreview, ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH);
			}else{
				layoutVideoPreview.setVisibility(View.INVISIBLE);
				tvNotAvailable.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
	
	/**
	 * 显示视频播放框
	 */
	private void initVideoView(){
		
		// Tears down any current player first, so repeated taps on the preview never stack
		// containers in the overlay.
		freeVideoView();
		
		if(!CommonUtils.isLaunchVideoPlaybackEnabled()){
			return;
		}
		
		// Inflated without a parent; it is attached to m_LayoutVideoView only after the listeners
		// and the deferred data source are set up.
		m_ViewVideoContainer = LayoutInflater.from(this).inflate(R.layout.layout_video_container, null);
		m_VideoView = ((TextureVideoView)m_ViewVideoContainer.findViewById(R.id.videoView));

		// 根据设置选择图像填充或适应屏幕
		if(CommonUtils.isLaunchVideoScaleFill()){
			m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
		}else{
			m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
		}

		// 设置监听器
		m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
			@Override
			public void onVideoPrepared(MediaPlayer mp) {
				// Playback starts here, once the player reports it is prepared.
				m_VideoView.play();
			}

			@Override
			public void onVideoEnd(MediaPlayer mp) {
				// Reaching the end frees and hides the overlay, the same as the stop button.
				freeVideoView();
				// 隐藏播放控件
				m_LayoutVideoView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onVideoDestroyed(MediaPlayer mp) {

			}
		});
		

		Button btnStop = ((Button)m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop));
		btnStop.setOnClickListener(v -> {
				freeVideoView();
				// 隐藏播放控件
				m_LayoutVideoView.setVisibility(View.INVISIBLE);
		});
		/**
		 * 设置数据源在UI线程创建播放器
		 */
		final String path = ConstantsValue.VIDEO_LAUNCH_PATH;
		// The data source is set 100 ms later on the view's queue. The null check skips it if
		// freeVideoView cleared m_VideoView within that delay.
		m_VideoView.postDelayed(() -> {
			if(m_VideoView != null){
				m_VideoView.setDataSource(path);
			}
		}, 100);
		
		m_LayoutVideoView.addView(m_ViewVideoContainer);
		m_LayoutVideoView.setVisibility(View.VISIBLE);
		
		UIUtils.fadeInView(m_LayoutVideoView, getResources().getColor(R.color.black));
	}

	/**
	 * 释放视频播放框, View & Player
	 */
	private void freeVideoView(){

		// Both fields are nulled together, so a second call finds a null container and does
		// nothing. The view is detached from its parent before the player is released.
		if(m_ViewVideoContainer != null){

			// 释放视频播放控件
			if(m_ViewVideoContainer.getParent() != null){
				((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
			}
			m_VideoView.clearAnimation();
			m_VideoView.releasePlayer();

			m_ViewVideoContainer = null;
			m_VideoView = null;
			Log.d("SettingVideoLaunch", "freeVideoView()");
		}
	}

	@Override
	protected void onDestroy() {
		// Asks LruCacheManager to release the CACHE_DISH_THUMBNAIL cache for this activity before
		// the base class tears down.
		LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
		super.onDestroy();
	}
}
