/*
 * Shows a grid of named menu cells in a full-screen dialog with no title bar and reports which
 * cell the user taps. The constructor reads the menu text color and then builds the dialog,
 * inflates the layout and wires the grid, so the dialog is ready once constructed. A tap stores
 * the cell's id in m_SelectedId, calls the complete listener with a null view and dismisses. The
 * listener reads the choice back through getSelectedCellData, which looks the id up in the same
 * list the grid displays. The closable flag decides both cancelability and whether the back button
 * shows.
 */
package com.selnetra.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.utils.CommonUtils;
import com.selnetra.utils.UIUtils;

import java.util.ArrayList;

public class SelectMenuDialog extends CustomDialogBase {

    /**
     * Shared by the adapter and the id lookup; grid position i always shows element i of this
     * list.
     */
    private final ArrayList<CellData> m_CellDataList;
    /**
     * Drives both setCancelable and the back button's visibility.
     */
    private final boolean m_Closable;
    /**
     * Must be set before the constructor calls createDialog, because every cell the adapter
     * inflates applies it.
     */
    private int m_TextColor;
    private View m_MainView;
    private View.OnClickListener m_CompleteListener;
    /**
     * Holds 0 until a tap, so getSelectedCellData called before any tap returns a cell whose id is
     * 0 if one exists, otherwise null.
     */
    int m_SelectedId;

    public SelectMenuDialog(Context context, ArrayList<CellData> cellDataList, boolean closable) {
        super(context);
        m_CellDataList = cellDataList;
        m_Closable = closable;

        // initData runs first so m_TextColor is ready before the grid is wired.
        initData();
        createDialog();
    }

    private void initData() {
        m_TextColor = UIUtils.getMenuNameTextColor();
    }

    /**
     * Must be set before the user can tap a cell, since the item-click handler calls it without a
     * check.
     */
    public void setCompleteListener(View.OnClickListener listener) {
        m_CompleteListener = listener;
    }

    @Override
    protected void createDialog() {
        int dialogWidthStyleId = R.style.NoBorderDialog;
        if (CommonUtils.isDarkModeEnabled()) {
            dialogWidthStyleId = R.style.NoBorderDarkDialog;
        }

        m_Dialog = new DialogWithNoStatusBar(this.m_Context, dialogWidthStyleId);
        // Android requires requestWindowFeature before content is added, which is why this
        // precedes setContentView.
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        m_Dialog.setCancelable(m_Closable);

        initView();
        m_Dialog.setContentView(m_MainView);
    }

    private void initView() {
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Dialog.getContext()).inflate(R.layout.dialog_select_menu, null);
        }

        Button backButton = m_MainView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(v -> dismiss());
        if (!m_Closable) {
            // INVISIBLE rather than GONE keeps the button's space, so the layout looks the same
            // either way.
            backButton.setVisibility(View.INVISIBLE);
        }

        GridView gridView = m_MainView.findViewById(R.id.gv_select_menu);
        gridView.setAdapter(new GridViewDataAdapter());
        gridView.setOnItemClickListener((parent, view, position, id) -> {
            // The click position indexes m_CellDataList directly, matching getItem; tapping the
            // third cell stores m_CellDataList.get(2).m_Id.
            m_SelectedId = m_CellDataList.get(position).m_Id;
            // The view argument is null, so the listener has to call getSelectedCellData to learn
            // the choice.
            m_CompleteListener.onClick(null);
            dismiss();
        });
    }

    /**
     * Linear scan by id; with duplicate ids the first match in list order wins, and null is
     * returned when nothing matches.
     */
    public CellData getSelectedCellData() {
        for (CellData data : m_CellDataList) {
            if (data.m_Id == m_SelectedId) {
                return data;
            }
        }

        return null;
    }

    @Override
    protected void onDismissDialog() {

    }

    class GridViewDataAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return m_CellDataList.size();
        }

        @Override
        public Object getItem(int position) {
            return m_CellDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Item ids are positions, not CellData ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Text color is applied only when a cell is inflated, because a recycled view already
            // carries it.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(m_Dialog.getContext());
                convertView = inflater.inflate(R.layout.gv_item_menu_list, parent, false);
                TextView textView = convertView.findViewById(R.id.tv_menu_name);
                textView.setTextColor(m_TextColor);
            }

            CellData cellData = m_CellDataList.get(position);
            // A null entry returns the view untouched, so it keeps whatever text it already shows.
            if (cellData == null) {
                return convertView;
            }

            TextView textView = convertView.findViewById(R.id.tv_menu_name);
            textView.setText(cellData.m_Name);

            return convertView;
        }
    }

    public static class CellData {
        public String m_Name;
        public int m_Id;

        public CellData(String name, int id) {
            m_Name = name;
            m_Id = id;
        }
    }

    /**
     * Sets FLAG_FULLSCREEN when created, so the status bar stays hidden while the dialog is open.
     */
    private static class DialogWithNoStatusBar extends Dialog {

        DialogWithNoStatusBar(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
