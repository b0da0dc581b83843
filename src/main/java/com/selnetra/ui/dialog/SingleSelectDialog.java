/*
 * Shows a titled list of options with a check mark on the current one, and closes as soon as the
 * user picks a row. The caller passes the initially selected id and the rows. A tap stores the
 * row's id, redraws the marks, calls the completion listener and dismisses. The choice is read
 * back through getSelectedRowData, and the optional dismiss listener receives the wrapped Dialog.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;

import java.util.ArrayList;

public class SingleSelectDialog extends CustomDialogBase {

    private View m_MainView;
    private final ArrayList<ListRowData> m_ListRowData;
    /**
     * Id of the checked row. It starts as the constructor's selectedId and changes only when a row
     * is tapped.
     */
    int m_SelectedId;
    private final String m_Title;
    private View.OnClickListener m_CompleteListener;
    private DialogInterface.OnDismissListener m_DismissListener;

    public SingleSelectDialog(Context context, int selectedId, ArrayList<ListRowData> listRowData) {
        // Delegates with an empty title.
        this(context, selectedId, listRowData, "");
    }

    public SingleSelectDialog(Context context, int selectedId, ArrayList<ListRowData> listRowData,
                              String title) {
        super(context);
        m_Title = title;
        m_SelectedId = selectedId;
        m_ListRowData = listRowData;
        initData();
        createDialog();
    }

    public void setCompleteListener(View.OnClickListener listener) {
        m_CompleteListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        m_DismissListener = listener;
    }

    private void initData() {

    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(m_Context);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        m_Dialog.setContentView(m_MainView);
    }

    @Override
    protected void onDismissDialog() {
        if(m_DismissListener != null) {
            m_DismissListener.onDismiss(m_Dialog);
        }
    }

    private void initView() {
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_single_select, null);
        }

        Button btnBack = (Button) m_MainView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> dismiss());

        TextView tvTitle = (TextView) m_MainView.findViewById(R.id.tv_title);
        tvTitle.setText(m_Title);

        // List of display style.
        ListView lvDisplayStyle = (ListView) m_MainView.findViewById(R.id.lv_display_style);
        final DisplayStyleListAdapter adapter = new DisplayStyleListAdapter();
        lvDisplayStyle.setAdapter(adapter);
        // The list is redrawn only when the choice changes. A tap on the already checked row skips
        // the redraw but still completes and closes.
        lvDisplayStyle.setOnItemClickListener((parent, view, position, id) -> {
            ListRowData listRowData = m_ListRowData.get(position);
            if (m_SelectedId != listRowData.m_Id) {
                m_SelectedId = listRowData.m_Id;
                adapter.notifyDataSetChanged();
            }
            // Called without a null check, so setCompleteListener must be called before a row can
            // be tapped. The view argument is null.
            m_CompleteListener.onClick(null);
            dismiss();
        });
    }

    public static class ListRowData {

        public String m_Name;
        public int m_Id;

        public ListRowData(String name, int id) {
            m_Name = name;
            m_Id = id;
        }
    }

    class DisplayStyleListAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return m_ListRowData.size();
        }

        @Override
        public Object getItem(int position) {

            return m_ListRowData.get(position);
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = LayoutInflater.from(m_Context).inflate(
                        R.layout.popup_lv_item_right_category_list, parent, false);
            }

            TextView tvName = (TextView) convertView.findViewById(R.id.kind_name);
            ImageView ivSelected = (ImageView) convertView.findViewById(R.id.kind_state);
            final ListRowData listRowData = m_ListRowData.get(position);
            // A null row leaves the view as it is, including any name or mark from a recycled row.
            if (listRowData == null) {
                return convertView;
            }

            tvName.setText(listRowData.m_Name);

            // The mark is hidden first so a recycled row loses the mark of the row it showed
            // before. Example: with m_SelectedId 3, only rows whose m_Id is 3 show it, and several
            // rows with id 3 would all show it.
            ivSelected.setVisibility(View.INVISIBLE);
            if (listRowData.m_Id == m_SelectedId) {
                ivSelected.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    public ListRowData getSelectedRowData() {
        // Returns the first row whose id equals m_SelectedId, or null when the initial id matches
        // no row.
        for (ListRowData listRowData : m_ListRowData) {
            if (listRowData.m_Id == m_SelectedId)
                return listRowData;
        }
        return null;
    }

    private static class DialogWithNoStatusBar extends Dialog {

        DialogWithNoStatusBar(Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {

            Window window = getWindow();
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }
}
