/*
 * Builds the display settings screen. Each stored preference is read through CommonUtils and shown
 * in a toggle or label, and is written back only when the user physically presses a control. Every
 * sub-setting screen that returns a result is opened with request code 28, and onActivityResult
 * refreshes the slide or display-mode summaries according to the result code it gets back. Turning
 * on video playback outside test mode, and opening HD image settings for an expired account, first
 * go through checkExpiryDate. That method shows a loading dialog, queries the cloud server, and
 * runs the supplied action only when the server answers with result 1. Custom text colours go
 * through a colour-picker dialog whose confirm and cancel handlers store a hex string (empty
 * meaning no custom colour) and redraw the matching swatch and toggle.
 */
package com.selnetra.JDDD;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.bean.RspExpiryDate;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.manager.AppInfoManager;
import com.selnetra.manager.DialogManager;
import com.selnetra.manager.SlideManager;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CipherUtils;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.NetworkResponseParser;
import com.selnetra.utils.UIUtils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

public class SettingDisplayActivity extends JDDDActivity implements OnClickListener {
	
	/**
	 * Labels for the preset waiting-time choices. A stored index inside this array's range picks
	 * one of these strings; any other index is treated as a custom value and shown in seconds by
	 * updateSlideSettings.
	 */
	private final int m_SlideWaitingTimeArray[] = {
		R.string.time_30s, R.string.time_1min, R.string.time_2min, R.string.time_5min, R.string.time_10min	
	};
	/**
	 * Labels for the preset slide durations, indexed the same way as the waiting-time array: an
	 * in-range index selects a label, and anything else falls back to the custom duration in
	 * seconds.
	 */
	private final int m_SlideDurationArray[] = {
		R.string.time_3s, R.string.time_5s, R.string.time_8s, R.string.time_10s, R.string.time_15s
	};
	/**
	 * Created near the end of initView and shown and hidden around the expiry check.
	 */
	private Dialog m_DialogLoading;
	/**
	 * A plain Button rather than a ToggleButton. Its on or off look comes only from swapping
	 * background drawables, and the real state is kept in CommonUtils.isSlideOn.
	 */
	private Button m_ToggleButtonSlide;
	/**
	 * Made visible while the slideshow is off and invisible while it is on, both in the click
	 * handler and in the initial paint in initView.
	 */
	private Button m_ButtonBlockSlide;
	private TextView m_TextViewSlideState;
	private TextView m_TextViewStandingTime;	// 静候时间
	private TextView m_TextViewSlideDuration;	// 轮播时间
	private TextView m_TextViewSlideAnim;		// 轮播特效
	/**
	 * Swatch buttons that show each custom colour. Their background must be a GradientDrawable,
	 * because updateCustomColorView casts it to one before painting.
	 */
	Button m_BtnCustomPriceColor;
	Button m_BtnCustomDiscountColor;
	Button m_BtnCustomItemNameColor;
	Button m_BtnCustomMenuNameColor;
	/**
	 * Checking one of these toggles opens the colour picker; unchecking it clears the stored
	 * colour to an empty string and hides the swatch.
	 */
	ToggleButton m_ToggleBtnCustomPriceColor;
	ToggleButton m_ToggleBtnCustomDiscountColor;
	ToggleButton m_ToggleBtnCustomItemNameColor;
	ToggleButton m_ToggleBtnCustomMenuNameColor;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_setting_display);
        initView();
    }
    
    private void initView(){
    	ScrollView svSetting = (ScrollView)findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(svSetting);
    	// 页面标题栏
		TextView tvTitleSetting = (TextView)findViewById(R.id.tv_setting_title);
		tvTitleSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {  // 点击标题居顶
				svSetting.smoothScrollTo(0, 0);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(this);
		// 菜品价格
		ToggleButton tBtnDishPrice = (ToggleButton)findViewById(R.id.tBtn_dish_price);
		// The stored value is applied before the listener is attached, so this initial setChecked
		// writes nothing back.
		tBtnDishPrice.setChecked(CommonUtils.isDishPriceDisplayed());
		tBtnDishPrice.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Programmatic setChecked calls, such as those in the update helpers, also fire
				// this listener. The isPressed check makes only real user touches persist a value,
				// and every other toggle listener here uses the same guard.
				if(buttonView.isPressed()) {
					CommonUtils.setDishPriceDisplayed(isChecked);
				}
			}
		});
		// 显示按钮上的文字
		ToggleButton tBtnDisplayButtonText = (ToggleButton)findViewById(R.id.tBtn_display_button_text);
		tBtnDisplayButtonText.setChecked(CommonUtils.isButtonTextDisplayed());
		tBtnDisplayButtonText.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setButtonTextDisplayed(isChecked);
				}
			}
		});
		// 角标
		ToggleButton tBtnDisplayLogo = (ToggleButton)findViewById(R.id.tBtn_display_logo);
		tBtnDisplayLogo.setChecked(CommonUtils.isLogoDisplayed());
		tBtnDisplayLogo.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setLogoDisplayed(isChecked);
				}
			}
		});
		// 背景图拉伸
		ToggleButton tBtn_stretch_bg_image = (ToggleButton)findViewById(R.id.tBtn_stretch_bg_image);
		tBtn_stretch_bg_image.setChecked(CommonUtils.stretchBGImageEnabled());
		tBtn_stretch_bg_image.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setStretchBGImageEnabled(isChecked);
				}
			}
		});
		// 类别选择页面
		ToggleButton tBtnDisplayCategorySelectPage = (ToggleButton)findViewById(R.id.tBtn_display_category_select_page);
		// The toggle is the inverse of the skip-main-page flag: checked means the category
		// selection page is shown, so both the read and the write negate the stored value.
		tBtnDisplayCategorySelectPage.setChecked(!CommonUtils.isSkipMainPage());
		tBtnDisplayCategorySelectPage.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setSkipMainPage(!isChecked);
				}
			}
		});
		// 全套关联菜式
		ToggleButton tBtnDisplayAllLinkedItems = (ToggleButton)findViewById(R.id.tBtn_display_all_linked_items);
		tBtnDisplayAllLinkedItems.setChecked(CommonUtils.isAllLinkedItemsDisplayed());
		tBtnDisplayAllLinkedItems.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setAllLinkedItemsDisplayed(isChecked); 
				}
			}
		});
		findViewById(R.id.btn_display_mode_menu).setOnClickListener(this);
		findViewById(R.id.btn_display_mode_item).setOnClickListener(this);
		findViewById(R.id.btn_display_mode_image).setOnClickListener(this);
		findViewById(R.id.btn_display_mode_category).setOnClickListener(this);
		// Fills the four display-mode summary labels from the stored modes. These labels are
		// refreshed again when a display-mode sub-screen returns result 34 to 37.
		updateDisplayModeSettings();
		// 深色模式
		ToggleButton tBtnDarkMode = (ToggleButton)findViewById(R.id.tBtn_dark_mode);
		ToggleButton tBtnLoadImage = (ToggleButton)findViewById(R.id.tBtn_load_image);
		// updateDarkModeUI also sets tBtnDarkMode's checked state. Its listener is attached only
		// afterwards, so this initial sync stores nothing.
		updateDarkModeUI(CommonUtils.isDarkModeEnabled());
        tBtnLoadImage.setChecked(CommonUtils.isLoadImageInDarkMode());
        tBtnDarkMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setDarkModeEnabled(isChecked);
					// The preference is saved first, and then the blocker is shown or hidden to
					// match.
					updateDarkModeUI(isChecked);
				}
			}
		});
        tBtnLoadImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					CommonUtils.setLoadImageInDarkMode(isChecked);
				}
			}
		});
        // 菜名与菜式宣传视频播放
        findViewById(R.id.btn_video_playback_settings).setOnClickListener(this);
        ToggleButton tBtnVideoPlayback = (ToggleButton)findViewById(R.id.tBtn_video_playback);
        // Sets the toggle, the state text and the blocker from the stored flag before the listener
        // exists.
        updateVideoPlaybackUI(CommonUtils.isVideoPlaybackEnabled());
        tBtnVideoPlayback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					// Turning the feature on is gated. In test mode the flag is saved at once
					// together with DateUtils.getTime(). Otherwise it is saved only inside the
					// runnable, which checkExpiryDate runs after the server returns result 1.
					// While the request is in flight the toggle stays checked without anything
					// stored; on failure onCheckExpiryDateFailed unchecks it again.
					if(isChecked) {
						if(AppInfoManager.getInstance().isTestMode()) {
							CommonUtils.setVideoPlaybackEnabled(true, DateUtils.getTime());
							updateVideoPlaybackUI(true);
						} else {
							checkExpiryDate(new Runnable() {
								@Override
								public void run() {
									CommonUtils.setVideoPlaybackEnabled(true);
									updateVideoPlaybackUI(true);
								}
							});
						}
					} else {
						// Turning the feature off needs no server check and stores the current
						// time along with false.
						CommonUtils.setVideoPlaybackEnabled(false, DateUtils.getTime());
						updateVideoPlaybackUI(false);
					}
				}
			}
		});
		// 菜式高清图片
        findViewById(R.id.btn_item_hd_image_settings).setOnClickListener(this);
        ToggleButton tBtnHDImage = (ToggleButton)findViewById(R.id.tBtn_hd_image);
        // Same initial sync as dark mode: the toggle is checked and the blocker set before any
        // listener is attached.
        updateHDImageUI(CommonUtils.isHDImageEnabled());
        tBtnHDImage.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(buttonView.isPressed()) {
					// The HD image toggle stores its value directly. The expiry check applies only
					// to the HD image settings button in onClick.
					CommonUtils.setHDImageEnabled(isChecked);
					updateHDImageUI(isChecked);
				}
			}
		});
		// 轮播开关
		m_ToggleButtonSlide = (Button)findViewById(R.id.tBtn_slide);
		m_TextViewSlideState = (TextView)findViewById(R.id.tv_slide_state);
		m_ButtonBlockSlide = (Button)findViewById(R.id.tv_block_slide);
		// 轮播参数
		m_TextViewStandingTime = (TextView)findViewById(R.id.tv_slide_standing_time);
		m_TextViewSlideDuration = (TextView)findViewById(R.id.tv_slide_duration);
		m_TextViewSlideAnim = (TextView)findViewById(R.id.tv_slide_anim);
		findViewById(R.id.btn_slide_standing_time).setOnClickListener(this);
		findViewById(R.id.btn_slide_duration).setOnClickListener(this);
		findViewById(R.id.btn_slide_anim).setOnClickListener(this);
		findViewById(R.id.btn_slide_preview).setOnClickListener(this);
		// Each click reads the stored flag rather than any view state and flips it, so the stored
		// flag alone decides which branch runs.
		m_ToggleButtonSlide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isSlideOn = CommonUtils.isSlideOn();
				if(isSlideOn) {
					CommonUtils.setSlideOn(false);
					m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_off);
					m_TextViewSlideState.setText(getString(R.string.disable));
					m_TextViewSlideState.setTextColor(Color.RED);
					m_ButtonBlockSlide.setVisibility(View.VISIBLE);
				} else {
					// 没有图片时不能开启
					if(!SlideManager.hasSlide()) {
						// The method returns before anything is stored, so the switch keeps its
						// off look and the blocker stays visible.
						UIUtils.showToast(SettingDisplayActivity.this, getResources().getString(R.string.no_slide_pic));
						return;
					}
					CommonUtils.setSlideOn(true);
					m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_on);
					m_TextViewSlideState.setText(getString(R.string.use_setting));
					m_TextViewSlideState.setTextColor(Color.BLACK);
					m_ButtonBlockSlide.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Initial paint of the slide switch, using the same drawables, text, colours and blocker
		// visibility as the two click branches.
		boolean isSlideOn = CommonUtils.isSlideOn();
		if(isSlideOn) {
			m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_on);
			m_TextViewSlideState.setText(getString(R.string.use_setting));
			m_TextViewSlideState.setTextColor(Color.BLACK);
			m_ButtonBlockSlide.setVisibility(View.INVISIBLE);
		} else {
			m_ToggleButtonSlide.setBackgroundResource(R.drawable.btn_toggle_off);
			m_TextViewSlideState.setText(getString(R.string.disable));
			m_TextViewSlideState.setTextColor(Color.RED);
			m_ButtonBlockSlide.setVisibility(View.VISIBLE);
		}
		// Needs the three slide TextViews looked up above; otherwise setText would hit null views.
		updateSlideSettings();
		m_DialogLoading = UIUtils.createLoadingDialog(this);
		
		// 自定义颜色
		m_BtnCustomPriceColor = findViewById(R.id.btn_custom_color_price);
		m_BtnCustomDiscountColor = findViewById(R.id.btn_custom_color_discount);
		m_BtnCustomItemNameColor = findViewById(R.id.btn_custom_color_item_name);
		m_BtnCustomMenuNameColor = findViewById(R.id.btn_custom_color_menu_name);
		m_ToggleBtnCustomPriceColor = findViewById(R.id.tBtn_custom_color_price);
		m_ToggleBtnCustomDiscountColor = findViewById(R.id.tBtn_custom_color_discount);
		m_ToggleBtnCustomItemNameColor = findViewById(R.id.tBtn_custom_color_item_name);
		m_ToggleBtnCustomMenuNameColor = findViewById(R.id.tBtn_custom_color_menu_name);
		// All swatches start hidden. The updateCustom...ColorView calls at the end of initView
		// show the ones that have a stored colour.
		m_BtnCustomPriceColor.setVisibility(View.INVISIBLE);
		m_BtnCustomDiscountColor.setVisibility(View.INVISIBLE);
		m_BtnCustomItemNameColor.setVisibility(View.INVISIBLE);
		m_BtnCustomMenuNameColor.setVisibility(View.INVISIBLE);
		// Tapping a swatch reopens the picker at the current colour. Because v is the swatch and
		// not the toggle, cancelling from here leaves the stored colour unchanged.
		m_BtnCustomPriceColor.setOnClickListener(v -> showColorPicker(UIUtils.getPriceTextColor(), v));
		m_ToggleBtnCustomPriceColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				if (isChecked) {
					// The price picker starts from the platform's primary text colour for the
					// current theme, choosing the dark variant when dark mode is on.
					int colorId = CommonUtils.isDarkModeEnabled()
							? android.R.color.primary_text_dark
							: android.R.color.primary_text_light;
					showColorPicker(getResources().getColor(colorId), m_ToggleBtnCustomPriceColor);
				} else {
					// An empty string stands for no custom colour. updateCustomColorView treats
					// null and empty the same way: it hides the swatch and unchecks the toggle.
					CommonUtils.setPriceTextColor("");
					updateCustomPriceColorView("");
				}
			}
		});
		
		m_BtnCustomDiscountColor.setOnClickListener(v -> showColorPicker(UIUtils.getDiscountTextColor(), v));
		m_ToggleBtnCustomDiscountColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				if (isChecked) {
					// The discount picker starts from red, while the item-name and menu-name
					// pickers start from their current colours from UIUtils.
					showColorPicker(Color.RED, m_ToggleBtnCustomDiscountColor);
				} else {
					CommonUtils.setDiscountTextColor("");
					updateCustomDiscountColorView("");
				}
			}
		});

		m_BtnCustomItemNameColor.setOnClickListener(v -> showColorPicker(UIUtils.getItemNameTextColor(),v));
		m_ToggleBtnCustomItemNameColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				if (isChecked) {
					showColorPicker(UIUtils.getItemNameTextColor(), m_ToggleBtnCustomItemNameColor);
				} else {
					CommonUtils.setItemNameTextColor("");
					updateCustomItemNameColorView("");
				}
			}
		});

		m_BtnCustomMenuNameColor.setOnClickListener(v -> showColorPicker(UIUtils.getMenuNameTextColor(), v));
		m_ToggleBtnCustomMenuNameColor.setOnCheckedChangeListener((buttonView, isChecked) -> {
			if (buttonView.isPressed()) {
				if (isChecked) {
					showColorPicker(UIUtils.getMenuNameTextColor(), m_ToggleBtnCustomMenuNameColor);
				} else {
					CommonUtils.setMenuNameTextColor("");
					updateCustomMenuNameColorView("");
				}
			}
		});
		
		// Syncs the four colour rows from storage. The setChecked calls inside fire the listeners
		// above, but isPressed is false, so nothing is written back.
		updateCustomPriceColorView(CommonUtils.getPriceTextColor());
		updateCustomDiscountColorView(CommonUtils.getDiscountTextColor());
		updateCustomItemNameColorView(CommonUtils.getItemNameTextColor());
		updateCustomMenuNameColorView(CommonUtils.getMenuNameTextColor());
    }

    /**
     * Shared by the four colour rows. A null or empty colour hides the swatch and unchecks the
     * toggle. Otherwise it shows the swatch, checks the toggle and paints the swatch background
     * with the colour parsed by UIUtils.colorFromHexString.
     */
    private void updateCustomColorView(String color, Button btn, ToggleButton toggleBtn) {
	    if(color == null || color.isEmpty()){
		    btn.setVisibility(View.INVISIBLE);
		    toggleBtn.setChecked(false);
	    } else {
		    btn.setVisibility(View.VISIBLE);
		    toggleBtn.setChecked(true);

		    GradientDrawable shapeDrawable = (GradientDrawable) btn.getBackground();
		    shapeDrawable.setColor(UIUtils.colorFromHexString(color));
	    }
    }

    /**
     * Each of these wrappers pairs one stored colour with its own swatch and toggle, so the
     * callers only pass the hex string.
     */
    private void updateCustomPriceColorView(String color){
		updateCustomColorView(color, m_BtnCustomPriceColor, m_ToggleBtnCustomPriceColor);
    }
    private void updateCustomDiscountColorView(String color){
		updateCustomColorView(color, m_BtnCustomDiscountColor, m_ToggleBtnCustomDiscountColor);
	}
	private void updateCustomItemNameColorView(String color){
		updateCustomColorView(color, m_BtnCustomItemNameColor, m_ToggleBtnCustomItemNameColor);
	}
	private void updateCustomMenuNameColorView(String color){
		updateCustomColorView(color, m_BtnCustomMenuNameColor, m_ToggleBtnCustomMenuNameColor);
	}


	/**
	 * Opens the colour picker. v tells which row asked for it and is matched by reference against
	 * the fields. On confirm, the chosen int colour is turned into a hex string, stored, and the
	 * row is redrawn. On cancel, the row is cleared only when v is a toggle: the user's press
	 * already checked it, so cancelling rolls that back. For example, checking the discount toggle
	 * opens the picker at red; pressing cancel stores "" and unchecks the toggle.
	 */
	private void showColorPicker(int color, View v){
		ColorPickerDialogBuilder builder = ColorPickerDialogBuilder
				.with(this, R.style.Theme_AppCompat_Dialog)
				.setTitle("")
				.initialColor(color)
				.wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
				.density(12)
				.showAlphaSlider(false)
				.showColorEdit(true)
				.setPositiveButton(getString(R.string.confirm), (dialog, selectedColor, allColors) -> {
					// The hex string produced here is exactly what updateCustomColorView later
					// parses back to paint the swatch.
					String hexColor = UIUtils.hexStringFormColor(selectedColor);
					if(v == m_ToggleBtnCustomPriceColor || v == m_BtnCustomPriceColor) {
						CommonUtils.setPriceTextColor(hexColor);
						updateCustomPriceColorView(hexColor);
					} else if(v == m_ToggleBtnCustomDiscountColor || v == m_BtnCustomDiscountColor) {
						CommonUtils.setDiscountTextColor(hexColor);
						updateCustomDiscountColorView(hexColor);
					} else if(v == m_ToggleBtnCustomItemNameColor || v == m_BtnCustomItemNameColor) {
						CommonUtils.setItemNameTextColor(hexColor);
						updateCustomItemNameColorView(hexColor);
					} else if(v == m_ToggleBtnCustomMenuNameColor || v == m_BtnCustomMenuNameColor) {
						CommonUtils.setMenuNameTextColor(hexColor);
						updateCustomMenuNameColorView(hexColor);
					}
				})
				.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
					// A swatch button matches none of these branches, so cancelling a picker
					// opened from a swatch keeps the existing colour.
					if(v == m_ToggleBtnCustomPriceColor) {
						CommonUtils.setPriceTextColor("");
						updateCustomPriceColorView("");
					} else if(v == m_ToggleBtnCustomDiscountColor) {
						CommonUtils.setDiscountTextColor("");
						updateCustomDiscountColorView("");
					} else if(v == m_ToggleBtnCustomItemNameColor) {
						CommonUtils.setItemNameTextColor("");
						updateCustomItemNameColorView("");
					} else if(v == m_ToggleBtnCustomMenuNameColor) {
						CommonUtils.setMenuNameTextColor("");
						updateCustomMenuNameColorView("");
					}
				});
		builder.build().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every sub-screen is started with request code 28. Result 21 refreshes the slide labels,
		// 34 to 37 refresh the display-mode labels, and any other result changes nothing here.
		if(28 == requestCode) { // 从设置进来
			switch (resultCode) {
				case 21:
					updateSlideSettings();
					break; 
				case 34:
				case 35:
				case 36:
				case 37:
					updateDisplayModeSettings();
					break;
				default:break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data); // 处理从其他activity返回的回调
	}
	
	/**
	 * 更新轮播参数设置
	 */
	private void updateSlideSettings() {
		// All three values come from storage on each call, so the labels always reflect what the
		// sub-screen saved.
		int slideWaitingTimeIdx = CommonUtils.getSlideWaitingTimeIdx();
		int slideDurationIdx = CommonUtils.getSlideDurationIdx();
		int slideAnim = CommonUtils.getSlideshowAnim();
		// Example: index 2 selects the two-minute label, while index -1 or 5 shows
		// CommonUtils.getSlideWaitingTime() followed by the seconds unit string.
		if(slideWaitingTimeIdx >= 0 && slideWaitingTimeIdx < m_SlideWaitingTimeArray.length) {
			m_TextViewStandingTime.setText(getResources().getString(m_SlideWaitingTimeArray[slideWaitingTimeIdx]));
		} else { // 不在列表中的为自定义的参数
			String slideWaitingTime = CommonUtils.getSlideWaitingTime() + getString(R.string.time_second);
			m_TextViewStandingTime.setText(slideWaitingTime);
		}
		if(slideDurationIdx >= 0 && slideDurationIdx < m_SlideDurationArray.length) {
			m_TextViewSlideDuration.setText(getResources().getString(m_SlideDurationArray[slideDurationIdx]));
		} else {
			String slideDuration = CommonUtils.getSlideDurationTime() + getString(R.string.time_second);
			m_TextViewSlideDuration.setText(slideDuration);
		}
		// 更新轮播动画设置
		int resId = R.string.slide_anim_alpha;
		switch (slideAnim) {
		case 1:
			resId = R.string.slide_anim_trans;
			break;
		case 2:
			resId = R.string.slide_anim_free_fall;
			break;
		case 3:
			resId = R.string.slide_anim_3D_horizontal_rotation;
			break;
		case 4:
			resId = R.string.slide_anim_3D_vertical_rotation;
			break;
		case 5:
			resId = R.string.slide_anim_take_a_shot;
			break;
		case 6:
			resId = R.string.slide_anim_random;
			break;
		}
		m_TextViewSlideAnim.setText(getResources().getString(resId));
	}

	private void updateDisplayModeSettings(){
		// Each switch maps a stored mode number to a label. In the menu switch, case 5 is listed
		// before case 4, which does not change the mapping.
		String displayText = "";
		// 菜单列表
		switch(CommonUtils.getMenuDisplayMode()){
			case 0:
				displayText = getString(R.string.menu_display_mode_default);break;
			case 1:
				displayText = getString(R.string.menu_display_mode_list);break;
			case 2:
				displayText = getString(R.string.menu_display_mode_denser);break;
			case 3:
				displayText = getString(R.string.menu_display_mode_denser_1);break;
			case 5:
				displayText = getString(R.string.menu_display_mode_denser_2);break;
			case 4:
				displayText = getString(R.string.menu_display_mode_concise);break;
			default:
				break;
		}
		((TextView)findViewById(R.id.tv_display_mode_menu)).setText(displayText);

		// 菜品详情
		switch(CommonUtils.getItemDisplayMode()){
			case 0:
				displayText = getString(R.string.item_display_default);break;
			case 1:
				displayText = getString(R.string.item_display_up_down);break;
			case 2:
				displayText = getString(R.string.item_display_left_right);break;
			default:
				break;
		}
		((TextView)findViewById(R.id.tv_display_mode_item)).setText(displayText);

		// 类别图片
		switch(CommonUtils.getCategoryDisplayMode()){
			case 0:
				displayText = getString(R.string.category_mode_center_light);break;
			case 1:
				displayText = getString(R.string.category_mode_bottom_light);break;
			case 2:
				displayText = getString(R.string.category_mode_bottom_dark);break;
			case 3:
				displayText = getString(R.string.category_mode_hide_category_name);break;
			case 4:
				displayText = getString(R.string.category_mode_circle_white);break;
			case 5:
				displayText = getString(R.string.category_mode_circle_black);break;
			case 6:
				displayText = getString(R.string.category_mode_circle_grey);break;
			case 7:
				displayText = getString(R.string.category_mode_rounded_white);break;
			default:
				break;
		}
		((TextView)findViewById(R.id.tv_display_mode_category)).setText(displayText);

		// 菜品图片
		switch(CommonUtils.getImageDisplayMode()){
			case 1:
				displayText = getString(R.string.image_display_mode_fit);break;
			case 2:
				displayText = getString(R.string.image_display_mode_fill);break;
			case 0:
				displayText = getString(R.string.image_display_mode_default);break;
			default:
				break;
		}
		((TextView)findViewById(R.id.tv_display_mode_image)).setText(displayText);
	}

	/**
	 * 更新「菜名与菜式宣传视频」状态“开启或关闭”
	 */
	private void updateVideoPlaybackUI(boolean isOn){
		((ToggleButton)findViewById(R.id.tBtn_video_playback)).setChecked(isOn);
		// The toggle, state text and blocker are looked up by id on every call instead of being
		// kept in fields.
		TextView tvState = (TextView)findViewById(R.id.tv_video_playback_state);
		Button btnBlocker = (Button)findViewById(R.id.btn_video_playback_blocker);
		// On: the state text shows use_setting in black and the blocker is hidden. Off: it shows
		// disable in red and the blocker becomes visible. This is the same pattern as the slide
		// switch.
		if(isOn){
			tvState.setText(getString(R.string.use_setting));
			tvState.setTextColor(Color.BLACK);
			btnBlocker.setVisibility(View.INVISIBLE);
		}else{
			tvState.setText(getString(R.string.disable));
			tvState.setTextColor(Color.RED);
			btnBlocker.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 更新「菜式高清图片」状态“开启或关闭”
	 */
	private void updateHDImageUI(boolean isOn){
		((ToggleButton)findViewById(R.id.tBtn_hd_image)).setChecked(isOn);
		TextView tvState = (TextView)findViewById(R.id.tv_hd_image_state);
		Button btnBlocker = (Button)findViewById(R.id.btn_item_hd_image_blocker);
		// Same on and off pattern as video playback, applied to the HD image row.
		if(isOn){
			tvState.setText(getString(R.string.use_setting));
			tvState.setTextColor(Color.BLACK);
			btnBlocker.setVisibility(View.INVISIBLE);
		}else{
			tvState.setText(getString(R.string.disable));
			tvState.setTextColor(Color.RED);
			btnBlocker.setVisibility(View.VISIBLE);
		}
	}

	
	/**
	 * Dark mode has no state text, only the toggle and a blocker that is visible while dark mode
	 * is off.
	 */
	private void updateDarkModeUI(boolean isOn) {
		((ToggleButton)findViewById(R.id.tBtn_dark_mode)).setChecked(isOn);
		Button btnBlocker = (Button)findViewById(R.id.btn_dark_mode_blocker);
		if(isOn){
			btnBlocker.setVisibility(View.INVISIBLE);
		}else{
			btnBlocker.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// 没有SD卡时不能返回
		if(!CommonUtils.hasSDCard()){
			UIUtils.showToast(this, R.string.no_sdcard);
		}else{
			// Result 28 is set for whichever screen started this one, and the exit slides out to
			// the right.
			setResult(28);
			finish();
			overridePendingTransition(R.anim.anim_enter_from_left,
					R.anim.anim_exit_2_right);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks rejected by UIUtils.allowClick are dropped before any navigation happens.
		if(!UIUtils.allowClick()) {
			return;
		}
		if(v.getId() == R.id.btn_back) {
			onBackPressed();
		} else if(v.getId() == R.id.btn_display_mode_category) {
			// Request code 28 routes the returning result into onActivityResult above.
			startActivityForResult(new Intent(this, SettingDisplayCategoryActivity.class), 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_display_mode_image) {
			startActivityForResult(new Intent(this, SettingDisplayImageActivity.class), 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_display_mode_item) {
			startActivityForResult(new Intent(this, SettingDisplayItemActivity.class), 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_display_mode_menu) {
			startActivityForResult(new Intent(this, SettingDisplayMenuActivity.class), 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_video_playback_settings) {
			startActivityForResult(new Intent(this, SettingVideoActivity.class), 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
        } else if(v.getId() == R.id.btn_item_hd_image_settings) {
            Intent intentSettingItemHDImage = new Intent(this, SettingImageItemActivity.class);
            // Test mode, or an account that has not expired, opens the screen at once. Otherwise
            // it opens only after a successful server check. A failed check also runs
            // updateVideoPlaybackUI(false) via onCheckExpiryDateFailed.
            if(AppInfoManager.getInstance().isTestMode() || !CommonUtils.isAccountExpired()){
                startActivityForResult(intentSettingItemHDImage, 28);
                overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
            }else{
                checkExpiryDate(new Runnable() {
                    @Override
                    public void run() {
                        startActivityForResult(intentSettingItemHDImage, 28);
                        overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
                    }
                });
            }
		} else if(v.getId() == R.id.btn_slide_standing_time) { // 静候时间
			Intent intent = new Intent(this, SettingSlideActivity.class);
			// The slideSet extra tells SettingSlideActivity which parameter to edit: 0 for this
			// button, 1 for duration, 2 for animation.
			intent.putExtra("slideSet", 0);
			startActivityForResult(intent, 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_slide_duration) { // 轮播时间
			Intent intent = new Intent(this, SettingSlideActivity.class);
			intent.putExtra("slideSet", 1);
			startActivityForResult(intent, 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_slide_anim) { // 轮播特效
			Intent intent = new Intent(this, SettingSlideActivity.class);
			intent.putExtra("slideSet", 2);
			startActivityForResult(intent, 28);
			overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
		} else if(v.getId() == R.id.btn_slide_preview) { // 轮播预览
			Intent intent = new Intent(this, SlideshowActivity.class);
			intent.putExtra("isPreView", true);	// 轮播预览
			// Preview is started without a request code, so returning from it refreshes no labels.
			startActivity(intent);
			overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
		}
	}

	/**
	 * 试用期校验 ：获取服务器时间， 查询设备注册的账号过期时间
	 */
	private void checkExpiryDate(final Runnable runnable){
		// The steps run in this order: show the loading dialog, record the check date, encrypt
		// three values into one data parameter, then send an asynchronous GET whose callbacks
		// finish the flow.
		showLoadingDialog();
		// The last-check date is stored before the request is sent, so it changes whether the
		// check later succeeds or fails.
		CommonUtils.setLastCheckDate(DateUtils.getTime());
		AsyncHttpClient httpClient = new AsyncHttpClient();
		String requestUrl = ConstantsValue.CLOUD_SERVER_URL + "CheckExpiryDateServlet";
		String TAG = "CheckExpiryDateServlet";
		Log.d(TAG, requestUrl);
		String account = CommonUtils.getAccount();
		String jPushAppKey = CommonUtils.getDeviceToken();
		String imei = DateUtils.getServerTime();
		RequestParams params = new RequestParams();
		// The arguments are passed in this order: DateUtils.getServerTime(), the account, then the
		// device token.
		params.put("data", CipherUtils.encryptByRSA(imei, account, jPushAppKey));
		httpClient.get(requestUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the handler's charset. A null body leaves response
				// null, and the parser is then called with null.
				String response = null;
				try {
					if(responseBody != null) {
						response = new String(responseBody, getCharset());
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
					onCheckExpiryDateFailed(0, getString(R.string.prompt_server_unknown_err));
					return;
				}
				Log.d(TAG, "Receives = " + response);
				RspExpiryDate rspExpiryDate = NetworkResponseParser.parseExpiryDateRsp(response);
				// An unparsable reply, like a decoding exception, is reported with code 0, so only
				// the message is shown.
				if(rspExpiryDate == null) {
					onCheckExpiryDateFailed(0, getString(R.string.prompt_server_unknown_err));
				} else {
					int resCode = rspExpiryDate.getResult();
					// Result 1 stores the returned expiry date and then runs the caller's action.
					// Any other result is shown together with its code.
					if(resCode == 1) { // 校验成功
						 CommonUtils.setExpiryDate(rspExpiryDate.getExpiryDate());
						 runnable.run();
					}else{
						onCheckExpiryDateFailed(rspExpiryDate.getResult(), getString(R.string.prompt_service_expired));
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Log.e(TAG, "onFailure");
				// Network failures also use code 0 and show the connection-failure message.
				onCheckExpiryDateFailed(0, getString(R.string.prompt_connect_server_failure));
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				// onFinish runs after either success or failure, so the loading dialog is always
				// dismissed.
				hideLoadingDialog();
				super.onFinish();
			}
		});
	}

	/**
	 * 试用期校验失败后操作
	 */
	private void onCheckExpiryDateFailed(int code, String msg) {
		// Example: code 3 with message M shows "M(#3)", while code 0 shows M alone. The video
		// playback UI is then forced off even if the check came from the HD image button. This
		// changes only the views, not the stored setting.
		UIUtils.showConfirmDialog(this,
				code == 0 ? msg : msg + "(#" + code + ")");
		updateVideoPlaybackUI(false);
	}


	/**
	 * 显示进度条对话框
	 */
	private void showLoadingDialog() {
		// Both loading-dialog helpers delegate to DialogManager and operate on the single
		// m_DialogLoading instance.
		DialogManager.show(m_DialogLoading);
	}

	/**
	 * 隐藏进度条对话框
	 */
	private void hideLoadingDialog() {
		DialogManager.dismiss(m_DialogLoading);
	}
}
