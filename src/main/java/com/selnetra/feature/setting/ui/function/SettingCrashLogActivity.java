/*
 * Lists the crash log files returned by GlobalExceptionHandler.getCrashLogFiles, one row per file
 * labelled with its last-modified time, and shows the selected file's content in a detail panel
 * that can be copied to the clipboard. The activity and its inner adapter share m_CrashLogs and
 * m_SelectedIndex. A row click updates the index, redraws the list highlight and reloads the
 * panel. onCreate must run initData before initView, because the adapter and updateView read the
 * list, and initView before listener, because the buttons are found there.
 */
package com.selnetra.feature.setting.ui.function;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.GlobalExceptionHandler;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SettingCrashLogActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Fetched once in initData; onResume does nothing beyond super, so the list is not reloaded
     * while this activity stays alive.
     */
    private List<File> m_CrashLogs;
    private Button m_BackBtn;

    private TextView m_TextViewDetail;
    private Button m_ButtonCopy;

    /**
     * Position in m_CrashLogs of the file shown in the panel; it starts at 0, so the newest entry
     * in list order is shown on open, and the adapter paints the matching row grey.
     */
    int m_SelectedIndex;

    private ErrorLogListAdapter m_ErrorLogListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_crash_log);

        initData();
        initView();
        listener();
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
    }

    private void initData() {
        m_CrashLogs = GlobalExceptionHandler.getCrashLogFiles();
        m_SelectedIndex = 0;
    }

    private void initView() {
        m_BackBtn = findViewById(R.id.btn_back);

        ListView m_ListViewErrorLog = findViewById(R.id.lv_error_log);
        // The adapter is kept in a field so each row's click lambda can call notifyDataSetChanged
        // on it.
        m_ListViewErrorLog.setAdapter(m_ErrorLogListAdapter = new ErrorLogListAdapter());

        m_TextViewDetail = findViewById(R.id.tv_error_log);
        m_ButtonCopy = findViewById(R.id.btn_copy);

        // Fills the panel for the initial selection before the user taps anything.
        updateView();

        // Window-size fitting is skipped once the base class's m_IsViewInitialized is true;
        // didInitializeView from the base class runs afterwards in every case.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_left_column), 1);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_error_log), 8);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_content), 12);
        }
        super.didInitializeView();
    }

    private void updateView() {
        // Clearing first means an empty list, or a file whose loaded content is null or empty,
        // leaves a blank panel rather than the previous file's text.
        m_TextViewDetail.setText("");
        if(m_CrashLogs == null || m_CrashLogs.isEmpty()){
            return;
        }
        File file = m_CrashLogs.get(m_SelectedIndex);
        //浏览文件
        String content = (String) FileUtils.loadObject(file);
        if(content != null && ((!content.isEmpty()))){
            m_TextViewDetail.setText(content);
        }
    }

    private void listener() {
        m_BackBtn.setOnClickListener(this);
        m_ButtonCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_copy) {
            copyText();
        }
    }

    private void copyText() {
        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Copies exactly what the panel shows, so with no logs the clipboard receives an empty
        // string.
        ClipData myClip = ClipData.newPlainText("label", m_TextViewDetail.getText().toString());
        // The confirmation dialog appears only when the clipboard service was obtained and the
        // clip was set.
        if (cmb != null && myClip != null) {
            cmb.setPrimaryClip(myClip);
            UIUtils.showConfirmDialog(this, this.getString(R.string.prompt_content_copied));
        }
    }

    @Override
    public void onBackPressed() {
        // Both the back button and the system back key come here; without an SD card the activity
        // stays open and only a toast is shown.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            // The caller receives CODE_ERROR_LOG as the result code, then the exit plays a
            // slide-to-the-right animation.
            setResult(ConstantsValue.CODE_ERROR_LOG);
            finish();
            overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
        }
    }

    /**
     * ListView 适配器
     */
    private class ErrorLogListAdapter extends BaseAdapter {
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            // A null list gives zero rows, matching the null guard in updateView.
            if (m_CrashLogs == null) {
                return 0;
            }
            return m_CrashLogs.size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Only non-null observers are passed on to BaseAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled row views are reused; a new row is inflated only when the ListView supplies
            // none.
            if (convertView == null)
                convertView = LayoutInflater.from(SettingCrashLogActivity.this).inflate(R.layout.lv_item_crash_log, parent, false);
            Button timeView = convertView.findViewById(R.id.btn_date_time);

            if (m_CrashLogs == null) {
                return convertView;
            }

            // A position outside the list returns the row view without binding text, colour or a
            // click listener.
            if (position < m_CrashLogs.size() && position >= 0) {

                File errorLog = m_CrashLogs.get(position);

                if (position == m_SelectedIndex) {
                    convertView.setBackgroundColor(SettingCrashLogActivity.this.getResources().getColor(R.color.light_gray_translucent));
                } else {
                    convertView.setBackgroundColor(SettingCrashLogActivity.this.getResources().getColor(R.color.white));
                }

                // The row label is the file's last-modified time formatted by DateUtils.getTime.
                timeView.setText(DateUtils.getTime(new Date(errorLog.lastModified())));

                // Tapping row 2 while row 0 is selected sets the index to 2, repaints row 0 white
                // and row 2 grey, then loads the third file into the panel.
                convertView.setOnClickListener(view -> {
                    m_SelectedIndex = position;
                    m_ErrorLogListAdapter.notifyDataSetChanged();
                    updateView();
                });
            }
            return convertView;
        }

    }
}
