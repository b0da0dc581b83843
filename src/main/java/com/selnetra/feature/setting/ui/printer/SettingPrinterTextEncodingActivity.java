package com.selnetra.feature.setting.ui.printer;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import com.selnetra.JDDD.R;
import com.selnetra.bean.PrinterSetting;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * Lets the user pick the printer text encoding. Each selection is written straight onto the
 * printer's PrinterSetting object.
 */
public class SettingPrinterTextEncodingActivity extends JDDDActivity implements View.OnClickListener {
	private PrinterSetting m_PrinterSetting;
	private RadioGroup m_RadioGroupTextEncoding;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_printer_text_encoding);
		initData();
		initView();
	}
	
	private void initData() {
		// When the extra is missing, printer 1 is used.
		int printerID = getIntent().getIntExtra("printerID", 1);
		m_PrinterSetting = CommonUtils.getPrinterSetting(printerID);
	}
	
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.sv_setting);
		OverScrollDecoratorHelper.setUpOverScroll(scrollView);
		// Tapping the title scrolls the settings back to the top.
		findViewById(R.id.tv_setting_title).setOnClickListener(v-> {scrollView.smoothScrollTo(0, 0);});
		m_RadioGroupTextEncoding = (RadioGroup) findViewById(R.id.rdoGrp_text_encoding);
		// The initial selection is made before the listener is attached, so opening the screen
		// never writes a code back to the setting. An unrecognised stored code stays as it was
		// instead of becoming 0.
		updateRadioButtonState();
		m_RadioGroupTextEncoding.setOnCheckedChangeListener((group, checkedId) -> {
			// If no setting was found for the printer, later selections are ignored.
			if(m_PrinterSetting == null)
				return;
			int textEncoding = getEncoding(checkedId);
			m_PrinterSetting.setTextEncoding(textEncoding);
		});
		// Sizing is applied only on the first view initialisation, so it does not scale twice.
		if(!m_IsViewInitialized) {
			UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
			UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 13);
		}
		super.didInitializeView();
	}
	
	/**
	 * Maps a radio button to the stored encoding code, written in decimal here but matched in hex
	 * in updateRadioButtonState (2563 = 0x0A03, 513 = 0x0201). Both tables must change together,
	 * or a saved choice will show as the default button when the screen reopens.
	 */
	private int getEncoding(int id) {
		if(id == R.id.rdoBtn_default)
			return 0;
		else if(id == R.id.rdoBtn_chn_big5)
			return 2563;
		else if(id == R.id.rdoBtn_jpn)
			return 2561;
		else if(id == R.id.rdoBtn_kor)
			return 2368;
		else if(id == R.id.rdoBtn_thai)
			return 1053;
		else if(id == R.id.rdoBtn_viet)
			return 1288;
		else if(id == R.id.rdoBtn_west_eur_cp)
			return 1040;
		else if(id == R.id.rdoBtn_west_eur_win)
			return 1280;
		else if(id == R.id.rdoBtn_west_eur_iso)
			return 513;
		else if(id == R.id.rdoBtn_central_eur_cp)
			return 1042;
		else if(id == R.id.rdoBtn_central_eur_win)
			return 1281;
		else if(id == R.id.rdoBtn_central_eur_iso)
			return 514;
		else if(id == R.id.rdoBtn_baltic_win)
			return 1287;
		else if(id == R.id.rdoBtn_baltic_iso)
			return 516;
		else if(id == R.id.rdoBtn_cyrillic_cp)
			return 1051;
		else if(id == R.id.rdoBtn_cyrillic_win)
			return 1282;
		else if(id == R.id.rdoBtn_cyrillic_iso)
			return 517;
		else if(id == R.id.rdoBtn_arabic_cp)
			return 1049;
		else if(id == R.id.rdoBtn_arabic_win)
			return 1286;
		else if(id == R.id.rdoBtn_arabic_iso)
			return 518;
		else if(id == R.id.rdoBtn_greek_cp)
			return 1029;
		else if(id == R.id.rdoBtn_greek_win)
			return 1283;
		else if(id == R.id.rdoBtn_greek_iso)
			return 519;
		else if(id == R.id.rdoBtn_hebrew_cp)
			return 1047;
		else if(id == R.id.rdoBtn_hebrew_win)
			return 1285;
		else if(id == R.id.rdoBtn_hebrew_iso)
			return 520;
		else if(id == R.id.rdoBtn_turkish_cp)
			return 1044;
		else if(id == R.id.rdoBtn_turkish_iso)
			return 521;
		else if(id == R.id.rdoBtn_nordic_cp)
			return 1050;
		else if(id == R.id.rdoBtn_nordic_iso)
			return 522;
		else if(id == R.id.rdoBtn_latin_iso)
			return 527;
		else
			return 0;
	}
	
	/**
	 * Reflects the stored code in the radio group. Any code not listed here, including 0, checks
	 * the default button.
	 */
	private void updateRadioButtonState() {
		final int textEncoding = m_PrinterSetting.getTextEncoding();
		switch (textEncoding) {
		case 0x0201:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_west_eur_iso);
			break;
		case 0x0202:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_central_eur_iso);
			break;
		case 0x020F:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_latin_iso);
			break;
		case 0x0405:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_greek_cp);
			break;
		case 0x0410:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_west_eur_cp);
			break;
		case 0x0412:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_central_eur_cp);
			break;
		case 0x0414:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_turkish_cp);
			break;
		case 0x0417:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_hebrew_cp);
			break;
		case 0x041D:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_thai);
			break;
		case 0x0940:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_kor);
			break;
		case 0x0A01:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_jpn);
			break;
		case 0x0A03:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_chn_big5);
			break;
		case 0x0204:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_baltic_iso);
			break;
		case 0x0205:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_cyrillic_iso);
			break;
		case 0x0206:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_arabic_iso);
			break;
		case 0x0207:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_greek_iso);
			break;
		case 0x0208:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_hebrew_iso);
			break;
		case 0x0209:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_turkish_iso);
			break;
		case 0x020A:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_nordic_iso);
			break;
		case 0x0419:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_arabic_cp);
			break;
		case 0x041A:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_nordic_cp);
			break;
		case 0x041B:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_cyrillic_cp);
			break;
		case 0x0500:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_west_eur_win);
			break;
		case 0x0501:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_central_eur_win);
			break;
		case 0x0502:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_cyrillic_win);
			break;
		case 0x0503:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_greek_win);
			break;
		case 0x0505:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_hebrew_win);
			break;
		case 0x0506:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_arabic_win);
			break;
		case 0x0507:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_baltic_win);
			break;
		case 0x0508:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_viet);
			break;
		default:
			m_RadioGroupTextEncoding.check(R.id.rdoBtn_default);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Without an SD card the screen cannot be left by back or the back button; only a toast is
		// shown.
		if(!CommonUtils.hasSDCard()) {
			UIUtils.showToast(SettingPrinterTextEncodingActivity.this, R.string.no_sdcard);
			return;
		}
		// Result code 50 is returned to the caller on every normal exit.
		setResult(50);
		finish();
		overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				onBackPressed();
				break;
			default:
				break;
		}
	}
}
