/*
 * Settings screen with a column of six section buttons and a fragment container that shows the
 * chosen section. selectButton is the only place the section changes. It marks one button selected
 * with white text, resets the others, and puts a new fragment for that section into the container.
 * At creation the local server section is chosen while a server is being unregistered, and the
 * general section otherwise. Back goes through the click check in onClick, and leaving requires an
 * SD card.
 */
package com.selnetra.app.setting.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingFunctionActivity extends JDDDActivity implements View.OnClickListener{

    Button m_ButtonGeneral;
    Button m_ButtonPayment;
    Button m_ButtonTableNum;
    Button m_ButtonLocalServer;
    Button m_ButtonOrder;
    Button m_ButtonHelp;

    /**
     * Holds the six section buttons. selectButton compares against them by reference, so a button
     * not in this list is never highlighted or reset.
     */
    List<Button> m_ButtonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_function);

        initView();
    }

    private void initView() {
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);
        TextView settingTitle = findViewById(R.id.tv_setting_title);
        // Tapping the title scrolls the settings list back to the top.
        settingTitle.setOnClickListener(v->scrollView.smoothScrollTo(0, 0));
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

        // Section buttons call selectButton directly and skip the UIUtils.allowClick check that
        // the back button goes through.
        for(Button btn : m_ButtonList) {
            btn.setOnClickListener(v -> selectButton((Button)v));
        }

        // While a server is being unregistered, the local server section opens first.
        if (CommonUtils.isUnregisteringServer()) {
            selectButton(m_ButtonLocalServer);
        } else {
            selectButton(m_ButtonGeneral);
        }

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 3);
        UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 9);
    }

    /**
     * Each call builds a new fragment, even for the button that is already selected, and replaces
     * the shown one without a back stack entry.
     */
    private void selectButton(Button clickBtn) {
        for(Button btn : m_ButtonList) {
            // Selected state and text color are set together for every button in the list, so
            // after each call only the clicked button is highlighted.
            if (btn == clickBtn) {
                btn.setSelected(true);
                btn.setTextColor(getResources().getColor(R.color.white));
            } else {
                btn.setSelected(false);
                btn.setTextColor(getResources().getColor(R.color.black_text));
            }
        }

        if (clickBtn == m_ButtonGeneral) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_fragment_container, new SettingFunctionGeneralFragment()).commit();
        } else if (clickBtn == m_ButtonPayment) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_fragment_container, new SettingFunctionPaymentFragment()).commit();
        } else if (clickBtn == m_ButtonTableNum) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_fragment_container, new SettingFunctionTableNumFragment()).commit();
        } else if (clickBtn == m_ButtonLocalServer) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_fragment_container, new SettingFunctionLocalServerFragment()).commit();
        } else if (clickBtn == m_ButtonOrder) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_fragment_container, new SettingFunctionOrderFragment()).commit();
        } else if(clickBtn == m_ButtonHelp) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.view_fragment_container, new SettingFunctionHelpFragment()).commit();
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

        // Result code 28 is handed to the caller, unlike the 14 returned by the log screens.
        setResult(28);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    @Override
    public void onClick(View v) {
        // The click is dropped whenever UIUtils.allowClick() returns false.
        if(!UIUtils.allowClick())
            return;

        if(v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
