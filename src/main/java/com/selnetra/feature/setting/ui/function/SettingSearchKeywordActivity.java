/*
 * Lets the user reorder, edit, add and delete a list of default search keywords, saving the list
 * after each change. initData loads the list through FileUtils before initView attaches the
 * adapter that reads it. The ListView shows one row per keyword plus a trailing row for adding a
 * new one. Row buttons call swapKeyword, showConfirmDeleteDialog or showKeywordInputDialog; each
 * changes the shared m_SearchKeywords, saves it with FileUtils.saveDefaultSearchKeywords and then
 * calls notifyDataSetChanged. The edit button flips m_IsEdit, which only switches each row between
 * showing its serial number and showing its delete button.
 */
package com.selnetra.feature.setting.ui.function;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.List;

public class SettingSearchKeywordActivity extends JDDDActivity implements View.OnClickListener {

    private Button m_BtnBack;

    private RelativeLayout m_BGLayout;

    /**
     * Shared by the adapter and every method that changes it; it is loaded once in initData and is
     * not reloaded on resume.
     */
    private List<String> m_SearchKeywords;
    private SearchKeywordListAdapter m_SearchKeywordListAdapter;
    /**
     * Edit mode flag: false shows serial numbers, true shows delete buttons in their place; only
     * onClick flips it.
     */
    boolean m_IsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_search_keyword);

        // Order matters: the keyword list has to be loaded before initView builds the adapter,
        // whose getCount reads its size.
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

        ListView lvSearchKeyword = findViewById(R.id.lv_search_keyword);
        m_SearchKeywordListAdapter = new SearchKeywordListAdapter();
        lvSearchKeyword.setAdapter(m_SearchKeywordListAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(lvSearchKeyword);

        m_BtnBack = findViewById(R.id.btn_back);
        m_BtnBack.setOnClickListener(this);

        findViewById(R.id.btn_edit).setOnClickListener(this);

        changeSkin();
        // m_IsViewInitialized comes from JDDDActivity; the window fitting is skipped when that
        // flag is already set, and didInitializeView is called after it.
        if (!m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_search_keyword), 13);
        }
        didInitializeView();
    }

    private void changeSkin() {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        // The back button skin is loaded only once UIUtils.onViewReady runs the callback for the
        // background layout.
        UIUtils.onViewReady(m_BGLayout, () -> UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png"));
    }

    @Override
    public void onClick(View view) {
        // Clicks that UIUtils.allowClick rejects are dropped with no effect.
        if(!UIUtils.allowClick()) return;

        if(view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if(view.getId() == R.id.btn_edit) {
            // Only the rows are redrawn, because edit mode changes visibility and not data, so
            // nothing is saved.
            m_IsEdit = !m_IsEdit;
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // With no SD card the screen cannot be left: a toast is shown and the back press is
        // consumed; the slide-out animation is set only after super.onBackPressed.
        if(!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Out-of-range indexes are ignored, so Up on row 0 (index -1) or a call from the trailing add
     * row (index equal to size) changes nothing. Example: [a, b, c] with swapKeyword(2, 1) becomes
     * [a, c, b], which is saved and redrawn.
     */
    private void swapKeyword(int index1, int index2) {
        if(index1 < 0 || index1 >= m_SearchKeywords.size() || index2 < 0 || index2 >= m_SearchKeywords.size()) {
            return;
        }

        String keyword = m_SearchKeywords.get(index1);
        m_SearchKeywords.set(index1, m_SearchKeywords.get(index2));
        m_SearchKeywords.set(index2, keyword);
        FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
        m_SearchKeywordListAdapter.notifyDataSetChanged();
    }

    private void showConfirmDeleteDialog(final int position) {
        // A position outside the list shows the delete-failure toast and opens no dialog.
        if(position < 0 || position >= m_SearchKeywords.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }

        final String keyword = m_SearchKeywords.get(position);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        // The keyword is the argument to the prompt_delete_confirm format string.
        builder.setMessage(String.format(getResources().getString(R.string.prompt_delete_confirm), keyword));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialogInterface, i) -> {
            // Removes by the int position captured when the dialog opened, not by the keyword
            // text.
            m_SearchKeywords.remove(position);
            FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * The position decides between append and replace: the trailing add row has position equal to
     * size, so it appends. Example: with 3 keywords, position 3 adds a fourth and position 1
     * replaces the second.
     */
    private void showKeywordInputDialog(final int position) {
        InputDialog dialog = new InputDialog(this, getString(R.string.prompt_input_search_keyword), false);
        dialog.setOKListener((dialogInterface, i) -> {
            String keywordInput = dialog.getInputContent().trim();
            // Input is trimmed, and blank or all-space input is ignored, so the list is neither
            // changed nor saved.
            if(keywordInput.isEmpty()) return;
            if(position >= m_SearchKeywords.size()) m_SearchKeywords.add(keywordInput);
            else m_SearchKeywords.set(position, keywordInput);
            FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        });
        dialog.setCancelListener((dialogInterface, i) -> { });
        dialog.show();
    }

    /**
     * Rows come only from the position and m_SearchKeywords; getItem returns null and getItemId
     * returns 0.
     */
    class SearchKeywordListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The extra row is the trailing add row. Example: 3 keywords give 4 rows, with
            // keywords at positions 0 to 2 and the add row at position 3.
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
            // Recycled rows are reused, so every visibility, text and listener below is set again
            // on each bind.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingSearchKeywordActivity.this).inflate(R.layout.activity_setting_editable_item, parent, false);
            }
            TextView tvSerialNum = convertView.findViewById(R.id.tv_serial_num);
            Button btnEditText = convertView.findViewById(R.id.btn_edit_text);
            Button btnDelete = convertView.findViewById(R.id.btn_delete);
            Button btnUp = convertView.findViewById(R.id.btn_up);
            Button btnDown = convertView.findViewById(R.id.btn_down);
            Button btnAdd = convertView.findViewById(R.id.btn_add);
            View layoutEditText = convertView.findViewById(R.id.layout_edit_text);
            View layoutNewRecord = convertView.findViewById(R.id.layout_new_record);

            // A null list returns the inflated row unchanged.
            if (m_SearchKeywords == null) return convertView;

            layoutEditText.setVisibility(View.VISIBLE);
            layoutNewRecord.setVisibility(View.VISIBLE);
            // Both layouts are made visible first and then one is hidden: keyword rows hide the
            // new-record layout and the trailing row hides the edit-text layout.
            if (position >= m_SearchKeywords.size()) {
                layoutEditText.setVisibility(View.GONE);
            } else {
                layoutNewRecord.setVisibility(View.GONE);
            }

            tvSerialNum.setText(Integer.toString(position + 1));
            tvSerialNum.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the slot's space, so the delete button and the
            // serial number swap places without the row shifting.
            if (m_IsEdit) {
                tvSerialNum.setVisibility(View.INVISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
            }
            btnEditText.setText(position < m_SearchKeywords.size() ? m_SearchKeywords.get(position) : "");

            // set button enabled
            UIUtils.setButtonEnabled(btnUp, true);
            UIUtils.setButtonEnabled(btnDown, true);
            // Down is disabled on the last keyword row (size - 1) and on the add row, and Up is
            // disabled on row 0. Example: with 3 keywords, Down is off on rows 2 and 3.
            if (position >= m_SearchKeywords.size() - 1) {
                UIUtils.setButtonEnabled(btnDown, false);
            }
            if (position == 0) {
                UIUtils.setButtonEnabled(btnUp, false);
            }
            // These lambdas capture this bind's position and replace the listeners from any
            // earlier bind, so a recycled row never acts on a stale position.
            btnUp.setOnClickListener(view -> swapKeyword(position, position - 1));
            btnDown.setOnClickListener(view -> swapKeyword(position, position + 1));
            btnDelete.setOnClickListener(view -> showConfirmDeleteDialog(position));
            btnAdd.setOnClickListener(view -> showKeywordInputDialog(position));
            btnEditText.setOnClickListener(view -> showKeywordInputDialog(position));
            return convertView;
        }
    }
}
