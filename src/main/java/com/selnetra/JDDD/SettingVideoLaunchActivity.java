/*
 * Settings screen where the user picks a launch video, previews it or removes it. A single-row
 * list binds a checkbox to CommonUtils' launch-video flag. Ticking the box opens a content
 * chooser, and onActivityResult saves the chosen video through FileUtils, then sets the flag from
 * the outcome. Unticking asks for confirmation before deleting the stored video, preview and
 * thumbnail. Tapping the preview builds a TextureVideoView overlay inside m_LayoutVideoView.
 * m_ViewVideoContainer and m_VideoView are set and cleared together, and freeVideoView tears them
 * down before a new overlay is built, when playback ends, and when stop is pressed.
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

public class SettingVideoLaunchActivity extends JDDDActivity implements View.OnClickListener {

    private LinearLayout m_LayoutMain;
    private TextView m_TextViewTitle;
    private ListView m_ListView;
    private ListViewAdapter m_ListViewAdapter;
    private TextureVideoView m_VideoView;
    private RelativeLayout m_LayoutVideoView;
    private View m_ViewVideoContainer;

    /**
     * Request code passed to startActivityForResult when the chooser opens, and matched in
     * onActivityResult to recognise the returned pick.
     */
    private static final int REQUEST_PICK_GALLERY_VIDEO = 200;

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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the chooser, clears the flag,
        // because the user had already ticked the box before the chooser opened.
        switch (requestCode) {
            case REQUEST_PICK_GALLERY_VIDEO:
                if (resultCode == RESULT_OK){
                    // The returned Intent is read only on RESULT_OK. The flag follows whether
                    // FileUtils saved the picked Uri, so a failed copy leaves playback disabled.
                    if (FileUtils.saveLaunchVideoToLocal(data.getData(), this)) {
                        UIUtils.showToast(this, getString(R.string.prompt_file_save_success));
                        CommonUtils.setLaunchVideoPlaybackEnabled(true);
                    } else {
                        UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                        CommonUtils.setLaunchVideoPlaybackEnabled(false);
                    }
                } else {
                    CommonUtils.setLaunchVideoPlaybackEnabled(false);
                }
                // Rebinding the single row makes getView re-read the flag, which syncs the
                // checkbox and shows or hides the preview.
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
        // A transparent selector hides the row highlight, and setItemsCanFocus lets the checkbox
        // and preview inside the row take focus.
        m_ListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        m_ListViewAdapter = new ListViewAdapter();
        m_ListView.setAdapter(m_ListViewAdapter);
        m_ListView.setItemsCanFocus(true);
        changeSkin();
    }

    private void changeSkin() {
        // The background skin is applied now, and the title skin waits for the global layout
        // listener registered next.
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        m_LayoutMain.getViewTreeObserver().addOnGlobalLayoutListener(mGlobalLayoutListener);
    }

    // Loads the title skin once after the first layout pass
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // The listener removes itself before loading, so the title image loads once on the first
        // layout pass rather than on every relayout. The removal method was renamed at API 16,
        // hence the branch.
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
        // Clicks that UIUtils.allowClick refuses are dropped before dispatch.
        if (!UIUtils.allowClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the back press is swallowed and the screen stays open, showing only a
        // toast.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        // Focus moves to the overlay container before finishing. The transition is set after
        // super.onBackPressed so that it replaces the default exit animation.
        m_LayoutVideoView.requestFocus();
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Single-row adapter with no backing list: the row's state comes from CommonUtils flags and
     * fixed ConstantsValue paths, so getItem and getItemId return fixed values.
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
            // A recycled convertView is reused when the ListView passes one; child views are
            // looked up again on every bind because no holder is kept.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingVideoLaunchActivity.this).inflate(R.layout.activity_setting_video_launch_item, parent, false);
            }
            TextView tvNotAvailable = (TextView) convertView.findViewById(R.id.tv_not_available);
            RelativeLayout layoutVideoPreview = (RelativeLayout) convertView.findViewById(R.id.layout_video_preview);
            ImageView ivPreview = (ImageView) convertView.findViewById(R.id.iv_video_preview);
            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_video_playback);
            // A recycled row still carries its previous listener while this setChecked runs, which
            // is one reason the listener below ignores changes not made by a press.
            checkBox.setChecked(CommonUtils.isLaunchVideoPlaybackEnabled());
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Log.e("onCheckedChanged", "" + isChecked);
                // isPressed is true only during a user touch, so the programmatic setChecked calls
                // on rebind and in the dialog buttons do not reopen the chooser or the dialog.
                if (buttonView.isPressed()) {
                    // The flag is not set here; it is set in onActivityResult once the picked
                    // video has been saved.
                    if (isChecked) {
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO);
                    } else {
                        // The dialog is non-cancelable, so back or an outside touch cannot dismiss
                        // it and one of its two buttons always decides the checkbox state.
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoLaunchActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
                        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                            // Confirm deletes the video, its preview and its thumbnail, clears the
                            // flag, then rebinds so the "not available" text replaces the preview.
                            FileUtils.delete(ConstantsValue.VIDEO_LAUNCH_PATH);
                            FileUtils.delete(ConstantsValue.VIDEO_LAUNCH_PREVIEW_PATH);
                            FileUtils.delete(ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH);
                            CommonUtils.setLaunchVideoPlaybackEnabled(false);
                            checkBox.setChecked(false);
                            m_ListViewAdapter.notifyDataSetChanged();
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            // Cancel re-ticks the box; the change is not pressed, so the listener
                            // returns without acting.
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

            // INVISIBLE rather than GONE keeps the row the same size whether or not a video is
            // stored.
            if (CommonUtils.isLaunchVideoPlaybackEnabled()) {
                layoutVideoPreview.setVisibility(View.VISIBLE);
                tvNotAvailable.setVisibility(View.INVISIBLE);
                FileUtils.loadThumbnailImage(ivPreview, ConstantsValue.VIDEO_LAUNCH_PREVIEW_THUMB_PATH);
            } else {
                layoutVideoPreview.setVisibility(View.INVISIBLE);
                tvNotAvailable.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private void initVideoView() {
        // The previous overlay is removed first, so tapping the preview twice does not stack two
        // players in m_LayoutVideoView.
        freeVideoView();
        if (!CommonUtils.isLaunchVideoPlaybackEnabled()) {
            return;
        }
        // Inflated without a parent and added to m_LayoutVideoView only after the player and stop
        // button are configured.
        m_ViewVideoContainer = LayoutInflater.from(this).inflate(R.layout.layout_video_container, null);
        m_VideoView = (TextureVideoView) m_ViewVideoContainer.findViewById(R.id.videoView);
        // SCALE_FILL when CommonUtils reports the fill setting, otherwise SCALE_FIT.
        if (CommonUtils.isLaunchVideoScaleFill()) {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        } else {
            m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FIT);
        }
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                 m_VideoView.play();
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                // Reaching the end of the video does the same as the stop button: the overlay is
                // freed and its container hidden.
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

        final String path = ConstantsValue.VIDEO_LAUNCH_PATH;
        // The runnable fires at least 100 ms later, after the addView below has attached the
        // container. It reads the field when it runs, so if the overlay was freed in the meantime
        // no file is loaded.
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
        // Without a current overlay this does nothing, so it can be called before any preview and
        // called repeatedly.
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup)m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            // The player is released before both fields are nulled together, so later null checks
            // on m_VideoView mean no overlay exists.
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();
            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("SettingVideoLaunch", "freeVideoView()");
        }
    }
}
