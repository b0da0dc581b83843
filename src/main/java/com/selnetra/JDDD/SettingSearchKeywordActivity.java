/*
 * Screen for editing the list of default search keywords. initData loads the list through
 * FileUtils, and a ListView adapter shows one row per keyword plus a final row for adding a new
 * one. Each swap, delete, add or replace changes the in-memory list, saves the whole list back and
 * refreshes the adapter. The edit toggle switches every row between showing its serial number and
 * showing its delete button. Skin images are applied to the background at once and to the title
 * and back button after the first layout.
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

public class SettingSearchKeywordActivity extends JDDDActivity implements View.OnClickListener {
    /**
     * Loaded once in initData; every change is made to this list in place, and then the whole list
     * is saved.
     */
    private List<String> m_SearchKeywords;
    /**
     * When true, rows show a delete button instead of a serial number; btn_edit flips it.
     */
    boolean m_IsEdit;
    private SearchKeywordListAdapter m_SearchKeywordListAdapter;

    private Button m_BtnBack;
    private RelativeLayout m_BGLayout;
    private TextView m_TitleTextView;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_search_keyword);
        // initData must run before initView because the adapter reads m_SearchKeywords.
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
        m_TitleTextView = findViewById(R.id.tv_search_keyword_title);
        ListView keywordListView = findViewById(R.id.lv_search_keyword);
        keywordListView.setAdapter(m_SearchKeywordListAdapter = new SearchKeywordListAdapter());
        OverScrollDecoratorHelper.setUpOverScroll(keywordListView);
        m_BtnBack = findViewById(R.id.btn_back);
        m_BtnBack.setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);

        changeSkin();
    }

    private void changeSkin() {
        // The background loads straight away with R.drawable.bg as the fallback; the title and
        // back button images load after the first layout pass.
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png", 800, 600, R.drawable.bg);
        m_BGLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call so the images load only once; the
                // API-level check selects the removal method available on that platform version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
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
    public void onClick(final View view) {
        // A click is dropped whenever UIUtils.allowClick returns false.
        if (!UIUtils.allowClick()) {
            return;
        }
        if (view.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (view.getId() == R.id.btn_edit) {
            m_IsEdit = !m_IsEdit;
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving is blocked without an SD card.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * An index out of range makes this a no-op: Up on row 0 gives to = -1, and Down on the last
     * keyword gives to = size, so nothing is swapped or saved.
     */
    private void swapKeyword(int from, int to) {
        if (from < 0 || from >= m_SearchKeywords.size() || to < 0 || to >= m_SearchKeywords.size()) {
            return;
        }
        String temp = m_SearchKeywords.get(from);
        m_SearchKeywords.set(from, m_SearchKeywords.get(to));
        m_SearchKeywords.set(to, temp);
        FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
        m_SearchKeywordListAdapter.notifyDataSetChanged();
    }

    private void showConfirmDeleteDialog(int pos) {
        // A position outside the list, such as the add row at index size, shows a failure toast
        // instead of a dialog.
        if (pos < 0 || pos >= m_SearchKeywords.size()) {
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }
        final String keyword = m_SearchKeywords.get(pos);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(getResources().getString(R.string.prompt_delete_search_keyword), keyword));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialogInterface, i2) -> {
            // The entry at pos is removed on confirm; the keyword read above is used only for the
            // message.
            m_SearchKeywords.remove(pos);
            FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * Input is trimmed, and an empty result is ignored. A pos at or past the end appends the
     * keyword (the add row); otherwise it replaces the keyword at pos.
     */
    private void showKeywordInputDialog(final int pos) {
        InputDialog dialog = new InputDialog(this, getString(R.string.prompt_input_search_keyword), false);
        dialog.setOKListener((dialogInterface, which) -> {
            String keyword = dialog.getInputContent().trim();
            if ("".equals(keyword)) {
                return;
            }
            if (pos >= m_SearchKeywords.size()) {
                m_SearchKeywords.add(keyword);
            } else {
                m_SearchKeywords.set(pos, keyword);
            }
            FileUtils.saveDefaultSearchKeywords(m_SearchKeywords);
            m_SearchKeywordListAdapter.notifyDataSetChanged();
        });
        dialog.setCancelListener((dialogInterface, which) -> {
        });
        dialog.show();
    }

    /**
     * Rows map directly to list indices, so getItem and getItemId are not used for lookups.
     */
    class SearchKeywordListAdapter extends BaseAdapter {

        // One extra row at the end for adding a new keyword
        @Override
        public int getCount() {
            return m_SearchKeywords.size() + 1;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            // Recycled views keep their last state, so every visibility, text and listener is set
            // again on each call.
            if (convertView == null) {
                convertView = LayoutInflater.from(SettingSearchKeywordActivity.this).inflate(R.layout.activity_setting_editable_item, parent,false);
            }
            TextView tvSerialNum = convertView.findViewById(R.id.tv_serial_num);
            Button btnEditText = convertView.findViewById(R.id.btn_edit_text);
            Button btnDelete = convertView.findViewById(R.id.btn_delete);
            Button btnUp = convertView.findViewById(R.id.btn_up);
            Button btnDown = convertView.findViewById(R.id.btn_down);
            Button btnAdd = convertView.findViewById(R.id.btn_add);
            View layoutEditText = convertView.findViewById(R.id.layout_edit_text);
            View layoutNewRecord = convertView.findViewById(R.id.layout_new_record);
            if (m_SearchKeywords == null) {
                return convertView;
            }
            layoutEditText.setVisibility(View.VISIBLE);
            layoutNewRecord.setVisibility(View.VISIBLE);

            // With 3 keywords, rows 0 to 2 show only the edit layout and row 3 shows only the add
            // layout.
            if (position >= m_SearchKeywords.size()) {
                layoutEditText.setVisibility(View.GONE);
            } else {
                layoutNewRecord.setVisibility(View.GONE);
            }
            // Serial numbers are 1-based; in edit mode the delete button takes their place.
            tvSerialNum.setText(Integer.toString(position + 1));
            tvSerialNum.setVisibility(View.VISIBLE);
            btnDelete.setVisibility(View.VISIBLE);
            if (m_IsEdit) {
                tvSerialNum.setVisibility(View.INVISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
            }
            btnEditText.setText(position < m_SearchKeywords.size() ? m_SearchKeywords.get(position) : "");

            UIUtils.setButtonEnabled(btnUp, true);
            UIUtils.setButtonEnabled(btnDown, true);
            // Down is disabled on the last keyword and on the add row, and Up on row 0: with 3
            // keywords, rows 2 and 3 have Down disabled.
            if (position >= m_SearchKeywords.size() - 1) {
                UIUtils.setButtonEnabled(btnDown, false);
            }
            if (position == 0) {
                UIUtils.setButtonEnabled(btnUp, false);
            }
            // Listeners are bound again on each call so that a recycled row acts on its current
            // position.
            btnUp.setOnClickListener(view -> swapKeyword(position, position - 1));
            btnDown.setOnClickListener(view -> swapKeyword(position, position + 1));
            btnDelete.setOnClickListener(view -> showConfirmDeleteDialog(position));
            btnAdd.setOnClickListener(view -> showKeywordInputDialog(position));
            btnEditText.setOnClickListener(view -> showKeywordInputDialog(position));
            return convertView;
        }
    }
}
