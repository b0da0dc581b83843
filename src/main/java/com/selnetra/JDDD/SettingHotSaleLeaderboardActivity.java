/*
 * Settings screen for the hot-sale leaderboard: the number of records, the on/off switch, showing
 * sales counts and auto update. Each change is written through CommonUtils as soon as it is made.
 * The update button asks for confirmation, then loads the top 50 hot-sale dishes from the database
 * on a background thread and saves them to a file while a loading dialog is shown. Back requires
 * an SD card and returns result code 48.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.db.DBManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

public class SettingHotSaleLeaderboardActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Created once in initView, shown during a manual update and dismissed from the UI thread when
     * the update ends.
     */
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hot_sale_leaderboard);
        initView();
    }

    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this, true);
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_update_now).setOnClickListener(this);
        // Tapping the title scrolls the settings back to the top.
        findViewById(R.id.tv_setting_title).setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));
        RadioGroup rdoGrpNumRecords = findViewById(R.id.rdoGrp_leaderboard_num_records);
        // A stored 0 checks the 50-record button, the same as 50. Any other unlisted value leaves
        // no button checked. The check happens before the listener is attached, so it does not
        // rewrite the setting.
        switch (CommonUtils.getHotSaleLeaderboardRecord()) {
            case 0:
                rdoGrpNumRecords.check(R.id.rdoBtn_leaderboard_50_records);
                break;
            case 10:
                rdoGrpNumRecords.check(R.id.rdoBtn_leaderboard_10_records);
                break;
            case 20:
                rdoGrpNumRecords.check(R.id.rdoBtn_leaderboard_20_records);
                break;
            case 30:
                rdoGrpNumRecords.check(R.id.rdoBtn_leaderboard_30_records);
                break;
            case 40:
                rdoGrpNumRecords.check(R.id.rdoBtn_leaderboard_40_records);
                break;
            case 50:
                rdoGrpNumRecords.check(R.id.rdoBtn_leaderboard_50_records);
                break;
        }
        // Every selection stores its own count; picking 50 stores 50, so 0 is never written here.
        rdoGrpNumRecords.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_leaderboard_10_records) {
                CommonUtils.setHotSaleLeaderboardRecord(10);
            } else if (checkedId == R.id.rdoBtn_leaderboard_20_records) {
                CommonUtils.setHotSaleLeaderboardRecord(20);
            } else if (checkedId == R.id.rdoBtn_leaderboard_30_records) {
                CommonUtils.setHotSaleLeaderboardRecord(30);
            } else if (checkedId == R.id.rdoBtn_leaderboard_40_records) {
                CommonUtils.setHotSaleLeaderboardRecord(40);
            } else if (checkedId == R.id.rdoBtn_leaderboard_50_records) {
                CommonUtils.setHotSaleLeaderboardRecord(50);
            }
        });
        ToggleButton tBtnShowLeaderboard = findViewById(R.id.tBtn_show_leaderboard);
        boolean isOn = CommonUtils.isHotSaleLeaderboardEnabled();
        tBtnShowLeaderboard.setChecked(isOn);
        updateLeaderboardView(isOn);
        tBtnShowLeaderboard.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed limits saving to user taps and ignores programmatic setChecked calls.
            if (buttonView.isPressed()) {
                CommonUtils.setHotSaleLeaderboardEnabled(isChecked);
                updateLeaderboardView(isChecked);
            }
        });
        ToggleButton tBtnDisplaySalesCount = findViewById(R.id.tBtn_display_sales_count);
        tBtnDisplaySalesCount.setChecked(CommonUtils.isHotSaleLeaderboardShowSalesCount());
        tBtnDisplaySalesCount.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setHotSaleLeaderboardShowSalesCount(isChecked);
            }
        });
        ToggleButton tBtnAutoUpdate = findViewById(R.id.tBtn_hot_sale_auto_update);
        tBtnAutoUpdate.setChecked(CommonUtils.isHotSaleLeaderboardAutoUpdate());
        tBtnAutoUpdate.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isPressed()) {
                CommonUtils.setHotSaleLeaderboardAutoUpdate(isChecked);
            }
        });
    }

    /**
     * When off, the mask button becomes visible and the state text turns red; when on, the mask is
     * set to INVISIBLE and the text is black.
     */
    private void updateLeaderboardView(boolean enabled) {
        Button actionBlockMask = findViewById(R.id.btn_action_block);
        TextView textViewState = findViewById(R.id.tv_leaderboard_state);
        if (enabled) {
            actionBlockMask.setVisibility(View.INVISIBLE);
            textViewState.setText(getString(R.string.on));
            textViewState.setTextColor(Color.BLACK);
        } else {
            actionBlockMask.setVisibility(View.VISIBLE);
            textViewState.setText(getString(R.string.off));
            textViewState.setTextColor(Color.RED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        setResult(48);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            onBackPressed();
        } else if (id == R.id.btn_update_now) {
            showConfirmUpdateDialog();
        }
    }

    /**
     * The update runs only on confirm; cancel just closes the dialog.
     */
    private void showConfirmUpdateDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.prompt_update_leaderboard));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> doUpdateLeaderboard());
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * The database query and the file write run on a worker thread, and the dialog is dismissed
     * back on the UI thread through runOnUiThread.
     */
    private void doUpdateLeaderboard() {
        DialogManager.show(m_DialogLoading);
        new Thread(() -> {
            // True when sync-all is off; passed to the query together with a fixed limit of 50,
            // whatever count is chosen for display.
            boolean forFullGallery = !CommonUtils.isSyncAllEnabled();
            FileUtils.saveItemSalesCountList(DBManager.getInstance().getHotSaleDishList(50, forFullGallery));
            runOnUiThread(() -> DialogManager.dismiss(m_DialogLoading));
        }).start();
    }
}
