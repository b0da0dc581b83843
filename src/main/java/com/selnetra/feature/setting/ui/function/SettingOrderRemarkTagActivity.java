/*
 * Lets the user view, reorder, rename, add and delete order remark tags held as a list of strings
 * loaded through FileUtils. The activity owns the list, and the inner adapter draws one row per
 * tag plus a trailing row for adding a new one. Each row's buttons call back into swapKeyword,
 * showConfirmDeleteDialog or showKeywordInputDialog. Each of those changes the list in place,
 * writes the whole list back through FileUtils.saveDefaultRemarkTags, and then calls
 * notifyDataSetChanged so the rows are rebound. The edit button toggles m_IsEdit, which only
 * switches each row between showing its serial number and showing its delete button.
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

public class SettingOrderRemarkTagActivity extends JDDDActivity
        implements View.OnClickListener
{

    private Button m_BtnBack;
    /**
     * When true, rows show a delete button in place of their serial number; it starts false in
     * initData and is flipped by the edit button.
     */
    boolean m_IsEdit;
    private RemarkTagListAdapter m_RemarkTagListAdapter;
    /**
     * Shared tag list read by the adapter and changed in place by the swap, delete and input
     * handlers; initData must load it before initView installs the adapter, since getCount reads
     * its size.
     */
    private List<String> m_RemarkTags;
    private RelativeLayout m_BGLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_order_remark_tag);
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
        m_RemarkTags = FileUtils.loadDefaultRemarkTags();
        m_IsEdit = false;
    }

    private void initView() {
        m_BGLayout = (RelativeLayout) findViewById(R.id.layout_order_remark_tag);
        ListView lv_remark_tags = (ListView) findViewById(R.id.lv_order_remark_tag);
        // The adapter is kept in a field so the click and dialog handlers can call
        // notifyDataSetChanged after changing the list.
        lv_remark_tags.setAdapter(m_RemarkTagListAdapter = new RemarkTagListAdapter());
        OverScrollDecoratorHelper.setUpOverScroll(lv_remark_tags);

        m_BtnBack = (Button) findViewById(R.id.btn_back);
        m_BtnBack.setOnClickListener(this);
        findViewById(R.id.btn_edit).setOnClickListener(this);

        changeSkin();
        // Window-size fitting runs only while the base-class flag m_IsViewInitialized is false.
        if (!m_IsViewInitialized)
        {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.lv_order_remark_tag), 13);
        }
        super.didInitializeView();
    }

    private void changeSkin()
    {
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png",800, 600, R.drawable.bg);
        UIUtils.onViewReady(m_BGLayout, () -> {
            UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
        });
    }

    @Override
    public void onClick(View view) {

        if (!UIUtils.allowClick()) {
            return;
        }

        int viewId = view.getId();
        if (viewId == R.id.btn_back) {
            onBackPressed();
        } else if (viewId == R.id.btn_edit) {
            // Only redraws the existing rows; the tag list itself is not touched.
            m_IsEdit = !m_IsEdit;
            m_RemarkTagListAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed()
    {
        // Leaving the screen is refused with a toast when CommonUtils reports no SD card.
        if (!CommonUtils.hasSDCard())
        {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();
        overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    /**
     * Exchanges two entries and saves the result. Both indices are range-checked, so the up button
     * on row 0 and the move buttons on the trailing add row do nothing. With three tags, the add
     * row's up button calls swapKeyword(3, 2), which returns because 3 is not below the size of 3.
     */
    private void swapKeyword(int position, int newPosition)
    {
        if (position < 0 || position >= m_RemarkTags.size() ||
                newPosition < 0 || newPosition >= m_RemarkTags.size())
            return;

        String item = m_RemarkTags.get(position);
        m_RemarkTags.set(position, m_RemarkTags.get(newPosition));
        m_RemarkTags.set(newPosition, item);
        FileUtils.saveDefaultRemarkTags(m_RemarkTags);
        m_RemarkTagListAdapter.notifyDataSetChanged();
    }

    private void showConfirmDeleteDialog(final int position)
    {
        if (position < 0 || position >= m_RemarkTags.size())
        {
            UIUtils.showToast(SettingOrderRemarkTagActivity.this, R.string.prompt_file_delete_failure);
            return;
        }

        // The tag text is read now only for the message; the confirm handler removes by the
        // captured index, not by value.
        final String tag = m_RemarkTags.get(position);
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(getResources().getString(R.string.prompt_delete_confirm), tag));
        builder.setPositiveButton(getResources().getString(R.string.confirm), (dialogInterface, i) ->
        {

            m_RemarkTags.remove(position);
            FileUtils.saveDefaultRemarkTags(m_RemarkTags);
            m_RemarkTagListAdapter.notifyDataSetChanged();

        });

        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        UIUtils.decorateAlertDialog(builder.show(), true);

    }

    private void showKeywordInputDialog(final int position)
    {
        InputDialog dialog = new InputDialog(SettingOrderRemarkTagActivity.this,
                getString(R.string.prompt_input_remark_tag), false);
        dialog.setOKListener((dlg, which) -> {

            // Input is trimmed, and blank or whitespace-only input is ignored without a message,
            // leaving the list unchanged.
            String input = dialog.getInputContent().trim();
            if ("".equals(input))
                return;

            // the last row adds a new tag, other rows replace an existing one
            if (position >= m_RemarkTags.size())
            {
                m_RemarkTags.add(input);
            }
            else
            {
                m_RemarkTags.set(position, input);
            }

            FileUtils.saveDefaultRemarkTags(m_RemarkTags);
            m_RemarkTagListAdapter.notifyDataSetChanged();

        });

        dialog.setCancelListener((dlg, which) -> {

        });

        dialog.show();

    }

    /**
     * Adapter over m_RemarkTags with one extra row. getItem and getItemId return placeholders, so
     * rows are identified only by their position, which each listener captures when the row is
     * bound.
     */
    class RemarkTagListAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // one extra row for adding a new tag
            return m_RemarkTags.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled, so everything below resets visibility, text, enabled state and
            // listeners on each bind instead of relying on the inflated defaults.
            if (convertView == null)
                convertView = LayoutInflater.from(SettingOrderRemarkTagActivity.this).inflate(
                        R.layout.activity_setting_editable_item, parent, false);

            TextView tv_sn = (TextView) convertView.findViewById(R.id.tv_serial_num);
            Button btn_edit_text = (Button) convertView.findViewById(R.id.btn_edit_text);
            Button btn_delete = (Button) convertView.findViewById(R.id.btn_delete);
            final Button btn_up = (Button) convertView.findViewById(R.id.btn_up);
            final Button btn_down = (Button) convertView.findViewById(R.id.btn_down);
            Button btn_add = (Button) convertView.findViewById(R.id.btn_add);
            View layout_edit_text = convertView.findViewById(R.id.layout_edit_text);
            View layout_new_record = convertView.findViewById(R.id.layout_new_record);

            // With no list loaded, the inflated row is returned without binding any text or
            // listeners.
            if (m_RemarkTags == null)
                return convertView;

            layout_edit_text.setVisibility(View.VISIBLE);
            layout_new_record.setVisibility(View.VISIBLE);
            // A position equal to the list size is the add row and shows only layout_new_record,
            // while real tags show only layout_edit_text. For three tags, positions 0 to 2 are
            // tags and position 3 is the add row.
            if (position >= m_RemarkTags.size())
                layout_edit_text.setVisibility(View.GONE);
            else
                layout_new_record.setVisibility(View.GONE);

            tv_sn.setText(Integer.toString(position + 1));
            tv_sn.setVisibility(View.VISIBLE);
            btn_delete.setVisibility(View.VISIBLE);

            // INVISIBLE rather than GONE keeps the hidden view's space, so the row layout does not
            // shift when edit mode toggles.
            if (m_IsEdit)
            {
                tv_sn.setVisibility(View.INVISIBLE);
            }
            else
            {
                btn_delete.setVisibility(View.INVISIBLE);
            }
            btn_edit_text.setText(position < m_RemarkTags.size() ? m_RemarkTags.get(position) : "");

            UIUtils.setButtonEnabled(btn_up, true);
            UIUtils.setButtonEnabled(btn_down, true);
            // Down is disabled on the last tag and on the add row. Up is disabled only on row 0,
            // so on the add row it stays enabled and relies on the range check in swapKeyword.
            if (position >= m_RemarkTags.size() - 1)
                UIUtils.setButtonEnabled(btn_down, false);
            if (position == 0)
                UIUtils.setButtonEnabled(btn_up, false);

            btn_up.setOnClickListener(v -> swapKeyword(position, position - 1));

            btn_down.setOnClickListener(v -> swapKeyword(position, position + 1));

            btn_delete.setOnClickListener(v -> showConfirmDeleteDialog(position));

            btn_add.setOnClickListener(v -> showKeywordInputDialog(position));

            // Tapping a tag's text opens the same input dialog as the add button;
            // showKeywordInputDialog uses the position to choose between replacing and appending.
            btn_edit_text.setOnClickListener(v -> showKeywordInputDialog(position));

            return convertView;
        }

    }

}
