/*
 * Lets the user view, reorder, edit, add and delete a list of search keywords that is loaded from
 * and saved back through FileUtils. onCreate loads the list into m_SearchKeywords and then builds
 * a ListView. Its adapter shows one row per keyword plus a trailing row for adding a new one. Row
 * buttons call swapKeyword, showConfirmDeleteDialog or showKeywordInputDialog; each changes the
 * shared list, saves the whole list and refreshes the adapter. The edit button flips m_IsEdit,
 * which changes only whether rows show a serial number or a delete button.
 */
package com.selnetra.app.setting.function;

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

import com.selnetra.JDDD.R;
import com.selnetra.app.common.JDDDActivity;
import com.selnetra.app.common.dialog.InputDialog;
import com.selnetra.ui.overscroll.OverScrollDecoratorHelper;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class SettingSearchKeywordActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Keyword list shared by the adapter and every editing method; it must be loaded before the
     * adapter is attached, because getCount reads its size.
     */
    private List<String> m_SearchKeywords;

    /**
     * When true, rows show the delete button in place of the serial number.
     */
    boolean m_IsEdit;

    private SearchKeywordListAdapter m_SearchKeywordListAdapter;

    private Button m_BtnBack;

    private RelativeLayout m_BGLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_search_keyword);

        // initData has to run before initView, since the adapter created there reads
        // m_SearchKeywords as soon as the list is laid out.
        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initData() {
        m_SearchKeywords = FileUtils.loadDefaultSearchKeywords();
        m_IsEdit = false;
    }

    private void initView() {
        m_BGLayout = findViewById(R.id.layout_search_keyword_settings);

        ListView lv = findViewById(R.id.lv_search_keyword);
        m_SearchKeywordListAdapter = new SearchKeywordListAdapter();
        lv.setAdapter(m_SearchKeywordListAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(lv);

        m_BtnBack = findViewById(R.id.btn_back);
        m_BtnBack.setOnClickListener(this);

        findViewById(R.id.btn_edit).setOnClickListener(this);

        // changeSkin uses m_BGLayout and m_BtnBack, so it runs only after both have been looked
        // up.
        changeSkin();

        // 屏幕适配
        UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
        UIUtils.fitsWindowSize(findViewById(R.id.lv_search_keyword), 13);
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);

        // The back button image is loaded after the first layout pass, and the listener removes
        // itself so that the image loads once.
        m_BGLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists only from API 16; older versions have only
                // the older method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored whenever UIUtils.allowClick returns false.
        if (!UIUtils.allowClick()) return;

        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_edit) {
            // Notifying the adapter makes every visible row rebind, so serial numbers and delete
            // buttons swap visibility at once.
            m_IsEdit = !m_IsEdit;
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving the screen is refused with a toast while CommonUtils.hasSDCard reports no card.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Any out-of-range index returns before anything is saved; for example, moving row 0 up passes
     * index2 = -1. A valid swap saves the whole list.
     */
    private void swapKeyword(int index1, int index2) {
        if (index1 < 0 || index1 >= m_SearchKeywords.size() ||
                index2 < 0 || index2 >= m_SearchKeywords.size()) return;

        String value = m_SearchKeywords.get(index1);
        m_SearchKeywords.set(index1, m_SearchKeywords.get(index2));
        m_SearchKeywords.set(index2, value);

        FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
        m_SearchKeywordListAdapter.notifyDataSetChanged();
    }

    private void showConfirmDeleteDialog(int index) {
        // The trailing add row has position equal to the list size, so a delete on it fails this
        // check and shows only a toast.
        if (index < 0 || index >= m_SearchKeywords.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }

        String keyword = m_SearchKeywords.get(index);

        AlertDialog.Builder dialogBuilder = UIUtils.createAlertDialogBuilder(this);
        dialogBuilder.setMessage(String.format(getResources().getString(R.string.prompt_delete_search_keyword), keyword));
        // The keyword is removed only on confirm, at the index captured when the dialog was built,
        // and then the list is saved.
        dialogBuilder.setPositiveButton(getResources().getString(R.string.confirm), (dialog, which) -> {
            m_SearchKeywords.remove(index);
            FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        });
        dialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);

        AlertDialog dialog = dialogBuilder.show();
        UIUtils.decorateAlertDialog(dialog, true);
    }

    /**
     * With a list of 3 keywords, the add row (position 3) appends the entry, while positions 0 to
     * 2 overwrite the keyword in place.
     */
    private void showKeywordInputDialog(int index) {
        InputDialog inputDlg = new InputDialog(SettingSearchKeywordActivity.this,
                getString(R.string.prompt_input_search_keyword), false);
        inputDlg.setOKListener((dialog, which) -> {
            String keyword = inputDlg.getInputContent().trim();
            // Input that is empty or only whitespace after trimming is dropped without changing or
            // saving the list.
            if (keyword.isEmpty()) return;

            if (index >= m_SearchKeywords.size()) {
                m_SearchKeywords.add(keyword);
            } else {
                m_SearchKeywords.set(index, keyword);
            }
            FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        });
        inputDlg.setCancelListener((dialog, which) -> {

        });
        inputDlg.show();
    }

    /**
     * Positions 0 to size-1 show keywords, and position size is the add row; getItem and getItemId
     * return fixed values because rows read m_SearchKeywords directly.
     */
    class SearchKeywordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra 1 is the add row, so an empty list still shows one row for adding.
            return m_SearchKeywords.size() + 1;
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
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingSearchKeywordActivity.this).inflate(
                        R.layout.activity_setting_editable_item, parent, false);
            }

            TextView tvSerialNum = convertView.findViewById(R.id.tv_serial_num);
            Button btnEditText = convertView.findViewById(R.id.btn_edit_text);
            Button btnDelete = convertView.findViewById(R.id.btn_delete);
            Button btnUp = convertView.findViewById(R.id.btn_up);
            Button btnDown = convertView.findViewById(R.id.btn_down);
            Button btnAdd = convertView.findViewById(R.id.btn_add);
            View layout_edit_text = convertView.findViewById(R.id.layout_edit_text);
            View layout_new_record = convertView.findViewById(R.id.layout_new_record);

            if (m_SearchKeywords == null) return convertView;

            // Both layouts are reset to VISIBLE first, because convertView may be a recycled row
            // of the other kind.
            layout_edit_text.setVisibility(View.VISIBLE);
            layout_new_record.setVisibility(View.VISIBLE);
            if (position >= m_SearchKeywords.size()) {
                layout_edit_text.setVisibility(View.GONE);
            } else {
                layout_new_record.setVisibility(View.GONE);
            }

            // Serial numbers are 1-based: position 0 shows "1".
            tvSerialNum.setText(Integer.toString(position+1));
            tvSerialNum.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            if (m_IsEdit) {
                tvSerialNum.setVisibility(View.INVISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
            }

            btnEditText.setText(position < m_SearchKeywords.size()  ? m_SearchKeywords.get(position) : "");

            UIUtils.setButtonEnabled(btnUp, true);
            UIUtils.setButtonEnabled(btnDown, true);

            // Down is disabled on the last keyword and on the add row, and up is disabled on row
            // 0; with 3 keywords, row 2 has down disabled.
            if (position >= m_SearchKeywords.size()-1) {
                UIUtils.setButtonEnabled(btnDown, false);
            }
            if (position == 0) {
                UIUtils.setButtonEnabled(btnUp, false);
            }

            // Listeners are reassigned on every bind so that a recycled view acts on its current
            // position rather than on an old one.
            btnUp.setOnClickListener(v -> swapKeyword(position, position-1));
            btnDown.setOnClickListener(v -> swapKeyword(position, position+1));

            btnDelete.setOnClickListener(v -> showConfirmDeleteDialog(position));
            btnAdd.setOnClickListener(v -> showKeywordInputDialog(position));

            btnEditText.setOnClickListener(v -> showKeywordInputDialog(position));

            return convertView;
        }
    }
}
