/*
 * Shows a borderless full-screen dialog listing named rows, each with a toggle. A touch on a
 * toggle writes the new state into that row's m_Checked and then notifies the item listener. The
 * back button closes the dialog, and onDismissDialog forwards to the dismiss listener with no
 * arguments.
 */
package com.selnetra.ui.dialog;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.selnetra.JDDD.R;

import java.util.ArrayList;

public class MultiSelectDialog extends CustomDialogBase {
    private final ArrayList<ListRowData> m_ListRowData;
    private final String m_Title;
    private View m_MainView;
    private OnItemStateChangedListener m_ItemStateChangeListener;

    public void setItemStateChangedListener(OnItemStateChangedListener l) {
        m_ItemStateChangeListener = l;
    }

    private OnDismissListener m_DismissListener;
    public void setOnDismissListener(OnDismissListener l) {
        m_DismissListener = l;
    }

    public MultiSelectDialog(Context context, ArrayList<ListRowData> listRowDataList) {
        // Uses an empty title.
        this(context, listRowDataList,"");
    }

    public MultiSelectDialog(Context context, ArrayList<ListRowData> listRowDataList, String title) {
        super(context);
        m_Title = title;
        // The list is kept by reference, so toggles change the caller's own ListRowData objects.
        m_ListRowData = listRowDataList;

        initData();
        createDialog();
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
            m_DismissListener.onDismissDialog();
        }
    }

    private void initView() {
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_multi_select, null);
        }
        Button btn = (Button) m_MainView.findViewById(R.id.btn_back);
        btn.setOnClickListener(v -> dismiss());
        TextView tv = m_MainView.findViewById(R.id.tv_title);
        tv.setText(m_Title);

        // ListView
        ListView listView = m_MainView.findViewById(R.id.lv_multi_select);
        // The adapter reads the list and the item listener when rows are bound or tapped, so a
        // listener set after construction still takes effect.
        listView.setAdapter(new MultiSelectListAdapter());
    }

    class MultiSelectListAdapter extends BaseAdapter {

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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row view when the list offers one; only fresh rows are inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_multi_select_item, parent, false);
            }
            TextView tv = convertView.findViewById(R.id.tv_item_title);
            ToggleButton btn = convertView.findViewById(R.id.tBtn_item);

            final ListRowData listRowData = m_ListRowData.get(position);
            // A null entry returns the view without binding text, toggle or listener.
            if(listRowData == null) {
                return convertView;
            }
            tv.setText(listRowData.m_Name);
            // setChecked runs before the new listener is attached, so on a recycled view the
            // previous row's listener may fire. Its isPressed check ignores that call because it
            // is not a touch.
            btn.setChecked(listRowData.m_Checked);
            btn.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Only touch-driven changes update the row and notify. Tapping an off toggle sets
                // m_Checked to true and calls onItemStateChanged with true.
                if(buttonView.isPressed()) {
                    listRowData.m_Checked = isChecked;
                    if(m_ItemStateChangeListener != null) {
                        m_ItemStateChangeListener.onItemStateChanged(listRowData, isChecked);
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Mutable holder for one row, whose m_Checked is updated in place when the user toggles it.
     */
    public static class ListRowData {
        public String m_Name;
        public int m_Id;
        public boolean m_Checked;

        public ListRowData (String name, int id, boolean checked) {
            m_Name = name;
            m_Id = id;
            m_Checked = checked;
        }
    }

    private void initData() {
        // nothing...
    }

    private static class DialogWithNoStatusBar extends Dialog {
        DialogWithNoStatusBar(Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Window window = getWindow();
            // FLAG_FULLSCREEN hides the status bar while this dialog's window is showing.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public interface OnItemStateChangedListener {
        void onItemStateChanged(final ListRowData listRowData, boolean state);
    }

    public interface OnDismissListener {
        void onDismissDialog();
    }
}
