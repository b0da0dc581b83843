/*
 * Shows crash log files as a selectable list, with the selected file's stored text in a detail
 * pane. onCreate runs initData, then initView, then listener. The order matters because initView
 * builds the list adapter, finds the detail view and then calls updateView, which reads both the
 * loaded list and that view. The list and the pane share m_SelectedIndex: a row click stores its
 * position, redraws the list so the highlight moves, and reloads the pane. Copy puts the pane's
 * current text on the clipboard, and back leaves only when an SD card is present.
 */
package com.selnetra.app.setting.function;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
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
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.common.JDDDExceptionHandler;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.io.File;
import java.util.Date;
import java.util.List;

public class SettingCrashLogActivity extends JDDDActivity implements View.OnClickListener{

    private Button m_BackBtn;
    private Button m_ButtonCopy;

    private List<File> m_CrashLogs;
    private TextView m_TextViewDetail;
    private ErrorLogListAdapter m_ErrorLogListAdapter;

    /**
     * Position of the highlighted row and of the file shown in the pane. It starts at 0 and
     * changes only on a row click, which sets only positions inside the list.
     */
    int m_SelectedIndex;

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

    //数据初始化
    private void initData() {

        m_CrashLogs = JDDDExceptionHandler.getCrashLogFiles();
        m_SelectedIndex = 0;
    }

    //视图初始化
    private void initView() {
        m_BackBtn = findViewById(R.id.btn_back);

        ListView LvErrorLog = findViewById(R.id.lv_error_log);
        m_ErrorLogListAdapter = new ErrorLogListAdapter();
        LvErrorLog.setAdapter(m_ErrorLogListAdapter);

        m_TextViewDetail = findViewById(R.id.tv_error_log);

        m_ButtonCopy = findViewById(R.id.btn_copy);

        // Runs after m_TextViewDetail is found, since updateView writes to it. With a non-empty
        // list it shows the file at index 0.
        updateView();

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_left_column), 1);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_error_log), 8);
        UIUtils.fitsWindowSize(findViewById(R.id.sv_content), 12);
    }

    private void updateView() {
        // The pane is cleared first so that an empty list, or a null or empty loaded value, leaves
        // it blank instead of showing the previous log.
        m_TextViewDetail.setText("");

        if (m_CrashLogs != null && !m_CrashLogs.isEmpty()) {
            // The object stored in the file must be a String; the cast fails for any other type.
            String errorLog = (String) FileUtils.loadObject(m_CrashLogs.get(m_SelectedIndex));
            if (errorLog != null && !errorLog.isEmpty()) {
                m_TextViewDetail.setText(errorLog);
            }
        }
    }

    //监听事件
    private void listener() {
        m_BackBtn.setOnClickListener(this);
        m_ButtonCopy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_copy) {
            copyText();
        }
    }

    private void copyText() {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Copies exactly what the pane shows, so with no log loaded the clipboard receives an
        // empty string.
        ClipData mClipData = ClipData.newPlainText("label", m_TextViewDetail.getText().toString());
        if (cm != null && mClipData != null) {
            cm.setPrimaryClip(mClipData);
            UIUtils.showConfirmDialog(this, getString(R.string.prompt_content_copied));
        }
    }

    @Override
    public void onBackPressed() {

        // Without an SD card the back key only shows a toast, and the activity stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // Result code 14 is handed to the caller before the activity finishes.
        setResult(14);
        finish();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Rows are addressed only by position: getItem returns null and getItemId returns 0.
     */
    private class ErrorLogListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (m_CrashLogs == null) {
                return 0;
            }
            return m_CrashLogs.size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            if (null != observer) {
                super.unregisterDataSetObserver(observer);
            }
        }
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(SettingCrashLogActivity.this);
                convertView = inflater.inflate(R.layout.lv_item_crash_log, parent, false);
            }

            Button btnLogDateTime = convertView.findViewById(R.id.btn_date_time);

            if (m_CrashLogs == null) {
                return convertView;
            }

            if (position < m_CrashLogs.size() && position >= 0) {
                File errorLog = m_CrashLogs.get(position);

                // Both branches set a background because convertView may be a recycled row that
                // was highlighted for another position.
                if (position == m_SelectedIndex) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.light_gray_translucent));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // The row label is the file's last-modified time, not its name.
                String formatedTime = DateUtils.getTime(new Date(errorLog.lastModified()));
                btnLogDateTime.setText(formatedTime);

                // The index is stored first, so notifyDataSetChanged redraws the highlight on this
                // row and updateView loads this row's file.
                convertView.setOnClickListener(v -> {
                    m_SelectedIndex = position;
                    m_ErrorLogListAdapter.notifyDataSetChanged();
                    updateView();
                });
            }

            return convertView;
        }
    }
}
