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

/**
 * Settings screen for the default remark tags. The list always ends with one extra "add" row.
 * Every change writes the whole list back through FileUtils.saveDefaultRemarkTags and then
 * refreshes the view.
 */
public class SettingOrderRemarkTagActivity extends JDDDActivity implements View.OnClickListener {
    // control definition
    private RelativeLayout m_BGLayout;
    private TextView m_TitleTextView;
    private Button m_BtnBack;

    private List<String> m_RemarkTags;

    private RemarkTagListAdapter m_RemarkTagListAdapter;
    /**
     * When true, each tag row shows its delete button in the slot of the serial number. The edit
     * button toggles this flag.
     */
    boolean m_IsEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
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

    /**
     * Get all remark tags
     */
    private void initData() {
        // The returned list is edited in place by set, add and remove, so it must be modifiable.
        m_RemarkTags = FileUtils.loadDefaultRemarkTags();

        m_IsEdit = false;
    }

    /**
     * Init every control on the activity
     */
    private void initView() {
        m_BGLayout = findViewById(R.id.layout_order_remark_tag);
        m_TitleTextView = findViewById(R.id.tv_order_remark_tag);

        ListView lvRemarkTag = findViewById(R.id.lv_order_remark_tag);
        m_RemarkTagListAdapter = new RemarkTagListAdapter();
        lvRemarkTag.setAdapter(m_RemarkTagListAdapter);
        // remove top/bottom edge effect
        OverScrollDecoratorHelper.setUpOverScroll(lvRemarkTag);

        m_BtnBack = findViewById(R.id.btn_back);
        m_BtnBack.setOnClickListener(this);
        // edit button
        Button btnEdit = findViewById(R.id.btn_edit);
        btnEdit.setOnClickListener(this);

        changeSkin();
    }

