/*
 * Lets the user choose the text encoding for one printer's settings. initData loads that printer's
 * PrinterSetting using the ID passed in the intent. initView checks the radio button that matches
 * the stored encoding, then writes each new choice into the same settings object through the
 * group's change listener. Leaving the screen needs an SD card: without one a toast is shown and
 * the screen stays open; with one the activity returns a result code and slides out.
 */
package com.selnetra.feature.setting.ui.printer;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

public class SettingPrinterTextEncodingActivity extends JDDDActivity implements View.OnClickListener {
	/**
	 * Read by updateRadioButtonState and written by the radio group listener; the listener skips
	 * the write when this is null.
	 */
	private PrinterSetting m_PrinterSetting;
	private RadioGroup m_RadioGroupTextEncoding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initData has to run before initView, because initView calls updateRadioButtonState,
		// which reads m_PrinterSetting.
		setContentView(R.layout.activity_setting_printer_text_encoding);
		initData();
		initView();
	}
	
	private void initData() {
		// If the intent carries no "printerID" extra, the settings for printer 1 are loaded.
		int printerID = getIntent().getIntExtra("printerID", 1);
		m_PrinterSetting = CommonUtils.getPrinterSetting(printerID);
	}
	
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(scrollView);
		// A tap on the title bar scrolls the settings list smoothly back to the top.
		findViewById(R.id.tv_setting_title).setOnClickListener(v-> {scrollView.smoothScrollTo(0, 0);});
		m_RadioGroupTextEncoding = (RadioGroup) findViewById(R.id.rdoGrp_text_encoding);
		// The stored choice is checked before the listener is attached, so this first check does
		// not fire the listener or write a value back into the setting.
		updateRadioButtonState();
		m_RadioGroupTextEncoding.setOnCheckedChangeListener((group, checkedId) -> {
			if(m_PrinterSetting == null)
				return;
			// For example, tapping the Japanese button gives TEXT_ENCODING_JPN, which is stored on
			// the shared setting object right away.
			int textEncoding = getEncoding(checkedId);
			m_PrinterSetting.setTextEncoding(textEncoding);
		});
		// The two size fittings run only while the base class flag m_IsViewInitialized is false;
		// the numbers passed are used exactly as given.
		if(!m_IsViewInitialized) {
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
		}
		super.didInitializeView();
	}
	
	/**
	 * Maps a radio button to the stored encoding code. updateRadioButtonState maps it back, so both
	 * tables must change together, or a saved choice will show as the default button when the
	 * screen reopens.
	 */
	private int getEncoding(int id) {
		// Ids are tested in order and the first match wins; an id that matches no button falls
		// through to TEXT_ENCODING_DEFAULT, as the default button itself does.
		if(id == R.id.rdoBtn_default)
			return PrinterSetting.TEXT_ENCODING_DEFAULT;
		else if(id == R.id.rdoBtn_chn_big5)
			return PrinterSetting.TEXT_ENCODING_CHN_BIG5;
		else if(id == R.id.rdoBtn_jpn)
			return PrinterSetting.TEXT_ENCODING_JPN;
		else if(id == R.id.rdoBtn_kor)
			return PrinterSetting.TEXT_ENCODING_KOR;
		else if(id == R.id.rdoBtn_thai)
			return PrinterSetting.TEXT_ENCODING_THAI;
		else if(id == R.id.rdoBtn_viet)
			return PrinterSetting.TEXT_ENCODING_VIET;
		else if(id == R.id.rdoBtn_west_eur_cp)
			return PrinterSetting.TEXT_ENCODING_WEST_EUR_CP;
		else if(id == R.id.rdoBtn_west_eur_win)
			return PrinterSetting.TEXT_ENCODING_WEST_EUR_WIN;
		else if(id == R.id.rdoBtn_west_eur_iso)
			return PrinterSetting.TEXT_ENCODING_WEST_EUR_ISO;
		else if(id == R.id.rdoBtn_central_eur_cp)
			return PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_CP;
		else if(id == R.id.rdoBtn_central_eur_win)
			return PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_WIN;
		else if(id == R.id.rdoBtn_central_eur_iso)
			return PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_ISO;
		else if(id == R.id.rdoBtn_baltic_win)
			return PrinterSetting.TEXT_ENCODING_BALTIC_WIN;
		else if(id == R.id.rdoBtn_baltic_iso)
			return PrinterSetting.TEXT_ENCODING_BALTIC_ISO;
		else if(id == R.id.rdoBtn_cyrillic_cp)
			return PrinterSetting.TEXT_ENCODING_CYRILLIC_CP;
		else if(id == R.id.rdoBtn_cyrillic_win)
			return PrinterSetting.TEXT_ENCODING_CYRILLIC_WIN;
		else if(id == R.id.rdoBtn_cyrillic_iso)
			return PrinterSetting.TEXT_ENCODING_CYRILLIC_ISO;
		else if(id == R.id.rdoBtn_arabic_cp)
			return PrinterSetting.TEXT_ENCODING_ARABIC_CP;
		else if(id == R.id.rdoBtn_arabic_win)
			return PrinterSetting.TEXT_ENCODING_ARABIC_WIN;
		else if(id == R.id.rdoBtn_arabic_iso)
			return PrinterSetting.TEXT_ENCODING_ARABIC_ISO;
		else if(id == R.id.rdoBtn_greek_cp)
			return PrinterSetting.TEXT_ENCODING_GREEK_CP;
		else if(id == R.id.rdoBtn_greek_win)
			return PrinterSetting.TEXT_ENCODING_GREEK_WIN;
		else if(id == R.id.rdoBtn_greek_iso)
			return PrinterSetting.TEXT_ENCODING_GREEK_ISO;
		else if(id == R.id.rdoBtn_hebrew_cp)
			return PrinterSetting.TEXT_ENCODING_HEBREW_CP;
		else if(id == R.id.rdoBtn_hebrew_win)
			return PrinterSetting.TEXT_ENCODING_HEBREW_WIN;
		else if(id == R.id.rdoBtn_hebrew_iso)
			return PrinterSetting.TEXT_ENCODING_HEBREW_ISO;
		else if(id == R.id.rdoBtn_turkish_cp)
			return PrinterSetting.TEXT_ENCODING_TURKISH_CP;
		else if(id == R.id.rdoBtn_turkish_iso)
			return PrinterSetting.TEXT_ENCODING_TURKISH_ISO;
		else if(id == R.id.rdoBtn_nordic_cp)
			return PrinterSetting.TEXT_ENCODING_NORDIC_CP;
		else if(id == R.id.rdoBtn_nordic_iso)
			return PrinterSetting.TEXT_ENCODING_NORDIC_ISO;
		else if(id == R.id.rdoBtn_latin_iso)
			return PrinterSetting.TEXT_ENCODING_LATIN_ISO;
		else
			return PrinterSetting.TEXT_ENCODING_DEFAULT;
	}
	
	/**
	 * Reverse of getEncoding: it turns the stored encoding code into the button to check. Called
	 * once from initView, before the change listener exists.
	 */
	private void updateRadioButtonState() {
		// The switch cases below hold the same set of codes as getEncoding, only in a different
		// order, so the order of cases has no meaning.
		final int textEncoding = m_PrinterSetting.getTextEncoding();
		switch (textEncoding) {
		case PrinterSetting.TEXT_ENCODING_WEST_EUR_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_west_eur_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_central_eur_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_LATIN_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_latin_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_GREEK_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_greek_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_WEST_EUR_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_west_eur_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_central_eur_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_TURKISH_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_turkish_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_HEBREW_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_hebrew_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_THAI:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_thai);
			break;
		case PrinterSetting.TEXT_ENCODING_KOR:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_kor);
			break;
		case PrinterSetting.TEXT_ENCODING_JPN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_jpn);
			break;
		case PrinterSetting.TEXT_ENCODING_CHN_BIG5:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_chn_big5);
			break;
		case PrinterSetting.TEXT_ENCODING_BALTIC_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_baltic_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_CYRILLIC_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_cyrillic_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_ARABIC_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_arabic_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_GREEK_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_greek_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_HEBREW_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_hebrew_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_TURKISH_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_turkish_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_NORDIC_ISO:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_nordic_iso);
			break;
		case PrinterSetting.TEXT_ENCODING_ARABIC_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_arabic_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_NORDIC_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_nordic_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_CYRILLIC_CP:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_cyrillic_cp);
			break;
		case PrinterSetting.TEXT_ENCODING_WEST_EUR_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_west_eur_win);
			break;
		case PrinterSetting.TEXT_ENCODING_CENTRAL_EUR_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_central_eur_win);
			break;
		case PrinterSetting.TEXT_ENCODING_CYRILLIC_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_cyrillic_win);
			break;
		case PrinterSetting.TEXT_ENCODING_GREEK_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_greek_win);
			break;
		case PrinterSetting.TEXT_ENCODING_HEBREW_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_hebrew_win);
			break;
		case PrinterSetting.TEXT_ENCODING_ARABIC_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_arabic_win);
			break;
		case PrinterSetting.TEXT_ENCODING_BALTIC_WIN:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_baltic_win);
			break;
		case PrinterSetting.TEXT_ENCODING_VIET:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_viet);
			break;
		// Any code with no case here, TEXT_ENCODING_DEFAULT included, shows the default button as
		// checked.
		default:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_default);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// With no SD card the screen cannot be left by back navigation: a toast is shown and the
		// activity stays open until a card is available.
		if(!CommonUtils.hasSDCard()) {
			UIUtils.showToast(SettingPrinterTextEncodingActivity.this, R.string.no_sdcard);
			return;
		}
		// CODE_SETTING_TEXT_ENCODING is passed as the result code, so the calling screen can tell
		// which settings page has just closed.
		setResult(ConstantsValue.CODE_SETTING_TEXT_ENCODING);
		finish();
		// The transition is set right after finish so the page slides out to the right while the
		// previous one enters from the left.
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is sent through this listener; the title bar has its own lambda,
		// and any other view falls to the empty default.
		switch (v.getId()) {
			case R.id.btn_back:
				// The button reuses onBackPressed, so the SD card check also applies to the
				// on-screen back button.
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
