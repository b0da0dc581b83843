/*
 * Shows an ordered list of default table numbers that the user can reorder, edit, add to and
 * delete from. The list is loaded once from FileUtils when the activity is created. Every change
 * edits m_DefaultTables in place, saves the whole list with FileUtils.saveDefaultTables, and then
 * calls notifyDataSetChanged on the adapter. The adapter draws one row per entry plus one trailing
 * new-record row, and each row's buttons call swapTableNum, showConfirmDeleteDialog or
 * showTableNumInputDialog with that row's position. The edit button toggles m_IsEdit, which
 * changes only whether rows show a serial number or a delete button.
 */
package com.selnetra.JDDD;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class SettingTableNumActivity extends JDDDActivity implements View.OnClickListener {

    private RelativeLayout m_BGLayout;
    private TextView m_TitleTextView;
    private Button m_BtnBack;
    private List<String> m_DefaultTables;
    /**
     * Edit-mode flag that getView reads on every bind; initData sets it to false and the edit
     * button toggles it.
     */
    boolean m_IsEdit;

    private TableNumListAdapter m_TableNumListAdapter;

    /**
     * 生命周期是程序的入口
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_table);

        // initData must run before initView, because the adapter created there reads
        // m_DefaultTables for its row count.
        initData();
        initView();
    }

    /**
     * @功能 界面重新显示的时候调用
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * @功能 初始化数据
     */
    private void initData() {
        m_DefaultTables = FileUtils.loadDefaultTables();
        m_IsEdit = false;
    }

    /**
     * @功能 初始化显示
     */
    private void initView() {
        m_BGLayout = (RelativeLayout)findViewById(R.id.layout_table_no_settings);
        m_TitleTextView = (TextView)findViewById(R.id.tv_table_no_settings_title);

        ListView tableNoListView = (ListView)findViewById(R.id.lv_table_no_settings);
        m_TableNumListAdapter = new TableNumListAdapter();
        tableNoListView.setAdapter(m_TableNumListAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(tableNoListView);

        m_BtnBack = (Button)findViewById(R.id.btn_back);
        m_BtnBack.setOnClickListener(this);

        Button btnMenu = (Button)findViewById(R.id.btn_edit);
        btnMenu.setOnClickListener(this);

        changeSkin();
    }

    /**
     * Loads the background skin at once. The title and back-button skins load in a one-shot global
     * layout listener, which removes itself on the first layout pass so later layouts do not
     * reload them; the SDK check picks the removal method that exists on the running API level.
     */
    private void changeSkin() {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

        ViewTreeObserver viewTreeObserver = m_BGLayout.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // When UIUtils.allowClick returns false, the click is dropped for both buttons.
        if(!UIUtils.allowClick())   return;

        if(v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if(v.getId() == R.id.btn_edit) {
            // Changes no stored data; the refresh makes each visible row re-run getView and swap
            // its serial number for a delete button, or back.
            m_IsEdit = !m_IsEdit;
            m_TableNumListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is refused with a toast while CommonUtils.hasSDCard is false, and
        // this applies to the on-screen back button too.
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Out-of-range indexes are ignored silently, so pressing Up on row 0 passes -1 and nothing
     * happens. In range, the two entries swap: ["A","B","C"] with (2,1) becomes ["A","C","B"], and
     * the list is then saved and redrawn.
     */
    private void swapTableNum(int firstIndex, int secondIndex) {
        if(firstIndex >= 0 && firstIndex < m_DefaultTables.size()
                && secondIndex >= 0 && secondIndex < m_DefaultTables.size()) {
            String temp = m_DefaultTables.get(firstIndex);
            m_DefaultTables.set(firstIndex, m_DefaultTables.get(secondIndex));
            m_DefaultTables.set(secondIndex, temp);
            FileUtils.saveDefaultTables(m_DefaultTables);
            m_TableNumListAdapter.notifyDataSetChanged();
        }
    }

    private void showConfirmDeleteDialog(int index) {
        // An index at or past the end, such as the new-record row, shows a failure toast instead
        // of opening the dialog.
        if(index < 0 || index >= m_DefaultTables.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }

        final String tableNum = m_DefaultTables.get(index);

        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(getResources().getString(R.string.prompt_table_delete_confirm), tableNum));
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> {
                    // Removes by the index captured when the dialog opened, so the list is
                    // expected to stay unchanged until the user confirms.
                    m_DefaultTables.remove(index);
                    FileUtils.saveDefaultTables(m_DefaultTables);
                    m_TableNumListAdapter.notifyDataSetChanged();
                }
        );
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * The OK handler trims the input and ignores it if the result is empty. An index at or past
     * the list size appends, so index 3 on a three-item list adds a fourth entry; a smaller index
     * replaces that entry.
     */
    private void showTableNumInputDialog(int index) {
        InputDialog inputDialog = new InputDialog(SettingTableNumActivity.this, getString(R.string.table_input_tip), false);
        inputDialog.setOKListener((dialog, which) -> {
            String tableNum = inputDialog.getInputContent().trim();
            if("".equals(tableNum))     return;

            if(index >= m_DefaultTables.size()) {
                m_DefaultTables.add(tableNum);
            } else {
                m_DefaultTables.set(index, tableNum);
            }
            FileUtils.saveDefaultTables(m_DefaultTables);
            m_TableNumListAdapter.notifyDataSetChanged();
        });
        inputDialog.setCancelListener((dialog, which) -> {  });
        inputDialog.show();
    }

    class TableNumListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The extra row is the new-record row, so an empty list still shows one row.
            return m_DefaultTables.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(SettingTableNumActivity.this);
                convertView = inflater.inflate(R.layout.activity_setting_editable_item, parent, false);
            }

            TextView tvNum = (TextView)convertView.findViewById(R.id.tv_serial_num);
            Button btnContent = (Button)convertView.findViewById(R.id.btn_edit_text);
            Button btnDelete = (Button)convertView.findViewById(R.id.btn_delete);
            Button btnUp = (Button)convertView.findViewById(R.id.btn_up);
            Button btnDown = (Button)convertView.findViewById(R.id.btn_down);
            Button btnNewRecord = (Button)convertView.findViewById(R.id.btn_add);
            View layoutContent = convertView.findViewById(R.id.layout_edit_text);
            View layoutNewRecord = convertView.findViewById(R.id.layout_new_record);

            if(m_DefaultTables == null)  return convertView;

            // Both layouts are made visible again first, because convertView may be a recycled row
            // that had one of them hidden.
            layoutContent.setVisibility(View.VISIBLE);
            layoutNewRecord.setVisibility(View.VISIBLE);

            // A position equal to the list size is the new-record row and shows only the add
            // layout; every other row shows only the entry layout.
            if(position >= m_DefaultTables.size()) {
                layoutContent.setVisibility(View.GONE);
            } else {
                layoutNewRecord.setVisibility(View.GONE);
            }

            tvNum.setText(Integer.toString(position + 1));
            tvNum.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            // With one entry or fewer, or outside edit mode, the delete button is hidden, so the
            // last remaining entry can never be deleted.
            if(!m_IsEdit || m_DefaultTables.size() <= 1) {
                btnDelete.setVisibility(View.INVISIBLE);
            } else {
                tvNum.setVisibility(View.INVISIBLE);
            }

            btnContent.setText(position < m_DefaultTables.size() ? m_DefaultTables.get(position) : "");

            UIUtils.setButtonEnabled(btnUp, true);
            UIUtils.setButtonEnabled(btnDown, true);
            // For three entries, Down is disabled on rows 2 and 3, the last entry and the
            // new-record row, and Up is disabled on row 0.
            if(position >= m_DefaultTables.size() - 1) {
                UIUtils.setButtonEnabled(btnDown, false);
            }
            if(position == 0) {
                UIUtils.setButtonEnabled(btnUp, false);
            }

            // Listeners are set again on every bind so a recycled view never keeps an earlier
            // row's position. Any swap whose target index falls out of range does nothing in
            // swapTableNum.
            btnUp.setOnClickListener(v -> swapTableNum(position, position - 1));
            btnDown.setOnClickListener(v -> swapTableNum(position, position + 1));
            btnDelete.setOnClickListener(v -> showConfirmDeleteDialog(position));
            // The add button and the entry button share one handler; the position decides whether
            // the input dialog appends a new entry or replaces an existing one.
            btnNewRecord.setOnClickListener(v -> showTableNumInputDialog(position));
            btnContent.setOnClickListener(v -> showTableNumInputDialog(position));

            return convertView;
        }
    }
}
