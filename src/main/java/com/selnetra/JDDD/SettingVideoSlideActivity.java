/*
 * Settings screen for the slide video, working the same way as the launch-video screen but against
 * CommonUtils' slide flags and the ConstantsValue slide paths. Its one row shows a checkbox tied
 * to the slide-video flag. Ticking the box opens a content chooser whose result is saved by
 * FileUtils in onActivityResult, with the flag set only on success. Unticking deletes the stored
 * video, preview and thumbnail after confirmation. Tapping the preview plays the stored file in an
 * overlay built by initVideoView and removed by freeVideoView, which clears m_ViewVideoContainer
 * and m_VideoView together.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

public class SettingVideoSlideActivity extends JDDDActivity implements View.OnClickListener {

    private LinearLayout m_LayoutMain;
    private TextView m_TextViewTitle;
    private ListView m_ListView;
    private ListViewAdapter m_ListViewAdapter;
    private TextureVideoView m_VideoView;
    private RelativeLayout m_LayoutVideoView;
    private View m_ViewVideoContainer;

    /**
     * Request code used when opening the chooser and checked in onActivityResult.
     */
    private static final int REQUEST_PICK_GALLERY_VIDEO = 200;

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick clears the flag, since the box was ticked before the chooser opened and
        // must revert once the row is rebound.
        switch (requestCode) {
            case REQUEST_PICK_GALLERY_VIDEO:
                if (resultCode == RESULT_OK){
                    // data.getData() is read only on RESULT_OK. The flag follows the save result,
                    // so a failed copy shows an error dialog and keeps playback off.
                    if (FileUtils.saveSlideVideoToLocal(data.getData(), this)) {
                        UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                        CommonUtils.setSlideVideoPlaybackEnabled(true);
                    } else {
                        UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                        CommonUtils.setSlideVideoPlaybackEnabled(false);
                    }
                } else {
                    CommonUtils.setSlideVideoPlaybackEnabled(false);
                }
                // The single row is rebound so that the checkbox and preview reflect the flag just
                // set.
                m_ListViewAdapter.notifyDataSetChanged();
                break;
            default : break;
        }
    }

    private void initView() {
        m_LayoutMain = (LinearLayout) findViewById(R.id.layout_video_settings);
        m_LayoutVideoView = (RelativeLayout) findViewById(R.id.layout_video_view_container);
        m_TextViewTitle = (TextView) findViewById(R.id.tv_video_settings_title);
        m_ListView = (ListView) findViewById(R.id.lv_dishes);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initData() {
        // Transparent selector for no row highlight; item focus lets the controls inside the row
        // receive focus.
        m_ListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        m_ListViewAdapter = new ListViewAdapter();
        m_ListView.setAdapter(m_ListViewAdapter);
        m_ListView.setItemsCanFocus(true);
        changeSkin();
    }

    private void changeSkin() {
        // Only the background skin loads here; the title skin is loaded by the listener after the
        // first layout.
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        m_LayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    // Loads the title skin once after the first layout pass
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Detaches itself before loading, so the title image is applied once. API 16 renamed the
        // removal method, hence the version branch.
        @Override
        public void onGlobalLayout() {
            if (Build.VERSION.SDK_INT >= 16) m_LayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            else m_LayoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(final View v) {
        // The back button goes straight to onBackPressed with no click filtering.
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // With no SD card the screen refuses to close and shows a toast instead.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // The custom transition must follow super.onBackPressed to override the default animation.
        m_LayoutVideoView.requestFocus();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * One fixed row whose content comes from the slide flag and fixed paths, not from an item
     * list.
     */
    class ListViewAdapter extends BaseAdapter {
        @Override
        public int getCount() {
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
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingVideoSlideActivity.this).inflate(R.layout.activity_setting_video_slide_item, parent, false);
            }
            TextView tvNotAvailable = (TextView) convertView.findViewById(R.id.tv_not_available);
            RelativeLayout layoutVideoPreview = (RelativeLayout) convertView.findViewById(R.id.layout_video_preview);
            ImageView ivPreview = (ImageView) convertView.findViewById(R.id.iv_video_preview);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_video_playback);
            // The checked state is set while a recycled row's old listener may still be attached;
            // the isPressed guard below keeps that call from acting.
            checkBox.setChecked(CommonUtils.isSlideVideoPlaybackEnabled());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only a user press acts. setChecked calls from rebinding and from the dialog
                // buttons reach this listener but return here.
                if (buttonView.isPressed()) {
                    // Ticking only opens the chooser; enabling waits for a successful save in
                    // onActivityResult.
                    if (isChecked) {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO);
                    } else {
                        // The confirmation dialog is non-cancelable, so the user must choose
                        // confirm or cancel.
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoSlideActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
                        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                            // Confirm removes all three slide files, clears the flag, and rebinds
                            // to show the "not available" text.
                            FileUtils.delete(ConstantsValue.VIDEO_SLIDE_PATH);
                            FileUtils.delete(ConstantsValue.VIDEO_SLIDE_PREVIEW_PATH);
                            FileUtils.delete(ConstantsValue.VIDEO_SLIDE_PREVIEW_THUMB_PATH);
                            CommonUtils.setSlideVideoPlaybackEnabled(false);
                            checkBox.setChecked(false);
                            m_ListViewAdapter.notifyDataSetChanged();
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            // Cancel restores the tick, because the box was already unchecked by
                            // the press that opened the dialog.
                            checkBox.setChecked(true);
                        });
                        builder.setCancelable(false);
                        AlertDialog dialog = builder.show();
                        UIUtils.decorateAlertDialog(dialog, true);
                    }
                } else return;
            });

            layoutVideoPreview.setOnClickListener(v -> {
                initVideoView();
            });

            // INVISIBLE keeps the row's layout size stable across both states.
            if (CommonUtils.isSlideVideoPlaybackEnabled()) {
                layoutVideoPreview.setVisibility(View.VISIBLE);
                tvNotAvailable.setVisibility(View.INVISIBLE);
                FileUtils.loadThumbnailImage(ivPreview, ConstantsValue.VIDEO_SLIDE_PREVIEW_THUMB_PATH);
            } else {
                layoutVideoPreview.setVisibility(View.INVISIBLE);
                tvNotAvailable.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private void initVideoView() {
        // Tears down any overlay already showing, so repeated taps replace the player instead of
        // adding another.
        freeVideoView();
        if (!CommonUtils.isSlideVideoPlaybackEnabled()) {
            return;
        }
        // The container gets no parent at inflation and is attached to m_LayoutVideoView below.
        m_ViewVideoContainer = LayoutInflater.from(this).inflate(R.layout.layout_video_container, null);
        m_VideoView = (TextureVideoView) m_ViewVideoContainer.findViewById(R.id.videoView);
        // The slide fill setting selects SCALE_FILL, otherwise SCALE_FIT.
        if (CommonUtils.isSlideVideoScaleFill()) {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        } else {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
        }
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                 // Playback begins as soon as the player reports it is prepared.
                 m_VideoView.play();
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // The end of playback and the stop button both free the overlay and hide the host
                // container.
                freeVideoView();
                m_LayoutVideoView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) { }
        });
        Button btnStop = (Button) m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        btnStop.setOnClickListener((View v) -> {
            freeVideoView();
            m_LayoutVideoView.setVisibility(View.INVISIBLE);
        });

        final String path = ConstantsValue.VIDEO_SLIDE_PATH;
        // The source is set after a 100 ms delay, once the container has been attached below. The
        // null check skips loading if the overlay was freed before the runnable ran.
        m_VideoView.postDelayed(()-> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(path);
            }
        }, 100);

        m_LayoutVideoView.addView(m_ViewVideoContainer);
        m_LayoutVideoView.setVisibility(View.VISIBLE);
        UIUtils.fadeInView(m_LayoutVideoView, getResources().getColor(R.color.black));
    }

    private void freeVideoView() {
        // No-op when no overlay exists, so it can run before any preview or more than once.
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            // The player is released, then both fields are cleared together so that a null
            // m_VideoView means no overlay.
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("SettingVideoSlide", "freeVideoView()");
        }
    }
}
