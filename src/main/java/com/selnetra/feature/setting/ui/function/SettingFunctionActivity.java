/*
 * Hosts the function settings screen, a column of six buttons where pressing one highlights it and
 * swaps the matching settings fragment into view_fragment_container. initView builds m_ButtonList
 * and wires each button to selectButton. It then picks the opening page, local server when a
 * server is being unregistered and general otherwise. Back leaves with result code 28 unless no SD
 * card is present.
 */
package com.selnetra.feature.setting.ui.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingFunctionActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * The six section buttons in the order they are added in initView; selectButton walks this
     * list so that exactly one button ends up selected.
     */
    List<Button> m_ButtonList;
    Button m_ButtonGeneral;
    Button m_ButtonPayment;
    Button m_ButtonTableNum;
    Button m_ButtonLocalServer;
    Button m_ButtonOrder;
    Button m_ButtonHelp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_function);
        initView();
    }

    private void initView() {
        ScrollView m_ScrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(m_ScrollView);
        TextView m_TextViewTitle = findViewById(R.id.tv_setting_title);
        // Tapping the title smoothly scrolls the settings column back to the top.
        m_TextViewTitle.setOnClickListener(view -> m_ScrollView.smoothScrollTo(0, 0));

        // Only the back button goes through onClick; the section buttons get their own lambdas
        // below, so the allowClick check in onClick applies to back alone.
        findViewById(R.id.btn_back).setOnClickListener(this);

        m_ButtonGeneral = findViewById(R.id.btn_setting_function_general);

        m_ButtonPayment = findViewById(R.id.btn_setting_payment);
        m_ButtonTableNum = findViewById(R.id.btn_setting_table_num);
        m_ButtonLocalServer = findViewById(R.id.btn_setting_local_server);
        m_ButtonOrder = findViewById(R.id.btn_setting_order);
        m_ButtonHelp = findViewById(R.id.btn_setting_help);

        m_ButtonList = new ArrayList<>();
        m_ButtonList.add(m_ButtonGeneral);
        m_ButtonList.add(m_ButtonPayment);
        m_ButtonList.add(m_ButtonTableNum);
        m_ButtonList.add(m_ButtonLocalServer);
        m_ButtonList.add(m_ButtonOrder);
        m_ButtonList.add(m_ButtonHelp);

        for (Button btn : m_ButtonList) {
            // Each button passes itself to selectButton, which compares by reference against the
            // fields.
            btn.setOnClickListener(view -> selectButton((Button) view));
        }

        // While unregistering a server, the local server page opens first.
        if (CommonUtils.isUnregisteringServer()) {
            selectButton(m_ButtonLocalServer);
        } else {
            selectButton(m_ButtonGeneral);
        }

        // Window fitting happens only while m_IsViewInitialized is false; didInitializeView is
        // called afterwards either way.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 3);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 9);
        }
        super.didInitializeView();
    }

    /**
     * Every call replaces the fragment without adding a back stack entry, even when the same button
     * is pressed again. onBackPressed does not call super, so the back stack is not used.
     */
    private void selectButton(Button view) {
        // Pressing Payment, for example, marks it selected with white text and resets the other
        // five to unselected with black_text colour.
        for (Button btn : m_ButtonList) {
            if (btn == view) {
                btn.setSelected(true);
                btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn.setSelected(false);
                btn.setTextColor(getResources().getColor(R.color.black_text));
            }
        }

        // The chain compares by identity, so a button outside these six fields changes the
        // highlight but leaves the current fragment in place.
        if (view == m_ButtonGeneral) {
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, new SettingFunctionGeneralFragment()).commit();
        } else if (view == m_ButtonPayment) {
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, new SettingFunctionPaymentFragment()).commit();
        } else if (view == m_ButtonTableNum) {
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, new SettingFunctionTableNumFragment()).commit();
        } else if (view == m_ButtonLocalServer) {
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, new SettingFunctionLocalServerFragment()).commit();
        } else if (view == m_ButtonOrder) {
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, new SettingFunctionOrderFragment()).commit();
        } else if (view == m_ButtonHelp) {
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, new SettingFunctionHelpFragment()).commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Without an SD card the screen stays open and a toast is shown instead.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            // Result code 28 is handed to the caller, then the activity closes with a
            // slide-to-the-right animation.
            setResult(28);
            finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
    }

    @Override
    public void onClick(View view) {

        // When UIUtils.allowClick returns false the click is dropped and back is not triggered.
        if (!UIUtils.allowClick()) {
            return;
        }

        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
