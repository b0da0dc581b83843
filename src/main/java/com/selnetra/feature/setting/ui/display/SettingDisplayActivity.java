/*
 * Hosts the display settings screen, where a column of eight buttons picks which settings fragment
 * fills view_fragment_container. selectButton highlights the tapped button, greys the rest and
 * swaps in a new fragment for it, and the General page is shown when the view is built. Leaving
 * the screen, by system back or the back button, needs an SD card. With one, it returns
 * CODE_SETTING_DISPLAY as the result and plays a slide-right transition. Without one, it shows a
 * toast and stays.
 */
package com.selnetra.feature.setting.ui.display;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.feature.slideshow.ui.SettingSlideFragment;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.List;

public class SettingDisplayActivity extends JDDDActivity implements View.OnClickListener {

    Button          m_ButtonGeneral;
    Button          m_ButtonImage;
    Button          m_ButtonVideo;
    Button          m_ButtonColorAdjust;
    Button          m_ButtonSlideshow;
    Button          m_ButtonItemCategory;
    Button          m_ButtonItemDetail;
    Button          m_ButtonItemList;

    /**
     * Holds every section button so initView can wire them and selectButton can restyle them in
     * one pass. A button left out of it would keep its old highlight.
     */
    List<Button>    m_ButtonList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting_display);

        initView();
    }

    private void initView() {
        ScrollView scrollView = findViewById(R.id.sv_setting);
        OverScrollDecoratorHelper.setUpOverScroll(scrollView);

        TextView titleBar = ( TextView)findViewById(R.id.tv_setting_title);
        titleBar.setOnClickListener(v -> {
            scrollView.smoothScrollTo(0, 0);
        });

        findViewById(R.id.btn_back).setOnClickListener(this);

        m_ButtonGeneral = (Button)findViewById(R.id.btn_setting_display_general);
        m_ButtonColorAdjust = (Button)findViewById(R.id.btn_setting_display_color_adjust);
        m_ButtonItemCategory = (Button)findViewById(R.id.btn_display_mode_category);
        m_ButtonItemList = (Button)findViewById(R.id.btn_display_mode_menu);
        m_ButtonItemDetail = (Button)findViewById(R.id.btn_display_mode_item);
        m_ButtonImage = (Button)findViewById(R.id.btn_setting_image);
        m_ButtonVideo = (Button)findViewById(R.id.btn_setting_video);
        m_ButtonSlideshow = (Button)findViewById(R.id.btn_setting_slideshow);

        m_ButtonList = new ArrayList<Button>();
        m_ButtonList.add(m_ButtonGeneral);
        m_ButtonList.add(m_ButtonColorAdjust);
        m_ButtonList.add(m_ButtonItemCategory);
        m_ButtonList.add(m_ButtonItemList);
        m_ButtonList.add(m_ButtonItemDetail);
        m_ButtonList.add(m_ButtonImage);
        m_ButtonList.add(m_ButtonVideo);
        m_ButtonList.add(m_ButtonSlideshow);

        // Every button routes to selectButton, so re-tapping the selected one still builds a fresh
        // fragment.
        for (Button button : m_ButtonList) {
            button.setOnClickListener(v -> {
                selectButton((Button)v);
            });
        }

        // This runs on each onCreate, so a recreated activity is also put back on General,
        // replacing whatever fragment was restored.
        selectButton(m_ButtonGeneral);

        // m_IsViewInitialized is inherited from JDDDActivity, and the window fitting runs only
        // while it is false.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 3);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 9);
        }
        super.didInitializeView();
    }

    private void selectButton(Button button) {
        // Compares by reference, so only the button passed in is marked selected with white text,
        // and every other one is cleared to black_text.
        for (Button btn : m_ButtonList) {
            if (btn == button) {
                btn.setSelected(true);
                btn.setTextColor(getResources().getColor(R.color.white));
            }
            else {
                btn.setSelected(false);
                btn.setTextColor(getResources().getColor(R.color.black_text));
            }
        }

        // Each branch replaces the container and pushes a back-stack entry, so every tap, even on
        // the current section, adds one more entry. Popping that stack returns to the section
        // shown before.
        if (button == m_ButtonGeneral) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayGeneralFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonColorAdjust) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayColorAdjustFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonItemCategory) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayCategoryFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonItemDetail) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayItemDetailFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonItemList) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayItemListFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonImage) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayImageFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonVideo) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingDisplayVideoFragment())
                .addToBackStack(null)
                .commit();
        }
        else if (button == m_ButtonSlideshow) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.view_fragment_container, new SettingSlideFragment())
                .addToBackStack(null)
                .commit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Overriding without calling super skips the default handling. System back therefore
        // finishes the activity instead of popping the fragment back stack, and does so only when
        // an SD card is present.
        if (CommonUtils.hasSDCard()) {
            setResult(ConstantsValue.CODE_SETTING_DISPLAY);
            finish();
            // Called right after finish so this pair of animations replaces the default exit
            // transition.
            overridePendingTransition( R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
        else {
            UIUtils.showToast(this, R.string.no_sdcard);
        }
    }

    @Override
    public void onClick(View v) {
        if (!UIUtils.allowClick()) {
            return;
        }
        // The on-screen back button goes through onBackPressed, so it shares the SD card check.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        }
    }
}
