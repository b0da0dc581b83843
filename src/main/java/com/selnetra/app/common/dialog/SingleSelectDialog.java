/*
 * Shows a titled list of named rows in a full-screen dialog with no title bar, marks the current
 * choice with an image and reports the row the user taps. The constructor takes the initially
 * selected id, then builds the dialog and wires the list, so it is ready once constructed. A tap
 * updates m_SelectedId, refreshing the marks only if it changed, then calls the complete listener
 * with a null view and dismisses. The listener reads the choice through getSelectedRowData. The
 * dialog always uses the NoBorderDialog style.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selnetra.JDDD.R;

import java.util.ArrayList;

public class SingleSelectDialog extends CustomDialogBase {

    /**
     * Rows in display order; list position equals adapter position.
     */
    private final ArrayList<ListRowData> m_ListRowData;
    private final String m_Title;
    private View m_MainView;
    private View.OnClickListener m_CompleteListener;
    /**
     * Seeded by the constructor and compared in getView to decide which row shows the marker; an
     * id absent from the list marks no row, and getSelectedRowData then returns null until a tap.
     */
    int m_SelectedId;

    public SingleSelectDialog(Context context, int selectedId, ArrayList<ListRowData> listRowData) {
        // Delegates with an empty title.
        this(context, selectedId, listRowData, "");
    }

    public SingleSelectDialog(Context context, int selectedId, ArrayList<ListRowData> listRowData, String title) {
        super(context);
        m_Title = title;
        m_SelectedId = selectedId;
        m_ListRowData = listRowData;

        initData();
        // createDialog runs inside the constructor, so the title, selected id and rows must be
        // assigned before it, as they are above.
        createDialog();
    }

    private void initData() {
    }

    public void setCompleteListener(View.OnClickListener listener) {
        m_CompleteListener = listener;
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(this.m_Context);
        // Must precede setContentView, as Android requires window features before content.
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        initView();
        m_Dialog.setContentView(m_MainView);
    }

    private void initView() {
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_single_select, null);
        }

        Button backButton = m_MainView.findViewById(R.id.btn_back);
        // Closing this way skips the complete listener, so m_SelectedId keeps its value.
        backButton.setOnClickListener(v -> dismiss());

        TextView titleView = m_MainView.findViewById(R.id.tv_title);
        titleView.setText(m_Title);

        ListView listView = m_MainView.findViewById(R.id.lv_display_style);
        DisplayStyleListAdapter adapter = new DisplayStyleListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            ListRowData listRowData = m_ListRowData.get(position);
            // Marks are redrawn only when the choice changes; with 5 selected, tapping the row
            // with id 7 sets 7 and refreshes, while tapping 5 again skips the refresh but still
            // notifies and dismisses.
            if (m_SelectedId != listRowData.m_Id) {
                m_SelectedId = listRowData.m_Id;
                adapter.notifyDataSetChanged();
            }

            // The view argument is null; the listener should read the choice through
            // getSelectedRowData.
            m_CompleteListener.onClick(null);
            dismiss();
        });
    }

    /**
     * Linear scan by id; the first match wins, and null is returned when none matches.
     */
    public ListRowData getSelectedRowData() {
        for (ListRowData data : m_ListRowData) {
            if (data.m_Id == m_SelectedId) {
                return data;
            }
        }

        return null;
    }

    @Override
    protected void onDismissDialog() {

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
                LayoutInflater inflater = LayoutInflater.from(m_Context);
                convertView = inflater.inflate(R.layout.popup_lv_item_right_category_list, parent, false);
            }

            // Both views are looked up on every call, recycled or freshly inflated.
            TextView kindNameView = convertView.findViewById(R.id.kind_name);
            ImageView kindStateView = convertView.findViewById(R.id.kind_state);

            ListRowData listRowData = m_ListRowData.get(position);
            // A null entry returns the view untouched, keeping its previous name and marker.
            if (listRowData == null) {
                return convertView;
            }

            kindNameView.setText(listRowData.m_Name);
            // Reset first because a recycled view may still show the marker from another row; it
            // is shown again only for the selected id.
            kindStateView.setVisibility(View.INVISIBLE);

            if (listRowData.m_Id == m_SelectedId) {
                kindStateView.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }

    public static class ListRowData {
        public String m_Name;
        public int m_Id;

        public ListRowData(String name, int id) {
            m_Name = name;
            m_Id = id;
        }
    }

    private static class DialogWithNoStatusBar extends Dialog {

        DialogWithNoStatusBar(Context context) {
            // Fixed style; FLAG_FULLSCREEN in onCreate hides the status bar while shown.
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
