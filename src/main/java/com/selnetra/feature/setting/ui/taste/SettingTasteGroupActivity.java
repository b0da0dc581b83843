/*
 * Lets the user edit nine taste-group slots for one dish, whose id comes from the "dishId" intent
 * extra. reloadTasteGroup builds nine default groups and overlays the rows stored in DBManager by
 * their seq, so list index i always holds slot i+1. m_SelectedTasteGroup (1-based) picks which
 * slot the left list highlights and the right panel shows. Each toggle, dialog or move writes the
 * affected group back through DBManager at once and then refreshes the views. initData must run
 * before initView, because the view refresh reads m_TasteGroupSettings.
 */
package com.selnetra.feature.setting.ui.taste;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;
import com.selnetra.bean.TasteGroupObj;
import com.selnetra.bean.TasteObj;
import com.selnetra.constant.ConstantsValue;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.StrUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.db.DBManager;
import com.selnetra.ui.base.JDDDActivity;
import com.selnetra.ui.dialog.InputDialog;
import com.selnetra.ui.dialog.SelectDishDialog;
import com.selnetra.ui.dialog.SingleSelectDialog;
import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Taste group setting
 */
public class SettingTasteGroupActivity extends JDDDActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * Holds nine entries after reloadTasteGroup, and index i holds the group whose seq is i+1;
     * moveUp and moveDown re-sort after swapping seqs so this stays true.
     */
    private List<TasteGroupObj> m_TasteGroupSettings;
    /**
     * 1-based slot number in 1..9, so every list lookup subtracts 1; it is first set by
     * selectTasteGroup(1) inside initView.
     */
    private int m_SelectedTasteGroup;
    /**
     * Falls back to 0 when the intent carries no "dishId" extra.
     */
    private int m_DishId;
    /**
     * m_BtnActionBlock is made visible while the selected group is disabled, and
     * m_BtnMaxSelectBlock while the group is not multi-selectable.
     */
    private Button m_BtnBack, m_BtnActionBlock, m_BtnMaxSelectBlock;
    private Button m_BtnLoad;
    /**
     * These three arrays are parallel to m_TasteGroupSettings: element i belongs to slot i+1.
     */
    private RelativeLayout[] m_LayoutTasteGrpArray;
    private TextView[] m_TextViewTasteGrpNameArray,
            m_TextViewTasteGrpStateArray;
    /**
     * Views of the right-hand detail panel, refilled by updateTasteGroupSettingView for whichever
     * slot is selected.
     */
    private TextView m_TextViewName, m_TextViewMaxSelect, m_TextViewState;
    private ToggleButton m_TBtnIsUse, m_TBtnMultiSelect, m_TBtnEssential;
    private Button m_BtnMoveUp, m_BtnMoveDown, m_BtnModifyName, m_BtnSelectableTaste, m_BtnMaxSelect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_taste_group);
        // initData fills the group list before initView reads it, and listener runs last because
        // it needs the views that initView looks up.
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
    public void onActivityResultCallback(int requestCode, int resultCode, Intent data) {
        // Forwards to super.onActivityResult only; the group list is not reloaded when the taste
        // screen returns.
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initData() {
        Intent intent = this.getIntent();
        this.m_DishId = intent.getIntExtra("dishId", 0);
        // Loads this dish's groups into the nine slots.
        reloadTasteGroup();
    }

    private void reloadTasteGroup() {
        // Default groups are built from the dish id, the slot number i+1 and the item_spec string,
        // so slots with no stored row still show something.
        this.m_TasteGroupSettings = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            TasteGroupObj obj = new TasteGroupObj(this.m_DishId, i + 1, this.getString(R.string.item_spec));
            this.m_TasteGroupSettings.add(obj);
        }

        // Each stored row replaces the default at seq-1: a row with seq 3 lands at index 2, and a
        // row with seq 0 or 10 is dropped. If two rows share a seq, the later one wins.
        List<TasteGroupObj> items = DBManager.getInstance().getTasteGroups(this.m_DishId);
        for (TasteGroupObj item : items) {
            int seq = item.getSeq() - 1;
            if (seq >= 0 && seq < 9) {
                this.m_TasteGroupSettings.set(seq, item);
            }
        }
    }

    private void initView() {
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.sv_setting));
        OverScrollDecoratorHelper.setUpOverScroll((ScrollView) findViewById(R.id.sv_taste_group));

        m_BtnBack = (Button) findViewById(R.id.btn_back);
        m_BtnLoad = (Button) findViewById(R.id.btn_load);
        // The nine slots are hard-coded to match the nine layout ids in the layout file.
        this.m_LayoutTasteGrpArray = new RelativeLayout[9];
        this.m_LayoutTasteGrpArray[0] = (RelativeLayout) findViewById(R.id.layout_taste_group1);
        this.m_LayoutTasteGrpArray[1] = (RelativeLayout) findViewById(R.id.layout_taste_group2);
        this.m_LayoutTasteGrpArray[2] = (RelativeLayout) findViewById(R.id.layout_taste_group3);
        this.m_LayoutTasteGrpArray[3] = (RelativeLayout) findViewById(R.id.layout_taste_group4);
        this.m_LayoutTasteGrpArray[4] = (RelativeLayout) findViewById(R.id.layout_taste_group5);
        this.m_LayoutTasteGrpArray[5] = (RelativeLayout) findViewById(R.id.layout_taste_group6);
        this.m_LayoutTasteGrpArray[6] = (RelativeLayout) findViewById(R.id.layout_taste_group7);
        this.m_LayoutTasteGrpArray[7] = (RelativeLayout) findViewById(R.id.layout_taste_group8);
        this.m_LayoutTasteGrpArray[8] = (RelativeLayout) findViewById(R.id.layout_taste_group9);
        this.m_TextViewTasteGrpNameArray = new TextView[9];
        this.m_TextViewTasteGrpNameArray[0] = (TextView) findViewById(R.id.tv_taste_group1_name);
        this.m_TextViewTasteGrpNameArray[1] = (TextView) findViewById(R.id.tv_taste_group2_name);
        this.m_TextViewTasteGrpNameArray[2] = (TextView) findViewById(R.id.tv_taste_group3_name);
        this.m_TextViewTasteGrpNameArray[3] = (TextView) findViewById(R.id.tv_taste_group4_name);
        this.m_TextViewTasteGrpNameArray[4] = (TextView) findViewById(R.id.tv_taste_group5_name);
        this.m_TextViewTasteGrpNameArray[5] = (TextView) findViewById(R.id.tv_taste_group6_name);
        this.m_TextViewTasteGrpNameArray[6] = (TextView) findViewById(R.id.tv_taste_group7_name);
        this.m_TextViewTasteGrpNameArray[7] = (TextView) findViewById(R.id.tv_taste_group8_name);
        this.m_TextViewTasteGrpNameArray[8] = (TextView) findViewById(R.id.tv_taste_group9_name);
        this.m_TextViewTasteGrpStateArray = new TextView[9];
        this.m_TextViewTasteGrpStateArray[0] = (TextView) findViewById(R.id.tv_taste_group1_state);
        this.m_TextViewTasteGrpStateArray[1] = (TextView) findViewById(R.id.tv_taste_group2_state);
        this.m_TextViewTasteGrpStateArray[2] = (TextView) findViewById(R.id.tv_taste_group3_state);
        this.m_TextViewTasteGrpStateArray[3] = (TextView) findViewById(R.id.tv_taste_group4_state);
        this.m_TextViewTasteGrpStateArray[4] = (TextView) findViewById(R.id.tv_taste_group5_state);
        this.m_TextViewTasteGrpStateArray[5] = (TextView) findViewById(R.id.tv_taste_group6_state);
        this.m_TextViewTasteGrpStateArray[6] = (TextView) findViewById(R.id.tv_taste_group7_state);
        this.m_TextViewTasteGrpStateArray[7] = (TextView) findViewById(R.id.tv_taste_group8_state);
        this.m_TextViewTasteGrpStateArray[8] = (TextView) findViewById(R.id.tv_taste_group9_state);

        this.m_TextViewName = (TextView) findViewById(R.id.tv_taste_group_name);
        this.m_TextViewState = (TextView) findViewById(R.id.tv_taste_group_state);
        this.m_TextViewMaxSelect = (TextView) findViewById(R.id.tv_max_select);

        this.m_TBtnIsUse = (ToggleButton) findViewById(R.id.tBtn_taste_group_on);
        this.m_TBtnMultiSelect = (ToggleButton) findViewById(R.id.tBtn_taste_group_multi_select);
        this.m_TBtnEssential = (ToggleButton) findViewById(R.id.tBtn_taste_group_essential);

        this.m_BtnMoveUp = (Button) findViewById(R.id.btn_move_up);
        this.m_BtnMoveDown = (Button) findViewById(R.id.btn_move_down);
        this.m_BtnModifyName = (Button) findViewById(R.id.btn_modify_name);
        this.m_BtnSelectableTaste = (Button) findViewById(R.id.btn_selectable_taste);
        this.m_BtnMaxSelect = (Button) findViewById(R.id.btn_max_select);
        this.m_BtnActionBlock = (Button) findViewById(R.id.btn_action_block);
        this.m_BtnMaxSelectBlock = (Button) findViewById(R.id.btn_block_max_select);

        // selectTasteGroup(1) sets the selection and fills the detail panel from slot 1.
        updateTasteGroupState();
        selectTasteGroup(1);

        // Window-size fitting runs only while the base-class m_IsViewInitialized flag is unset;
        // didInitializeView is then called.
        if (!this.m_IsViewInitialized) {
            UIUtils.fitsWindowSize(findViewById(R.id.navigation_bar), 7);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_taste_group), 9);
            UIUtils.fitsWindowSize(findViewById(R.id.sv_setting), 12);
        }
        super.didInitializeView();
    }

    private void listener() {
        this.m_BtnBack.setOnClickListener(this);
        this.m_BtnLoad.setOnClickListener(this);
        // All nine slot rows share this listener, and onClick tells them apart by view id.
        for (int i = 0; i < 9; i++) {
            this.m_LayoutTasteGrpArray[i].setOnClickListener(this);
        }
        // Only the "in use" toggle goes through onCheckedChanged; the multi-select and required
        // toggles get their own lambdas in updateTasteGroupSettingView.
        this.m_TBtnIsUse.setOnCheckedChangeListener(this);
        this.m_BtnMoveUp.setOnClickListener(this);
        this.m_BtnMoveDown.setOnClickListener(this);
        this.m_BtnModifyName.setOnClickListener(this);
        this.m_BtnSelectableTaste.setOnClickListener(this);
        this.m_BtnMaxSelect.setOnClickListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Skips changes not made by a finger press, such as the setChecked call in
        // updateTasteGroupSettingView when another slot is selected; without this check, selecting
        // a slot would save it again.
        if (!buttonView.isPressed()) {
            return;
        }

        // Marks the selected group enabled or disabled, saves it, and then updates both the detail
        // panel and the list row's state text.
        TasteGroupObj obj = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
        obj.setEnabled(isChecked);
        DBManager.getInstance().saveTasteGroup(obj);
        if (isChecked) {
            this.m_BtnActionBlock.setVisibility(View.INVISIBLE);
            this.m_TextViewState.setText(this.getString(R.string.use_setting));
            this.m_TextViewState.setTextColor(Color.BLACK);
        } else {
            this.m_BtnActionBlock.setVisibility(View.VISIBLE);
            this.m_TextViewState.setText(this.getString(R.string.disable));
            this.m_TextViewState.setTextColor(Color.RED);
        }
        updateTasteGroupState();
    }

    @Override
    public void onClick(View v) {
        // Returns early whenever UIUtils.allowClick() refuses the click.
        if (!UIUtils.allowClick()) {
            return;
        }

        // Slot rows map to selectTasteGroup(1..9); the other buttons open dialogs, reorder the
        // slots, or open the taste screen.
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_load) {
            showSelectDishDialog();
        } else if (v.getId() == R.id.layout_taste_group1) {
            selectTasteGroup(1);
        } else if (v.getId() == R.id.layout_taste_group2) {
            selectTasteGroup(2);
        } else if (v.getId() == R.id.layout_taste_group3) {
            selectTasteGroup(3);
        } else if (v.getId() == R.id.layout_taste_group4) {
            selectTasteGroup(4);
        } else if (v.getId() == R.id.layout_taste_group5) {
            selectTasteGroup(5);
        } else if (v.getId() == R.id.layout_taste_group6) {
            selectTasteGroup(6);
        } else if (v.getId() == R.id.layout_taste_group7) {
            selectTasteGroup(7);
        } else if (v.getId() == R.id.layout_taste_group8) {
            selectTasteGroup(8);
        }  else if (v.getId() == R.id.layout_taste_group9) {
            selectTasteGroup(9);
        } else if (v.getId() == R.id.btn_max_select) {
            showMaxSelectDialog();
        } else if (v.getId() == R.id.btn_modify_name) {
            showInputNameDialog();
        } else if (v.getId() == R.id.btn_move_up) {
            moveUp();
        } else if (v.getId() == R.id.btn_move_down) {
            moveDown();
        } else if (v.getId() == R.id.btn_selectable_taste) {
            goToSelectableTasteSettingActivity();
        }
    }

    private void moveUp() {  // Move up
        // Slot 1 has nothing above it.
        if (this.m_SelectedTasteGroup <= 1) {
            return;
        }

        // Take out the item to be moved
        TasteGroupObj item1 = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
        // The old id and seq of both groups are passed to swapTasteGroup so the stored rows are
        // swapped too.
        int id1 = item1.getId();
        int seq1 = item1.getSeq();

        // Swap order
        TasteGroupObj item2 = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 2);
        int id2 = item2.getId();
        int seq2 = item2.getSeq();
        // Example: with slot 3 selected, item1 has seq 3 and item2 has seq 2. item2 gets 3, item1
        // gets 2 and the selection becomes 2, so after sorting the moved group is still the
        // selected one.
        item2.setSeq(this.m_SelectedTasteGroup);
        item1.setSeq(seq2);
        this.m_SelectedTasteGroup = seq2;

        DBManager.getInstance().swapTasteGroup(id1, seq1, id2, seq2);
        // The list must be re-sorted after the seq swap so that index i again holds seq i+1.
        sortTasteGroup();
        updateTasteGroupState();
    }

    private void moveDown() { // Move down
        // Slot 9 has nothing below it.
        if (this.m_SelectedTasteGroup >= 9) {
            return;
        }

        // Take out the item to be moved
        TasteGroupObj item1 = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
        int id1 = item1.getId();
        int seq1 = item1.getSeq();

        // Swap order
        TasteGroupObj item2 = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup);
        int id2 = item2.getId();
        int seq2 = item2.getSeq();
        // Mirrors moveUp: with slot 4 selected, item2 (seq 5) gets 4, item1 gets 5 and the
        // selection follows to 5.
        item2.setSeq(this.m_SelectedTasteGroup);
        item1.setSeq(seq2);
        this.m_SelectedTasteGroup = seq2;

        DBManager.getInstance().swapTasteGroup(id1, seq1, id2, seq2);
        sortTasteGroup();
        updateTasteGroupState();
    }

    private void sortTasteGroup() {
        // Sorts ascending by seq; subtraction cannot overflow for seqs 1..9.
        Collections.sort(this.m_TasteGroupSettings, (TasteGroupObj obj1, TasteGroupObj obj2) -> obj1.getSeq() - obj2.getSeq());
    }

    private void showMaxSelectDialog() {
        ArrayList<SingleSelectDialog.ListRowData> rowDataList = new ArrayList<>();
        // Row id 0 stands for "unlimited"; rows 1..10 carry their own number as id, and the chosen
        // id is stored as maxSelect.
        rowDataList.add(new SingleSelectDialog.ListRowData(this.getString(R.string.setting_taste_group_unlimited), 0));
        for (int i = 1; i <= 10; i++) {
            rowDataList.add(new SingleSelectDialog.ListRowData(String.valueOf(i), i));
        }
        final TasteGroupObj obj = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
        // The dialog opens with the group's current maxSelect preselected.
        final SingleSelectDialog dialog = new SingleSelectDialog(this, obj.getMaxSelect(), rowDataList);
        dialog.setCompleteListener(v -> {
            int maxSelect = dialog.getSelectedRowData().m_Id;
            obj.setMaxSelect(maxSelect);
            DBManager.getInstance().saveTasteGroup(obj);
            // Refreshes the max-select text from the group just saved.
            updateMaxSelectView(obj.isMultiSelectable(), obj.getMaxSelect());
        });
        dialog.show();
    }

    private void showInputNameDialog() {
        InputDialog dialog = new InputDialog(this, this.getString(R.string.prompt_pay_method_new), false);
        dialog.setOKListener((dinterface, which) -> {
            String name = dialog.getInputContent();
            // Empty input leaves the name unchanged and saves nothing.
            if (StrUtils.isEmptyStr(name)) {
                return;
            }

            TasteGroupObj obj = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
            obj.setName(name);
            DBManager.getInstance().saveTasteGroup(obj);

            // Updates both the detail panel title and the list row, which shows the name while the
            // group is enabled.
            this.m_TextViewName.setText(name);
            updateTasteGroupState();
        });
        // Cancelling only closes the dialog.
        dialog.setCancelListener((dialogInterface, which) -> {
        });
        dialog.show();
    }

    private void goToSelectableTasteSettingActivity() {
        TasteGroupObj group = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
        // The group is saved first, and its id is read afterwards to pass as "grpId" to the taste
        // screen.
        DBManager.getInstance().saveTasteGroup(group);

        Intent intent = new Intent(this, SettingTasteGroupTasteActivity.class);
        intent.putExtra("dishId", this.m_DishId);
        intent.putExtra("grpId", group.getId());
        // The activity is registered as the callback, so the result comes back through
        // onActivityResultCallback.
        this.startActivityForResult(intent, ConstantsValue.CODE_SETTING_TASTE_GROUP, this);
        this.overridePendingTransition(R.anim.anim_enter_from_right, R.anim.anim_exit_2_left);
    }

    @Override
    public void onBackPressed() {
        // Without an SD card, back is refused: a toast is shown and the activity stays open.
        if (!CommonUtils.hasSDCard()) {
            UIUtils.showToast(this, R.string.no_sdcard);
            return;
        }

        // Reports CODE_SETTING_TASTE_GROUP to the caller before finishing with the slide-out
        // animation.
        this.setResult(ConstantsValue.CODE_SETTING_TASTE_GROUP);
        finish();
        this.overridePendingTransition(R.anim.anim_enter_from_left, R.anim.anim_exit_2_right);
    }

    private void updateTasteGroupState() { // Update the status of the taste group list
        for (int i = 0; i < 9; i++) {
            TasteGroupObj obj = this.m_TasteGroupSettings.get(i);
            RelativeLayout layout = this.m_LayoutTasteGrpArray[i];
            TextView nameTv = this.m_TextViewTasteGrpNameArray[i];
            TextView stateTv = this.m_TextViewTasteGrpStateArray[i];
            // The state text shows the group's name when it is enabled, and the disable text
            // otherwise.
            if (obj.isEnabled()) {
                stateTv.setText(obj.getName());
            } else {
                stateTv.setText(this.getResources().getString(R.string.disable));
            }
            // Every row is first reset to the normal colours, and then only the selected row is
            // repainted blue with white text.
            layout.setBackgroundColor(this.getResources().getColor(R.color.white));
            nameTv.setTextColor(this.getResources().getColor(R.color.black));
            stateTv.setTextColor(this.getResources().getColor(R.color.gray_text));
            if (this.m_SelectedTasteGroup == i + 1) {
                layout.setBackgroundColor(this.getResources().getColor(R.color.blue));
                nameTv.setTextColor(this.getResources().getColor(R.color.white));
                stateTv.setTextColor(this.getResources().getColor(R.color.white));
            }
        }
    }

    private void updateTasteGroupSettingView() {
        TasteGroupObj obj = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
        // setChecked is called before the listener is replaced; in any case the listener ignores
        // changes that were not pressed.
        this.m_TBtnMultiSelect.setChecked(obj.isMultiSelectable());
        // These listeners are replaced on each selection, and they look up the group through
        // m_SelectedTasteGroup when they fire, not through the captured obj.
        this.m_TBtnMultiSelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            TasteGroupObj obj1 = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
            obj1.setMultiSelectable(isChecked);
            DBManager.getInstance().saveTasteGroup(obj1);
            // Turning multi-select on or off changes what the max-select text shows, so that text
            // is redrawn.
            updateMaxSelectView(obj1.isMultiSelectable(), obj1.getMaxSelect());
        });
        this.m_TBtnEssential.setChecked(obj.isRequired());
        this.m_TBtnEssential.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!buttonView.isPressed()) {
                return;
            }
            TasteGroupObj obj1 = this.m_TasteGroupSettings.get(this.m_SelectedTasteGroup - 1);
            obj1.setRequired(isChecked);
            DBManager.getInstance().saveTasteGroup(obj1);
        });

        String name = obj.getName();
        this.m_TextViewName.setText(name);
        boolean isEnabled = obj.isEnabled();
        // This setChecked reaches onCheckedChanged, but the isPressed check there stops it from
        // saving.
        this.m_TBtnIsUse.setChecked(isEnabled);
        if (!isEnabled) {
            this.m_BtnActionBlock.setVisibility(View.VISIBLE);
            this.m_TextViewState.setText(this.getString(R.string.disable));
            this.m_TextViewState.setTextColor(Color.RED);
        } else {
            this.m_BtnActionBlock.setVisibility(View.INVISIBLE);
            this.m_TextViewState.setText(this.getString(R.string.use_setting));
            this.m_TextViewState.setTextColor(Color.BLACK);
        }
        // The max-select view depends on both multi-select and maxSelect, so both are passed in.
        updateMaxSelectView(obj.isMultiSelectable(), obj.getMaxSelect());
    }

    private void updateMaxSelectView(boolean isMultiSelectable, int maxSelect) {
        String maxValStr;
        // A single-select group always shows 1 and covers the max-select button. A multi-select
        // group shows its maxSelect, with 0 shown as "unlimited": for example, maxSelect 3 shows
        // "3" and maxSelect 0 shows the unlimited text.
        if (!isMultiSelectable) {
            this.m_BtnMaxSelectBlock.setVisibility(View.VISIBLE);
            maxValStr = String.valueOf(1);
        } else {
            this.m_BtnMaxSelectBlock.setVisibility(View.INVISIBLE);
            maxValStr = String.valueOf(maxSelect);
            if (maxSelect == 0) {
                maxValStr = this.getString(R.string.setting_taste_group_unlimited);
            }
        }
        this.m_TextViewMaxSelect.setText(maxValStr);
    }

    private void selectTasteGroup(int selectedIndex) { // Taste category selected
        // The selection must be set before both refreshes, because they read it.
        this.m_SelectedTasteGroup = selectedIndex;
        updateTasteGroupState();
        updateTasteGroupSettingView();
    }

    private void showSelectDishDialog() {
        SelectDishDialog dialog = new SelectDishDialog(this, this.m_DishId);
        dialog.setDismissListener(dinterface -> {
            int dishId = dialog.getSelectedDishId();
            // Returns without changes when no dish was picked (id 0) or when the current dish was
            // picked.
            if (dishId == 0 || dishId == m_DishId) {
                return;
            }

            // Clears the tastes of each current group before deleting this dish's groups.
            List<TasteGroupObj> list1 = DBManager.getInstance().getTasteGroups(this.m_DishId);
            for (TasteGroupObj group : list1) {
                DBManager.getInstance().resetTasteGroupTaste(group.getId());
            }
            DBManager.getInstance().deleteTasteGroup(this.m_DishId);

            List<TasteGroupObj> list2 = DBManager.getInstance().getTasteGroups(dishId);
            for (TasteGroupObj group : list2) {
                // Keeps the source group id for reading its tastes, then resets the id to 0 and
                // sets the dish to this dish before saving.
                int id = group.getId();
                group.setId(0);
                group.setDishId(this.m_DishId);
                DBManager.getInstance().saveTasteGroup(group);
                List<TasteObj> tastes = DBManager.getInstance().getTastes(id);
                // The tastes read from the source group are stored under group.getId() as read
                // after the save.
                DBManager.getInstance().updateTasteGroupTastes(group.getId(), this.m_DishId, tastes);
            }

            // Reloads the nine slots from the database, redraws the list, and shows slot 1 again.
            this.reloadTasteGroup();
            this.updateTasteGroupState();
            this.selectTasteGroup(1);
        });
        dialog.show();
    }
}
