/*
 * Lists the error logs returned by ErrorLogManager.getErrorLogList, each row showing a coloured
 * scope name and the log's local time, and shows the selected entry's message and formatted time
 * in a detail area. The activity and its inner adapter share m_ErrorLogs and m_SelectedIndex. A
 * row click updates the index, redraws the highlight and refills the detail area through
 * updateView. The copy button puts the shown time and message on the clipboard. onCreate runs
 * initData, initView and listener in that order, because the adapter and updateView read the data
 * and listener needs the buttons found in initView.
 */
package com.selnetra.feature.setting.ui.function;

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
import com.selnetra.bean.ErrorLog;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.DateUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.manager.ErrorLogManager;
import com.selnetra.ui.base.JDDDActivity;

import java.util.List;

public class SettingErrorLogActivity extends JDDDActivity implements View.OnClickListener {

    /**
     * Loaded once in initData; onResume only calls super, so entries added later appear only when
     * this activity is created again.
     */
    private List<ErrorLog> m_ErrorLogs;
    private Button m_BackBtn;

    private TextView m_TextViewDateTime;
    private TextView m_TextViewDetail;
    private Button m_ButtonCopy;

    /**
     * Index into m_ErrorLogs of the entry shown in the detail area; 0 on open, and the adapter
     * highlights the row with this position.
     */
    int m_SelectedIndex;

    private ErrorLogListAdapter m_ErrorLogListAdapter;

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

    private void initData() {
        m_ErrorLogs = ErrorLogManager.getErrorLogList();
        m_SelectedIndex = 0;
    }

    private void initView() {
        m_BackBtn = findViewById(R.id.btn_back);

        ListView m_ListViewErrorLog = findViewById(R.id.lv_error_log);
        // Stored in a field so the row click lambdas can call notifyDataSetChanged.
        m_ListViewErrorLog.setAdapter(m_ErrorLogListAdapter = new ErrorLogListAdapter());

        m_TextViewDateTime = findViewById(R.id.tv_date_time);
        m_TextViewDetail = findViewById(R.id.tv_error_log);
        m_ButtonCopy = findViewById(R.id.btn_copy);

        // Shows the first entry straight away; with an empty or null list both fields stay blank.
        updateView();

        // The fitting step runs only while the base class's m_IsViewInitialized is false, and
        // didInitializeView is called afterwards in every case.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.layout_left_column), 1);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_error_log), 8);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_content), 12);
        }
        super.didInitializeView();
    }

    private void updateView() {
        // Both fields are cleared first so every early return below leaves them empty instead of
        // showing a stale entry.
        m_TextViewDetail.setText("");
        m_TextViewDateTime.setText("");
        if(m_ErrorLogs == null ||  m_ErrorLogs.isEmpty()){
            return;
        }
        // An index at or past the end, or below zero, leaves the cleared fields as they are
        // instead of calling get.
        if(m_SelectedIndex >= m_ErrorLogs.size()){
            return;
        }
        if(m_SelectedIndex < 0){
            return;
        }
        // 显示log
        ErrorLog errorLog = m_ErrorLogs.get(m_SelectedIndex);
        m_TextViewDetail.setText(errorLog.getMessage());
        // The detail time comes from getLogTime through getTimeFromServerTime, while the list rows
        // show getLocalLogTime, so the row label and the detail header come from different fields.
        String timeStr = DateUtils.getTimeFromServerTime(errorLog.getLogTime(), true);
        m_TextViewDateTime.setText(timeStr);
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
        // The clipboard text is the time line, a newline, then the message, for example a time "T"
        // and message "M" give "T\nM"; with nothing shown only the newline is copied.
        StringBuilder text = new StringBuilder();
        text.append(m_TextViewDateTime.getText().toString())
                .append("\n")
                .append(m_TextViewDetail.getText().toString());

        ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData myClip = ClipData.newPlainText("label", text.toString());
        // The confirmation dialog is shown only when the clipboard service exists and the clip was
        // set.
        if (cmb != null && myClip != null) {
            cmb.setPrimaryClip(myClip);
            UIUtils.showConfirmDialog(this, this.getString(R.string.prompt_content_copied));
        }
    }

    @Override
    public void onBackPressed() {
        // Reached from both the back button and the system back key; without an SD card the screen
        // stays open and only a toast appears.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
        } else {
            // CODE_ERROR_LOG is returned to the caller before the activity finishes with a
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
            // A null list yields no rows, consistent with the null check in updateView.
            if (m_ErrorLogs == null) {
                return 0;
            }
            return m_ErrorLogs.size();
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            // Null observers are ignored rather than passed to BaseAdapter.
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(SettingErrorLogActivity.this).inflate(R.layout.lv_item_order_change_log, parent, false);

            TextView actionName = convertView.findViewById(R.id.tv_action);
            TextView timeView = convertView.findViewById(R.id.tv_date_time);

            if (m_ErrorLogs == null) {
                return convertView;
            }

            // Positions outside the list return the row without text, colour or a click listener.
            if (position < m_ErrorLogs.size() && position >= 0) {

                ErrorLog errorLog = m_ErrorLogs.get(position);

                // Only the selected row is grey; every other bound row is reset to white, which
                // also clears the colour of recycled views.
                if (position == m_SelectedIndex) {
                    convertView.setBackgroundColor(SettingErrorLogActivity.this.getResources().getColor(R.color.light_gray_translucent));
                } else {
                    convertView.setBackgroundColor(SettingErrorLogActivity.this.getResources().getColor(R.color.white));
                }
                //log name
                actionName.setText(this.getLogName(errorLog.getScope()));
                actionName.setTextColor(this.getLogColor(errorLog.getScope()));

                //log time
                timeView.setText(errorLog.getLocalLogTime());

                // Tapping a row makes it the selection, repaints all rows so the highlight moves,
                // then refills the detail area for that entry.
                convertView.setOnClickListener(view -> {
                    m_SelectedIndex = position;
                    m_ErrorLogListAdapter.notifyDataSetChanged();
                    updateView();
                });
            }
            return convertView;
        }

        /**
         * Maps each of the five known scopes to its string resource; any other scope value gives
         * an empty name.
         */
        public String getLogName(ErrorLog.Scope scope){
            switch (scope){
                case PRINTER:
                    return SettingErrorLogActivity.this.getResources().getString(R.string.error_log_scope_printer);
                case NETWORK:
                    return SettingErrorLogActivity.this.getResources().getString(R.string.error_log_scope_network);
                case DATABASE:
                    return SettingErrorLogActivity.this.getResources().getString(R.string.error_log_scope_db);
                case ORDER:
                    return SettingErrorLogActivity.this.getResources().getString(R.string.error_log_scope_order);
                case SYSTEM:
                    return SettingErrorLogActivity.this.getResources().getString(R.string.error_log_scope_system);
                default:
                    return "";
            }
        }

        /**
         * Gives each of the five scopes its own colour resource, and any other value falls back to
         * black, mirroring getLogName case for case.
         */
        public int getLogColor(ErrorLog.Scope scope) {
            Context context = SettingErrorLogActivity.this;
            switch (scope) {
                case PRINTER:
                    return context.getResources().getColor(R.color.system_blue);
                case NETWORK:
                    return context.getResources().getColor(R.color.system_pink);
                case DATABASE:
                    return context.getResources().getColor(R.color.system_purple);
                case ORDER:
                    return context.getResources().getColor(R.color.system_teal);
                case SYSTEM:
                    return context.getResources().getColor(R.color.system_orange);
                default:
                    return context.getResources().getColor(R.color.black);
            }
        }

    }
}
