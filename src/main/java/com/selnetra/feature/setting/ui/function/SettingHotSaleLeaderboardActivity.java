/*
 * Settings screen for the hot-sale leaderboard. The radio group, three toggles and the state label
 * all read and write CommonUtils, and the on/off toggle also controls a block button. A manual
 * update, confirmed through a dialog, builds the sales-count list on a background thread. The
 * loading dialog created in initView stays up until that thread posts back to the UI thread.
 * Leaving the screen goes through onBackPressed, which sets a result code before finishing.
 */
package com.selnetra.feature.setting.ui.function;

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

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingHotSaleLeaderboardActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Created once in initView and reused for every manual update.
     */
    private Dialog m_DialogLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_hot_sale_leaderboard);

        initView();


    }

    /**
     * 初始化
     */
    private void initView() {
        m_DialogLoading = UIUtils.createLoadingDialog(this, true);
        ScrollView scrollView = (ScrollView) findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_update_now).setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.tv_setting_title);
        titleTv.setOnClickListener(v -> scrollView.smoothScrollTo(0, 0));

        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rdoGrp_leaderboard_num_records);
        // A stored 0 checks the 50-record option, so 0 is shown as 50. Any value other than 0, 10,
        // 20, 30, 40 or 50 leaves the group with no option checked.
        int num = CommonUtils.getHotSaleLeaderboardRecord();
        switch (num) {
            case 0:
                radioGroup.check(R.id.rdoBtn_leaderboard_50_records);
                break;
            case 10:
                radioGroup.check(R.id.rdoBtn_leaderboard_10_records);
                break;
            case 20:
                radioGroup.check(R.id.rdoBtn_leaderboard_20_records);
                break;
            case 30:
                radioGroup.check(R.id.rdoBtn_leaderboard_30_records);
                break;
            case 40:
                radioGroup.check(R.id.rdoBtn_leaderboard_40_records);
                break;
            case 50:
                radioGroup.check(R.id.rdoBtn_leaderboard_50_records);
                break;
        }

        // The listener is attached after the initial check, so that check does not write back. It
        // only writes 10 to 50, so once the user picks an option a stored 0 is replaced.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.rdoBtn_leaderboard_10_records)
                CommonUtils.setHotSaleLeaderboardRecord(10);
            else if (checkedId == R.id.rdoBtn_leaderboard_20_records)
                CommonUtils.setHotSaleLeaderboardRecord(20);
            else if (checkedId == R.id.rdoBtn_leaderboard_30_records)
                CommonUtils.setHotSaleLeaderboardRecord(30);
            else if (checkedId == R.id.rdoBtn_leaderboard_40_records)
                CommonUtils.setHotSaleLeaderboardRecord(40);
            else if (checkedId == R.id.rdoBtn_leaderboard_50_records)
                CommonUtils.setHotSaleLeaderboardRecord(50);
        });

        ToggleButton showLeaderboardTBtn = (ToggleButton) findViewById(R.id.tBtn_show_leaderboard);
        boolean isEnabled = CommonUtils.isHotSaleLeaderboardEnabled();
        showLeaderboardTBtn.setChecked(isEnabled);
        // Sets the label and block button before the listener is attached, so the screen matches
        // the stored flag from the start.
        updateLeaderboardView(isEnabled);
        showLeaderboardTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) {
                CommonUtils.setHotSaleLeaderboardEnabled(isChecked);
                updateLeaderboardView(isChecked);
            }
        });

        ToggleButton showSalesCntTBtn = (ToggleButton) findViewById(R.id.tBtn_display_sales_count);
        showSalesCntTBtn.setChecked(CommonUtils.isHotSaleLeaderboardShowSalesCount());
        showSalesCntTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setHotSaleLeaderboardShowSalesCount(isChecked);
        });

        ToggleButton autoUpdateTBtn = (ToggleButton) findViewById(R.id.tBtn_hot_sale_auto_update);
        autoUpdateTBtn.setChecked(CommonUtils.isHotSaleLeaderboardAutoUpdate());
        autoUpdateTBtn.setOnCheckedChangeListener((button, isChecked) -> {
            if (button.isPressed()) CommonUtils.setHotSaleLeaderboardAutoUpdate(isChecked);
        });

        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
        }

        super.didInitializeView();
    }

    /**
     * On hides the block button and shows the on text in black; off shows the block button and the
     * off text in red.
     */
    private void updateLeaderboardView(boolean isEnabled) {
        TextView stateTv = (TextView) findViewById(R.id.tv_leaderboard_state);
        Button blockBtn = (Button) findViewById(R.id.btn_action_block);
        if (isEnabled) {
            blockBtn.setVisibility(View.INVISIBLE);
            stateTv.setText(getString(R.string.on));
            stateTv.setTextColor(Color.BLACK);
        } else {
            blockBtn.setVisibility(View.VISIBLE);
            stateTv.setText(getString(R.string.off));
            stateTv.setTextColor(Color.RED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Without an SD card, the back press is consumed: a toast is shown and the activity stays
     * open. Otherwise it finishes with CODE_SETTING_LEADERBOARD as the result code and slides out
     * to the right.
     */
    @Override
    public void onBackPressed() {
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        setResult(ConstantsValue.CODE_SETTING_LEADERBOARD);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        // The back button goes through onBackPressed, so it gets the same SD card check as the
        // system back key.
        if (v.getId() == R.id.btn_back)
            onBackPressed();
        else if (v.getId() == R.id.btn_update_now)
            showConfirmUpdateDialog();
    }

    /****************** 数据更新相关 ******************/

    /**
     * 确认更新
     */
    private void showConfirmUpdateDialog() {
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(getResources().getString(R.string.prompt_update_leaderboard));
        // Only the confirm button starts the update; cancel just closes the dialog.
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            doUpdateLeaderboard();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * 执行更新
     */
    private void doUpdateLeaderboard() {
        DialogManager.show(m_DialogLoading);
        // The database query and file write run off the UI thread; the loading dialog is dismissed
        // through runOnUiThread after both finish.
        new Thread(() -> {
            // Holds the negation of CommonUtils.isSyncAllEnabled(), and that value is passed to
            // the query as its second argument.
            boolean isSyncAllEnabled = !CommonUtils.isSyncAllEnabled();
            // Always passes 50 as the count, whatever record count is chosen in the radio group,
            // and saves the result through FileUtils.
            FileUtils.saveItemSalesCountList(DBManager.getInstance().getHotSaleDishList(50,
                    isSyncAllEnabled));
            runOnUiThread(() -> {
                DialogManager.dismiss(m_DialogLoading);
            });
        }).start();
    }
}
