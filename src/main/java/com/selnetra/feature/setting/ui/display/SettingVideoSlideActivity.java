/*
 * Manages the slide video: picking one through a content chooser, storing it locally, removing it,
 * and previewing it. The single list row binds its checkbox to the slide-video playback flag from
 * CommonUtils. Changes made from the chooser result or the removal dialog are followed by
 * notifyDataSetChanged, so getView re-reads the flag and shows either the thumbnail or the
 * not-available text. The preview overlay is built by initVideoView and released by freeVideoView,
 * which share the container and video-view fields.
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

public class SettingVideoSlideActivity extends JDDDActivity  implements View.OnClickListener{

	/**
	 * Request code paired with the chooser launch; onActivityResultCallback ignores results with
	 * any other code.
	 */
	private static final int REQUEST_PICK_GALLERY_VIDEO = 200;

	private LinearLayout m_LayoutMain;
	/**
	 * Parent into which the player container is added for preview; it is made invisible once
	 * playback is stopped or finishes.
	 */
	private RelativeLayout m_LayoutVideoView;

	private ListView m_ListView;
	private ListViewAdapter m_ListViewAdapter;

	/**
	 * Both fields are null when no preview is shown; freeVideoView relies on the container being
	 * null to know there is nothing to release.
	 */
	private View m_ViewVideoContainer;
	private TextureVideoView m_VideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_video_slide);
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
        	// A cancelled pick clears the slide flag, and the redraw below then unchecks the box.
        	if(resultCode ==  Activity.RESULT_OK) {
				// 复制相册视频到自定义目录
				if (FileUtils.saveSlideVideoToLocal(data.getData(), this)) {
					UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
					CommonUtils.setSlideVideoPlaybackEnabled(true);
				} else {
					UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
					CommonUtils.setSlideVideoPlaybackEnabled(false);
				}
			}else{
				CommonUtils.setSlideVideoPlaybackEnabled(false);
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
		// Scaling is applied only before the base flag is set; didInitializeView runs after the
		// three views and the back listener are bound.
		if (!this.m_IsViewInitialized){
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
			UIUtils.fitsWindowSize(findViewById(R.id.lv_dishes), 8);
		}
		super.didInitializeView();
	}

	private void initData(){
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
		// Only the back button is handled; clicks from other views are ignored.
		if (v.getId() == R.id.btn_back){
			onBackPressed();
		}
	}

	@Override
	public void onBackPressed() {
		// Leaving requires an SD card; otherwise the user stays here with a toast.
		if (!CommonUtils.hasSDCard()){
			UIUtils.showToast(this, R.string.no_sdcard);
			return;
		}
		// 清除焦点
		this.m_LayoutVideoView.requestFocus();

		// The transition override follows the base call so it applies to this finish.
		super.onBackPressed();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// One fixed row holding the slide-video controls.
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
			if (convertView == null){
				convertView = LayoutInflater.from(SettingVideoSlideActivity.this).inflate(R.layout.activity_setting_video_slide_item, parent, false);
			}
			final TextView tvNotAvailable =  (TextView) convertView.findViewById(R.id.tv_not_available);

			final RelativeLayout  layoutVideoPreview = (RelativeLayout) convertView.findViewById(R.id.layout_video_preview);
			final ImageView ivVideoPreview =  (ImageView) convertView.findViewById(R.id.iv_video_preview);

			final CheckBox checkBox =  (CheckBox) convertView.findViewById(R.id.checkbox_video_playback);
			// The isPressed check in the listener keeps this setChecked, and any left over from a
			// recycled row, from launching the chooser or the dialog.
			checkBox.setChecked(CommonUtils.isSlideVideoPlaybackEnabled());
			checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
				if (buttonView.isPressed()) {
					if(isChecked){
						// 从相册中获取视频
						Intent intent = new Intent();
						intent.setType("video/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// Checking the box opens the chooser; the flag changes only when a result
						// returns.
						startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO, SettingVideoSlideActivity.this);
					}else{
						// 移除视频
						AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoSlideActivity.this);
						builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
						// Deletes the slide video, preview and thumbnail, then clears the flag and
						// refreshes the row.
						builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
								FileUtils.delete(ConstantsValue.VIDEO_SLIDE_PATH);
								FileUtils.delete(ConstantsValue.VIDEO_SLIDE_PREVIEW_PATH);
								FileUtils.delete(ConstantsValue.VIDEO_SLIDE_PREVIEW_THUMB_PATH);
								CommonUtils.setSlideVideoPlaybackEnabled(false);
								checkBox.setChecked(false);
								// Notify UI changes
								m_ListViewAdapter.notifyDataSetChanged();
						});
						// Cancelling restores the checked state, since the user's uncheck was
						// already applied to the box.
						builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> checkBox.setChecked(true));
						// 禁用返回键
						builder.setCancelable(false);
						AlertDialog dia = builder.show();
						UIUtils.decorateAlertDialog(dia, true);
					}
				}
			});

			// initVideoView returns early when the slide flag is off, so a stale tap shows
			// nothing.
			layoutVideoPreview.setOnClickListener(v -> {
				initVideoView();
			});

			if(CommonUtils.isSlideVideoPlaybackEnabled()){
				layoutVideoPreview.setVisibility(View.VISIBLE);
				tvNotAvailable.setVisibility(View.INVISIBLE);
				UIUtils.loadThumbnailImage(ivVideoPreview, ConstantsValue.VIDEO_SLIDE_PREVIEW_THUMB_PATH);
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

		// Releasing first keeps only one container in m_LayoutVideoView.
		freeVideoView();

		if(!CommonUtils.isSlideVideoPlaybackEnabled()){
			return;
		}

		m_ViewVideoContainer = LayoutInflater.from(this).inflate(R.layout.layout_video_container, null);
		m_VideoView = ((TextureVideoView)m_ViewVideoContainer.findViewById(R.id.videoView));

		// 根据设置选择图像填充或适应屏幕
		if(CommonUtils.isSlideVideoScaleFill()){
			m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
		}else{
			m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
		}

		// 设置监听器
		m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
			@Override
			public void onVideoPrepared(MediaPlayer mp) {
				m_VideoView.play();
			}

			@Override
			public void onVideoEnd(MediaPlayer mp) {
				// On completion the player is released and the overlay hidden.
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
		final String path = ConstantsValue.VIDEO_SLIDE_PATH;
		// Deferred by 100 ms; the callback reads the field, so a preview freed within that time
		// gets no data source.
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

		// Safe to repeat: both fields are null after the first run. The container is removed from
		// its parent before releasePlayer.
		if(m_ViewVideoContainer != null){

			// 释放视频播放控件
			if(m_ViewVideoContainer.getParent() != null){
				((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
			}
			m_VideoView.clearAnimation();
			m_VideoView.releasePlayer();

			m_ViewVideoContainer = null;
			m_VideoView = null;
			Log.d("SettingVideoSlide", "freeVideoView()");
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the CACHE_DISH_THUMBNAIL cache for this activity ahead of the base teardown.
		LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
		super.onDestroy();
	}
}