    /**
     * Load skin image from local and change the color & style of every control
     */
    private void changeSkin() {
        // set background
        UIUtils.loadSkinImage(m_BGLayout, "local_caidanditu_1.png",
                800, 600, R.drawable.bg);

        // set title & color & control buttons
        ViewTreeObserver vto = m_BGLayout.getViewTreeObserver();
        // This runs once after the first layout pass. The listener removes itself on its first
        // call so later layouts don't reload the images; removeGlobalOnLayoutListener is the older
        // name of the same call.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                    m_BGLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    m_BGLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // set title
                UIUtils.loadSkinImage(m_TitleTextView, "local_title.png");
                // set Back Button
                UIUtils.loadSkinImage(m_BtnBack, "local_btn_menu.png");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Too many clicks
        if(!UIUtils.allowClick()){
            // Throttled clicks are dropped without any feedback.
            return;
        }

        switch (v.getId()) {
            case R.id.btn_back:
                onBackPressed();
                break;

            case R.id.btn_edit:
                m_IsEdit = !m_IsEdit;
                m_RemarkTagListAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // check if the SDCard is available
        if (!CommonUtils.hasSDCard()) {
            // Leaving the screen requires an SD card; without one the user stays here.
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        super.onBackPressed();

        // custom activity switch animation effect
        overridePendingTransition(R.anim.anim_enter_from_left,
                R.anim.anim_exit_2_right);
    }


    /**
     * Inner class for show addable remark tags list view
     */
    class RemarkTagListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One row more than there are tags, for the add row. With 3 tags there are 4 rows, and
            // position 3 is the add row.
            return m_RemarkTags.size() + 1;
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
                LayoutInflater inflater = LayoutInflater.from(SettingOrderRemarkTagActivity.this);
                convertView = inflater.inflate(R.layout.activity_setting_editable_item,
                        parent, false);
            }

            TextView tvSerialNum = convertView.findViewById(R.id.tv_serial_num);
            Button btnEditText = convertView.findViewById(R.id.btn_edit_text);
            Button btnDelete = convertView.findViewById(R.id.btn_delete);
            Button btnUpward = convertView.findViewById(R.id.btn_up);
            Button btnDownward = convertView.findViewById(R.id.btn_down);
            Button btnAdd = convertView.findViewById(R.id.btn_add);

            // reset both the edit layout and the add layout to visible
            convertView.findViewById(R.id.layout_edit_text).setVisibility(View.VISIBLE);
            // Views are recycled, so both layouts are reset first. Otherwise a row that was once
            // the add row would keep its edit layout hidden.
            convertView.findViewById(R.id.layout_new_record).setVisibility(View.VISIBLE);

            // nothing more to show without remark tags
            if (m_RemarkTags == null) {
                return convertView;
            }

            // display add button
            if(position >= m_RemarkTags.size()) {
                // Position equal to the tag count is the add row: only the new-record layout stays
                // visible.
                convertView.findViewById(R.id.layout_edit_text).setVisibility(View.GONE);
            } else {
                // make the add button gone
                convertView.findViewById(R.id.layout_new_record).setVisibility(View.GONE);
            }

            // show serial number
            tvSerialNum.setText(Integer.toString(position + 1));
            tvSerialNum.setVisibility(View.VISIBLE);
            // check if this item is removable
            btnDelete.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the slot's space, so rows don't shift when edit
            // mode toggles.
            if (m_IsEdit) {
                tvSerialNum.setVisibility(View.INVISIBLE);
            } else {
                btnDelete.setVisibility(View.INVISIBLE);
            }
            // display the remark tag content
            btnEditText.setText((position < m_RemarkTags.size())
                    ? m_RemarkTags.get(position)
                    : "");

            // set button enabled/disabled
            UIUtils.setButtonEnabled(btnUpward, true);
            UIUtils.setButtonEnabled(btnDownward, true);
            // The last tag and the add row both get a disabled down button. With 3 tags, positions
            // 2 and 3 are disabled. With no tags, position 0 is the add row and both arrows are
            // disabled.
            if (position >= m_RemarkTags.size() - 1) {
                // make downward button disabled
                UIUtils.setButtonEnabled(btnDownward, false);
            }
            if (position == 0) {
                // make upward button disabled
                UIUtils.setButtonEnabled(btnUpward, false);
            }

            // Listeners are rebound on every getView, so the captured position matches the current
            // row. swapKeyword ignores out-of-range targets, so moves past either end do nothing.
            btnUpward.setOnClickListener(v -> swapKeyword(position, position - 1));
            btnDownward.setOnClickListener(v -> swapKeyword(position, position + 1));
            btnDelete.setOnClickListener(v -> showConfirmDeleteDialog(position));
            // Add and edit-text both open the input dialog. There, a position at or beyond the tag
            // count appends a tag and a smaller one replaces that tag.
            btnAdd.setOnClickListener(v -> showKeywordInputDialog(position));
            btnEditText.setOnClickListener(v -> showKeywordInputDialog(position));

            return convertView;
        }
    }

    /**
     * Swap the element in the specified positions in the m_RemarkTags list
     * position1 the first element's position
     * position2 the second element's position
     */
    private void swapKeyword(int position1, int position2) {
        // check if the positions are valid
        if (position1 < 0 || position1 >= m_RemarkTags.size()
                || position2 < 0 || position2 >= m_RemarkTags.size()) {
            // If either index is out of range, nothing is swapped, saved or refreshed.
            return;
        }

        String temp = m_RemarkTags.get(position1);
        m_RemarkTags.set(position1, m_RemarkTags.get(position2));
        m_RemarkTags.set(position2, temp);

        // save the new remark tags list to file
        FileUtils.saveDefaultRemarkTags(m_RemarkTags);

        // notify the adapter to reload the list view
        m_RemarkTagListAdapter.notifyDataSetChanged();
    }

    /**
     * To show a confirmation dialog box for deleting the selected remark tag
     * position the selected remark tag's position in the list
     */
    private void showConfirmDeleteDialog(int position) {
        // check if the position is valid
        if (position < 0 || position >= m_RemarkTags.size()) {
            // Covers a delete request from the add row or a stale position.
            UIUtils.showToast(this, R.string.prompt_file_delete_failure);
            return;
        }
        String keyword = m_RemarkTags.get(position);

        // create a dialog box for confirming to delete the remark tag
        AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(this);
        builder.setMessage(String.format(
                getResources().getString(R.string.prompt_delete_remark_tag),
                keyword));
        // Removes by the position captured when the dialog opened. Later tags move up by one.
        builder.setPositiveButton(getResources().getString(R.string.confirm),
                (dialog, which) -> {
                    // remove the remark tag
                    m_RemarkTags.remove(position);

                    // save the new remark tags list to file
                    FileUtils.saveDefaultRemarkTags(m_RemarkTags);

                    // notify the adapter to reload the list view
                    m_RemarkTagListAdapter.notifyDataSetChanged();
                });
        // A null listener just dismisses the dialog.
        builder.setNegativeButton(getResources().getString(R.string.cancel), null);

        // show the dialog box
        UIUtils.decorateAlertDialog(builder.show(), true);
    }

    /**
     * To show a dialog box for inputting a remark tag
     * position the position of the remark tag
     */
    private void showKeywordInputDialog(int position) {
        // create the InputDialog box
        InputDialog dialog = new InputDialog(SettingOrderRemarkTagActivity.this,
                getString(R.string.prompt_input_remark_tag),
                false);
        dialog.setOKListener((dialog1, which) -> {
            // get the remark tag
            String remarkTag = dialog.getInputContent().trim();
            // Input is trimmed first, so whitespace-only input is ignored and stored tags never
            // carry leading or trailing spaces.
            if("".equals(remarkTag)) {
                return;
            }

            // add to remark tags list
            if (position >= m_RemarkTags.size()) {
                // Only the add row reaches this branch; the new tag goes to the end.
                m_RemarkTags.add(remarkTag);
            } else {
                m_RemarkTags.set(position, remarkTag);
            }

            // save the new remark tags list to file
            FileUtils.saveDefaultRemarkTags(m_RemarkTags);

            // notify the adapter to refresh the list view
            m_RemarkTagListAdapter.notifyDataSetChanged();
        });
        // Cancel leaves the list unchanged.
        dialog.setCancelListener((dialog12, which) -> {});

        // show the dialog box
        dialog.show();
    }
}
