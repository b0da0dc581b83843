/*
 * Lists stored error log entries, each row showing its scope as colored text and its local time. A
 * detail pane shows the selected entry's message and its server time. onCreate loads the list
 * once, then builds the views and fills the pane, then wires the back and copy buttons, in that
 * order. The adapter and the pane share m_SelectedIndex: a row click stores its position, redraws
 * the list to move the highlight and refreshes the pane. Copy joins the pane's time and message,
 * and back leaves only when an SD card is present.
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
import com.selnetra.bean.ErrorLog;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.DateUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class SettingErrorLogActivity extends JDDDActivity implements View.OnClickListener{

    private Button m_BackBtn;
    private Button m_ButtonCopy;

    /**
     * Set only in initData; a null list is shown as empty by both the adapter and updateView.
     */
    private List<ErrorLog> m_ErrorLogs;
    private TextView m_TextViewDateTime;
    private TextView m_TextViewDetail;
    private ErrorLogListAdapter m_ErrorLogListAdapter;

    /**
     * Index of the highlighted row and of the entry shown in the pane. It starts at 0, and
     * updateView ignores any value outside the list.
     */
    int m_SelectedIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_error_log);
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
        m_ErrorLogs = ErrorLogManager.getErrorLogList();
        m_SelectedIndex = 0;
    }

    //视图初始化
    private void initView() {
        m_BackBtn = findViewById(R.id.btn_back);

        ListView LvErrorLog = findViewById(R.id.lv_error_log);
        m_ErrorLogListAdapter = new ErrorLogListAdapter();
        LvErrorLog.setAdapter(m_ErrorLogListAdapter);

        m_TextViewDateTime = findViewById(R.id.tv_date_time);
        m_TextViewDetail = findViewById(R.id.tv_error_log);

        m_ButtonCopy = findViewById(R.id.btn_copy);

        // Must run after both detail text views are found, since updateView writes to both of
        // them.
        updateView();

        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.layout_left_column), 1);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_error_log), 8);
        UIUtils.fitsWindowSize(findViewById(R.id.sv_content), 12);
    }

    private void updateView() {
        // Both fields are cleared first, so an empty list or an out-of-range index leaves the pane
        // blank instead of showing an earlier entry.
        m_TextViewDetail.setText("");
        m_TextViewDateTime.setText("");

        if (m_ErrorLogs != null && !m_ErrorLogs.isEmpty()) {
            if (m_SelectedIndex < m_ErrorLogs.size() && m_SelectedIndex >= 0) {
                ErrorLog errorLog = m_ErrorLogs.get(m_SelectedIndex);
                m_TextViewDetail.setText(errorLog.getMessage());
                // The pane formats the raw log time through getTimeFromServerTime, while the list
                // rows use getLocalLogTime instead.
                String formatedTime = DateUtils.getTimeFromServerTime(errorLog.getLogTime(), true);
                m_TextViewDateTime.setText(formatedTime);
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
        // The time comes first, then a newline, then the message. A time of 10:05 and a message
        // Timeout copy as two lines; with nothing shown, the copied text is just the newline.
        String text = m_TextViewDateTime.getText().toString() + "\n" + m_TextViewDetail.getText().toString();
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("label", text);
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
            if (m_ErrorLogs == null) {
                return 0;
            }
            return m_ErrorLogs.size();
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
                LayoutInflater inflater = LayoutInflater.from(SettingErrorLogActivity.this);
                convertView = inflater.inflate(R.layout.lv_item_order_change_log, parent, false);
            }

            // In this row layout the action view carries the scope name and the date-time view the
            // entry's local time.
            TextView textAction = convertView.findViewById(R.id.tv_action);
            TextView textDateTime = convertView.findViewById(R.id.tv_date_time);

            if (m_ErrorLogs == null) {
                return convertView;
            }

            if (position < m_ErrorLogs.size() && position >= 0) {
                ErrorLog errorLog = m_ErrorLogs.get(position);

                // Both branches set a background because convertView may be a recycled row that
                // was highlighted for another position.
                if (position == m_SelectedIndex) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.light_gray_translucent));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.white));
                }

                // The name and the color come from the same scope, so a scope without a case shows
                // an empty label in black.
                textAction.setText(getLogName(errorLog.getScope()));
                textAction.setTextColor(getLogColor(errorLog.getScope()));
                textDateTime.setText(errorLog.getLocalLogTime());

                // The index is stored before the redraw and the pane refresh, so the highlight and
                // the pane show the same entry.
                convertView.setOnClickListener(v -> {
                    m_SelectedIndex = position;
                    m_ErrorLogListAdapter.notifyDataSetChanged();
                    updateView();
                });
            }

            return convertView;
        }

        /**
         * Maps each of the five handled scopes to its string resource, and any other value to an
         * empty string. The scope must not be null, because a switch on a null enum throws
         * NullPointerException.
         */
        public String getLogName(ErrorLog.Scope type) {
            switch (type) {
                case PRINTER:
                    return getResources().getString(R.string.error_log_scope_printer);
                case NETWORK:
                    return getResources().getString(R.string.error_log_scope_network);
                case DATABASE:
                    return getResources().getString(R.string.error_log_scope_db);
                case ORDER:
                    return getResources().getString(R.string.error_log_scope_order);
                case SYSTEM:
                    return getResources().getString(R.string.error_log_scope_system);
                default:
                    return "";
            }
        }

        /**
         * Covers the same five scopes as getLogName, each with its own color; any other value is
         * drawn in black. A null scope throws here as well.
         */
        public int getLogColor(ErrorLog.Scope type) {
            switch (type) {
                case PRINTER:
                    return getResources().getColor(R.color.system_blue);
                case NETWORK:
                    return getResources().getColor(R.color.system_pink);
                case DATABASE:
                    return getResources().getColor(R.color.system_purple);
                case ORDER:
                    return getResources().getColor(R.color.system_teal);
                case SYSTEM:
                    return getResources().getColor(R.color.system_orange);
                default:
                    return getResources().getColor(R.color.black);
            }
        }

    }
}
