/*
 * Lets the user turn two background videos on or off: row 0 is the main screen and every other row
 * is the menu. A two-row list shows each slot's title, a playback checkbox and a preview
 * thumbnail. Checking the box opens a video picker, and onActivityResult saves the chosen video to
 * that slot; unchecking it asks for confirmation and then deletes the slot's files.
 * m_SelectedPosition carries the row from the checkbox to the picker result. Tapping a preview
 * builds a player inside m_LayoutVideoView, and freeVideoView tears it down before any new player
 * is built.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selnetra.constant.ConstantsValue;
import com.selnetra.main.EasyOrder;
import com.selnetra.manager.LruCacheManager;
import com.selnetra.ui.myview.TextureVideoView;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

public class SettingVideoBackgroundActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Request code used to recognise the video picker's result in onActivityResult.
     */
    private static final int REQUEST_PICK_GALLERY_VIDEO = 200;

    private LinearLayout m_LayoutMain;
    private RelativeLayout m_LayoutVideoView;

    private TextView m_TextViewTitle;

    private ListView m_ListView;
    private ListViewAdapter m_ListViewAdapter;

    /**
     * Row whose checkbox launched the picker, because the activity result does not carry the row.
     */
    private int m_SelectedPosition;

    /**
     * The player being shown and its inflated container. Both are set together in initVideoView
     * and cleared together in freeVideoView, and both are null when no video is shown.
     */
    private TextureVideoView m_VideoView;
    private View m_ViewVideoContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results with any other request code are only passed to the superclass.
        if (requestCode == REQUEST_PICK_GALLERY_VIDEO) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                // On success the slot's flag is set. On failure or cancel the flag is cleared,
                // which also evicts the cached preview and broadcasts a skin update.
                if (saveVideo(m_SelectedPosition, uri, this)) {
                    UIUtils.showToast(SettingVideoBackgroundActivity.this, getString(R.string.prompt_file_save_success));
                    setPlaybackEnabled(m_SelectedPosition, true);
                } else {
                    UIUtils.showConfirmDialog(this, getString(R.string.prompt_file_save_failure));
                    setPlaybackEnabled(m_SelectedPosition, false);
                }
            } else {
                // A cancelled picker leaves the checkbox that the user ticked still checked, so
                // the flag is cleared here and the refresh below unchecks it again.
                setPlaybackEnabled(m_SelectedPosition, false);
            }

            // Rebinding the rows re-reads the stored flags, so each checkbox and preview follows
            // the saved state.
            m_ListViewAdapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        m_LayoutMain = (LinearLayout) findViewById(R.id.layout_video_settings);
        m_LayoutVideoView = (RelativeLayout) findViewById(R.id.layout_video_view_container);

        m_TextViewTitle = (TextView) findViewById(R.id.tv_video_settings_title);

        m_ListView = (ListView) findViewById(R.id.lv_dishes);

        // 返回按钮
        findViewById(R.id.btn_back).setOnClickListener(SettingVideoBackgroundActivity.this);
    }

    private void initData() {
        // ColorDrawable(0) is fully transparent, so pressed rows show no highlight.
        m_ListView.setSelector(new ColorDrawable(0));
        m_ListViewAdapter = new ListViewAdapter();
        m_ListView.setAdapter(m_ListViewAdapter);
        // Lets the checkbox and preview inside each row take focus and clicks instead of the whole
        // row.
        m_ListView.setItemsCanFocus(true);

        changeSkin();
    }

    private void changeSkin() {
        // Main background is loaded at 800x600, falling back to R.drawable.bg.
        UIUtils.loadSkinImage(m_LayoutMain, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        ViewTreeObserver vto = m_LayoutMain.getViewTreeObserver();
        // The title image is loaded only after the first layout pass; the listener removes itself
        // so it runs once, using the older removal method below Jelly Bean.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    m_LayoutMain.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    m_LayoutMain.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TextViewTitle, "local_title.png");
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Clicks rejected by UIUtils.allowClick are ignored.
        if (!UIUtils.allowClick()) {
            return;
        }

        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back is refused and the user stays on this screen.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(SettingVideoBackgroundActivity.this, R.string.no_sdcard);
            return;
        }

        m_LayoutVideoView.requestFocus();

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Frees any previous player first, so at most one container is attached. It returns without
     * showing anything when the slot's playback flag is off, with position 0 checking the main
     * flag and every other position the menu flag.
     */
    private void initVideoView(final int position) {
        freeVideoView();

        if (position == 0) {
            if (!CommonUtils.isMainBGVideoPlaybackEnabled()) {
                return;
            }
        } else {
            if (!CommonUtils.isMenuBGVideoPlaybackEnabled()) {
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent; it is attached to m_LayoutVideoView further down.
        m_ViewVideoContainer = inflater.inflate(R.layout.layout_video_container, null);
        m_VideoView = m_ViewVideoContainer.findViewById(R.id.videoView);
        m_VideoView.setScaleType(TextureVideoView.ScaleType.SCALE_FILL);
        // Playback starts as soon as the player is prepared. When the video ends, the player is
        // released and the container hidden, just as the stop button does.
        m_VideoView.setMediaPlayerListener(new TextureVideoView.MediaPlayerListener() {
            @Override
            public void onVideoPrepared(MediaPlayer mp) {
                m_VideoView.play();
            }

            @Override
            public void onVideoEnd(MediaPlayer mp) {
                freeVideoView();
                m_LayoutVideoView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onVideoDestroyed(MediaPlayer mp) {

            }
        });

        Button stopButton = m_ViewVideoContainer.findViewById(R.id.btn_videoView_stop);
        stopButton.setOnClickListener(view -> {
            freeVideoView();
            m_LayoutVideoView.setVisibility(View.INVISIBLE);
        });

        final String videoPath = getVideoPath(position);
        // The source is set 100 ms later. The null check skips it if freeVideoView ran in the
        // meantime, for example when stop was tapped.
        m_VideoView.postDelayed(() -> {
            if (m_VideoView != null) {
                m_VideoView.setDataSource(videoPath);
            }
        },100);
        m_LayoutVideoView.addView(m_ViewVideoContainer);
        m_LayoutVideoView.setVisibility(View.VISIBLE);
        // The container fades in over black.
        UIUtils.fadeInView(m_LayoutVideoView, getResources().getColor(R.color.black));
    }

    /**
     * Does nothing when no container exists, so it may be called repeatedly. It detaches the
     * container before releasing the player. Nulling both fields also makes the delayed
     * setDataSource skip.
     */
    private void freeVideoView() {
        if (m_ViewVideoContainer != null) {
            if (m_ViewVideoContainer.getParent() != null) {
                ((ViewGroup) m_ViewVideoContainer.getParent()).removeView(m_ViewVideoContainer);
            }
            m_VideoView.clearAnimation();
            m_VideoView.releasePlayer();

            m_ViewVideoContainer = null;
            m_VideoView = null;
            Log.d("SettingVideoBGActivity", "freeVideoView()");
        }
    }

    /**
     * Always has two rows, and rows carry no item objects: each row's title, paths and flag come
     * from its position.
     */
    class ListViewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (view == null) {
                // Views are reused, so every listener and visibility below is set again on each
                // bind.
                view = LayoutInflater.from(SettingVideoBackgroundActivity.this).inflate(R.layout.activity_setting_video_bg_item, viewGroup, false);
            }

            TextView textViewTitle = (TextView) view.findViewById(R.id.tv_title);
            TextView textViewNotAvailable = (TextView) view.findViewById(R.id.tv_not_available);
            RelativeLayout layoutVideoPreview = (RelativeLayout) view.findViewById(R.id.layout_video_preview);
            ImageView imageViewVideoPreview = (ImageView) view.findViewById(R.id.iv_video_preview);
            CheckBox checkBoxPlaybackEnabled = (CheckBox) view.findViewById(R.id.checkbox_video_playback);

            textViewTitle.setText(getTitleStringId(position));
            checkBoxPlaybackEnabled.setChecked(isPlaybackEnabled(position));
            // The isPressed check ignores changes made in code: the setChecked above on a recycled
            // row, which still has its previous listener, and the resets made by the dialog
            // buttons. Only real taps open the picker or the delete dialog.
            checkBoxPlaybackEnabled.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Log.e("onCheckedChanged", "" + isChecked);
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // 打开相册选择视频
                        m_SelectedPosition = position;
                        Intent intent = new Intent();
                        intent.setType("video/*");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Asks for any video through a chooser that has no title.
                        startActivityForResult(Intent.createChooser(intent, null), REQUEST_PICK_GALLERY_VIDEO);
                    } else {
                        // 删除视频
                        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(SettingVideoBackgroundActivity.this);
                        builder.setMessage(getResources().getString(R.string.prompt_video_remove_confirm));
                        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
                            // Deletes the video, its preview image and its thumbnail, and frees
                            // the decoded preview. Clearing the flag then evicts the cached bitmap
                            // and broadcasts the skin update.
                            FileUtils.delete(getVideoPath(position));
                            FileUtils.delete(getVideoPreviewPath(position));
                            FileUtils.delete(getVideoPreviewThumbPath(position));
                            UIUtils.freeVideoImage(getVideoPreviewPath(position));
                            setPlaybackEnabled(position, false);
                            checkBoxPlaybackEnabled.setChecked(false);
                            m_ListViewAdapter.notifyDataSetChanged();
                        });
                        builder.setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> {
                            // Cancel re-checks the box; because this change is not a press, it
                            // does not reopen the picker.
                            checkBoxPlaybackEnabled.setChecked(true);
                        });
                        // Not cancelable, so one of the two buttons always decides the checkbox
                        // state.
                        builder.setCancelable(false);
                        UIUtils.decorateAlertDialog(builder.show(), true);
                    }
                }
            });

            layoutVideoPreview.setOnClickListener(view1 -> {
                initVideoView(position);
            });

            // The preview is shown, with its thumbnail, only while the slot is enabled; otherwise
            // the "not available" text is shown.
            if (isPlaybackEnabled(position)) {
                layoutVideoPreview.setVisibility(View.VISIBLE);
                textViewNotAvailable.setVisibility(View.INVISIBLE);
                FileUtils.loadThumbnailImage(imageViewVideoPreview, getVideoPreviewThumbPath(position));
            } else {
                layoutVideoPreview.setVisibility(View.INVISIBLE);
                textViewNotAvailable.setVisibility(View.VISIBLE);
            }

            return view;
        }

    }

    /**
     * Position 0 maps to the main background and any other position to the menu; the preview and
     * thumbnail helpers below follow the same rule.
     */
    private String getVideoPath(int position) {
        if (position == 0) {
            return ConstantsValue.VIDEO_BACKGROUND_PATH; // 主界面视频文件路径
        } else {
            return ConstantsValue.VIDEO_MENU_PATH; // 菜单视频文件路径
        }
    }

    private String getVideoPreviewPath(int position) {
        if (position == 0) {
            return ConstantsValue.VIDEO_BACKGROUND_PREVIEW_PATH; // 主界面预览背景图
        } else {
            return ConstantsValue.VIDEO_MENU_PREVIEW_PATH; // 菜单预览背景图
        }
    }

    private String getVideoPreviewThumbPath(int position) {
        if (position == 0) {
            return ConstantsValue.VIDEO_BACKGROUND_PREVIEW_THUMB_PATH; // 主界面预览背景图的缩略图
        } else {
            return ConstantsValue.VIDEO_MENU_PREVIEW_THUMB_PATH; // 菜单预览背景图的缩略图
        }
    }

    /**
     * Stores the flag for the slot. When disabling, it also removes the preview bitmap from
     * LruCacheManager cache 4 and sends "event.skinRsc.updated" through the application's
     * LocalBroadcastManager to receivers in this process.
     */
    private void setPlaybackEnabled(int position, boolean flag) {
        if (position == 0) {
            CommonUtils.setMainBGVideoPlaybackEnabled(flag);
        } else {
            CommonUtils.setMenuBGVideoPlaybackEnabled(flag);
        }
        if (!flag) {
            LruCacheManager.getInstance().getCache(4).removeBitmapFromCache(getVideoPreviewPath(position));
            Intent intent = new Intent("event.skinRsc.updated");
            LocalBroadcastManager.getInstance(EasyOrder.getInstance()).sendBroadcast(intent);
        }
    }

    private boolean isPlaybackEnabled(int position) {
        boolean result = false;
        if (position == 0) {
            result = CommonUtils.isMainBGVideoPlaybackEnabled();
        } else {
            result = CommonUtils.isMenuBGVideoPlaybackEnabled();
        }
        return result;
    }

    /**
     * Copies the picked video into the slot's local file through FileUtils and returns its success
     * result, which decides the toast or the error dialog.
     */
    private boolean saveVideo(int position, Uri uri, Context context) {
        boolean result = false;
        if (position == 0) {
            result = FileUtils.saveMainBGVideoToLocal(uri, context);
        } else {
            result = FileUtils.saveMenuBGVideoToLocal(uri, context);
        }
        return result;
    }

    private int getTitleStringId(int position) {
        // The default is overwritten by both branches.
        int titleStringId = R.string.setting_video_bg_main;
        if (position == 0) {
            titleStringId = R.string.setting_video_bg_main;
        } else {
            titleStringId = R.string.setting_video_bg_menu;
        }
        return titleStringId;
    }
}
