/*
 * Settings screen for two background videos: row 0 is the main background and every other position
 * is the menu background, a split that each helper method repeats. A two-row adapter shows each
 * slot with a playback checkbox and a preview area. Checking a box opens a system chooser for a
 * video, and the pick comes back through onActivityResultCallback, which saves it for the slot
 * remembered in m_SelectedPosition and stores the playback flag. Unchecking asks for confirmation,
 * then deletes that slot's files and clears its flag. Tapping a preview plays the video in an
 * overlay that freeVideoView tears down again.
 */
package com.selnetra.feature.setting.ui.display;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.EasyOrder;
import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.widget.myview.TextureVideoView;

public class SettingVideoBackgroundActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Request code given to the chooser and checked in onActivityResultCallback, so that other
     * results are ignored here.
     */
    private static final int REQUEST_PICK_GALLERY_VIDEO = 200;
	private LinearLayout        m_LayoutMain;
    private RelativeLayout      m_LayoutVideoView;
	private ListView            m_ListView;
	private ListViewAdapter     m_ListViewAdapter;
	private View                m_ViewVideoContainer;
    /**
     * Non-null only while a preview overlay is attached; freeVideoView nulls it together with
     * m_ViewVideoContainer.
     */
    private TextureVideoView    m_VideoView;
	/**
	 * Slot whose checkbox started the video pick. It is set before the chooser opens and read when
	 * the result arrives, because the callback carries no row position.
	 */
	private int                 m_SelectedPosition;

    @Override
	protected void onCreate(Bundle p_Bundle) {
		super.onCreate(p_Bundle);
        
        setContentView(R.layout.activity_setting_video_bg);
        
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
        // There are three outcomes: a save that works enables the slot, a save that fails disables
        // it, and a cancelled pick disables it as well.
        if (requestCode == REQUEST_PICK_GALLERY_VIDEO) {
            if (resultCode == Activity.RESULT_OK) {
                // The intent data is read only on RESULT_OK, so a cancelled chooser never reaches
                // this dereference.
                Uri dataUri = data.getData();
                if (saveVideo(m_SelectedPosition, dataUri, this)) {
                    UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                    setPlaybackEnabled(m_SelectedPosition, true);
                } else {
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                    // Disabling here also evicts the cached preview and broadcasts the skin update
                    // (see setPlaybackEnabled).
                    setPlaybackEnabled(m_SelectedPosition, false);
                }
            } else {
                // The user already ticked the box, so clearing the flag lets the refresh below
                // untick it again.
                setPlaybackEnabled(m_SelectedPosition, false);
            }
            // Rows re-read isPlaybackEnabled when they bind, so this brings the checkbox and
            // preview in line with the stored flag.
            m_ListViewAdapter.notifyDataSetChanged();
        }
    }

	private void initView() {
		m_LayoutMain = (LinearLayout)findViewById(R.id.layout_video_settings);
        m_LayoutVideoView = (RelativeLayout)findViewById(R.id.layout_video_view_container);
		m_ListView = (ListView)findViewById(R.id.lv_dishes);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		
		// Window-fitting sizes are applied only while the base-class flag m_IsViewInitialized is
		// false.
		if (!m_IsViewInitialized) {
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.layout_content), 5);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_dishes), 8);
        }
		super.didInitializeView();
	}

	private void initData() {
		m_ListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter is kept in a field so the result callback and the remove dialog can refresh
		// the list.
		m_ListView.setAdapter(m_ListViewAdapter = new ListViewAdapter());
		// Lets focusable children inside rows, such as the checkbox, take focus.
		m_ListView.setItemsCanFocus(true);

		changeSkin();
	}

    private void changeSkin() {
        // Loads the skin background image onto the main layout at 800 by 600, with R.drawable.bg
        // passed as the fallback resource.
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png",
                800, 600, R.drawable.bg);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

	@Override
	public void onClick (View v) {
		// Clicks that UIUtils.allowClick rejects are dropped before dispatch.
		if (!UIUtils.allowClick()) return;

		switch (v.getId()) {
    		case R.id.btn_back:
                onBackPressed();
    			break;
    		default:
    			break;
		}
	}

    @Override
    public void onBackPressed() {
        // Without an SD card, back is refused: a toast is shown and the activity stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        m_LayoutVideoView.requestFocus();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void initVideoView(int position) {
        // Any earlier preview is released first, so at most one container sits in
        // m_LayoutVideoView.
        freeVideoView();
        // A slot whose playback flag is off opens no preview.
        if (position == 0) {
            if (!CommonUtils.isMainBGVideoPlaybackEnabled()) return;
        } else {
            if (!CommonUtils.isMenuBGVideoPlaybackEnabled()) return;
        }

        // Inflated with no parent; it is attached to m_LayoutVideoView further down.
        m_ViewVideoContainer = LayoutInflater.from(this).inflate(R.layout.layout_video_container, null);
        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                // Playback starts only once the player reports it is prepared.
                m_VideoView.play();
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // When the video ends, the player is released and the overlay hidden, the same as
                // with the stop button.
                freeVideoView();
                m_LayoutVideoView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {
            }
        });

        Button copyView = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        copyView.setOnClickListener(v -> {
            freeVideoView();
            m_LayoutVideoView.setVisibility(View.INVISIBLE);
        });

        String videoPath = getVideoPath(position);
        // The data source is set 100 ms later. The null check covers the view being freed in the
        // meantime by the stop button or by another preview replacing it.
        m_VideoView.postDelayed(() -> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(videoPath);
            }
        }, 100);
        m_LayoutVideoView.addView(m_ViewVideoContainer);
        m_LayoutVideoView.setVisibility(View.VISIBLE);
        UIUtils.fadeInView(m_LayoutVideoView, getResources().getColor(R.color.black));
    }

    /**
     * Calling this a second time does nothing, because the container is already null.
     */
    private void freeVideoView() {
        if (m_ViewVideoContainer != null) {
            // Detaches the container from whatever parent holds it, normally m_LayoutVideoView.
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("SettingVideoBGActivity", "freeVideoView()");
        }
    }

    private int getTitleStringId(int position) {
		if (position == 0) return R.string.setting_video_bg_main;
		return R.string.setting_video_bg_menu;
    }

    private String getVideoPath(int position) {
        if (position == 0) return ConstantsValue.VIDEO_BACKGROUND_PATH;
		return ConstantsValue.VIDEO_MENU_PATH;
    }

    private String getVideoPreviewPath(int position) {
        if (position == 0) return ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH;
        return ConstantsValue.VIDEO_MENU_PREVIEW_PATH;
    }

    private String getVideoPreviewThumbPath(int position) {
        if (position == 0) return ConstantsValue.VIDEO_BACKGROUND_PREVIEW_THUMB_PATH;
        return ConstantsValue.VIDEO_MENU_PREVIEW_THUMB_PATH;
    }

    /**
     * Enabling only stores the flag. Disabling also evicts the cached preview bitmap and sends a
     * local "event.skinRsc.updated" broadcast so that receivers reload skin resources.
     */
    private void setPlaybackEnabled(int position, boolean playbackEnabled) {
	    if (position == 0) {
            CommonUtils.setMainBGVideoPlaybackEnabled(playbackEnabled);
        } else {
            CommonUtils.setMenuBGVideoPlaybackEnabled(playbackEnabled);
        }
	    if (!playbackEnabled) {
	        LruCacheManager.getInstance().getCache(LruCacheManager.CACHE_SKIN_PIC)
                    .removeBitmapFromCache(getVideoPreviewPath(position));
            Intent intent = new Intent("event.skinRsc.updated");
            LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
        }
    }

    private boolean isPlaybackEnabled(int position) {
        if (position == 0) return CommonUtils.isMainBGVideoPlaybackEnabled();
        return CommonUtils.isMenuBGVideoPlaybackEnabled();
    }

    /**
     * Returns the FileUtils save result; false leads the caller to show the failure dialog and
     * disable the slot.
     */
    private boolean saveVideo(int position, Uri videoUri, Context context) {
        if (position == 0) return FileUtils.saveMainBGVideoToLocal(videoUri, context);
        return FileUtils.saveMenuBGVideoToLocal(videoUri, context);
    }

	/**
	 * Fixed at two rows that are told apart only by position, so getItem returns null and every id
	 * is 0.
	 */
	class ListViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return 2;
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
			// A recycled row is reused, so its listeners and visibility are all reset below.
			if (convertView == null) {
                convertView = LayoutInflater.from(SettingVideoBackgroundActivity.this)
                        .inflate(R.layout.activity_setting_video_bg_item, parent, false);
            }

            TextView titleView = convertView.findViewById(R.id.tv_title);
            TextView notAvailableView = convertView.findViewById(R.id.tv_not_available);
            RelativeLayout videoView = convertView.findViewById(R.id.layout_video_preview);
            ImageView previewView = convertView.findViewById(R.id.iv_video_preview);
            CheckBox playbackView = convertView.findViewById(R.id.checkbox_video_playback);

            titleView.setText(getTitleStringId(position));
            // This programmatic setChecked can fire a listener left from an earlier bind; the
            // isPressed guard makes that listener ignore it.
            playbackView.setChecked(isPlaybackEnabled(position));
            playbackView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only react to changes made by the user, not programmatic ones
                if (!buttonView.isPressed()) return;
                if (isChecked) {
                    // Remembered for onActivityResultCallback, which cannot otherwise tell which
                    // row asked for the video.
                    m_SelectedPosition = position;
                    Intent pickIntent = new Intent();
                    pickIntent.setType("video/*");
                    pickIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // The three-argument overload takes this activity, and the result is matched
                    // against REQUEST_PICK_GALLERY_VIDEO in onActivityResultCallback.
                    startActivityForResult(Intent.createChooser(pickIntent, null), REQUEST_PICK_GALLERY_VIDEO,
                            SettingVideoBackgroundActivity.this);
                } else {
                    AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoBackgroundActivity.this);
                    builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));

                    builder.setPositiveButton(getResources().getString(R.string.confirm),
                            (dialog, which) -> {
                                // Confirming removes the video, its preview and its thumbnail,
                                // frees the loaded preview image, then clears the flag.
                                FileUtils.delete(getVideoPath(position));
                                FileUtils.delete(getVideoPreviewPath(position));
                                FileUtils.delete(getVideoPreviewThumbPath(position));
                                UIUtils.freeVideoImage(getVideoPreviewPath(position));
                                setPlaybackEnabled(position, false);
                                // This programmatic uncheck is not pressed, so the row's own
                                // listener ignores it.
                                playbackView.setChecked(false);
                                m_ListViewAdapter.notifyDataSetChanged();
                            });
                    builder.setNegativeButton(getResources().getString(R.string.cancel),
                            (dialog, which) -> playbackView.setChecked(true));
                    // A non-cancelable dialog forces one of the two buttons, so the checkbox state
                    // is always settled.
                    builder.setCancelable(false);
                    UIUtils.decorateAlertDialog(builder.show(), true);
                }
            });

            videoView.setOnClickListener(v->{
                initVideoView(position);
            });

            // An enabled slot shows its thumbnail preview, and a disabled slot shows the
            // not-available label instead.
            if (isPlaybackEnabled(position)) {
                videoView.setVisibility(View.VISIBLE);
                notAvailableView.setVisibility(View.INVISIBLE);
                UIUtils.loadThumbnailImage(previewView, getVideoPreviewThumbPath(position));
            } else {
                videoView.setVisibility(View.INVISIBLE);
                notAvailableView.setVisibility(View.VISIBLE);
            }

			return convertView;
		}
	}

    @Override
    protected void onDestroy() {
        // Releases the dish thumbnail cache held for this activity before the base class is
        // destroyed.
        LruCacheManager.getInstance().releaseCache(LruCacheManager.CACHE_DISH_THUMBNAIL, this);
        super.onDestroy();
    }
}
