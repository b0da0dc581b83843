/*
 * Presents a grid of named entries and reports the one the user taps to a completion listener. The
 * closable flag set at construction drives most behavior. It decides whether the system back key
 * can cancel the dialog and whether the back button shows. It also decides whether a tap asks for
 * confirmation first and whether tapping empty grid space dismisses. The tapped entry's id is kept
 * in m_SelectedId, and getSelectedCellData maps it back to its CellData.
 */
package com.selnetra.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.CommonUtils;
import com.selnetra.core.utils.UIUtils;

import java.util.ArrayList;

public class SelectMenuDialog extends CustomDialogBase {

    private View m_MainView;
    private final ArrayList<CellData> m_CellDataList;
    /**
     * Id of the last tapped cell; it holds 0 until a cell is tapped.
     */
    int m_SelectedId;
    private int m_TextColor;
    private final boolean m_Closable;
    private View.OnClickListener m_CompleteListener;

    public SelectMenuDialog(Context context, ArrayList<CellData> cellDataList, boolean closable) {
        super(context);
        m_CellDataList = cellDataList;
        m_Closable = closable;
        initData();
        createDialog();
    }

    public void setCompleteListener(View.OnClickListener listener) {
        m_CompleteListener = listener;
    }

    private void initData() {
        m_TextColor = UIUtils.getMenuNameTextColor();
    }

    @Override
    protected void createDialog() {
        // The theme follows the dark mode setting once, when the dialog is built.
        int dialogStyle = CommonUtils.isDarkModeEnabled() ? R.style.NoBorderDarkDialog :
                R.style.NoBorderDialog;
        m_Dialog = new DialogWithNoStatusBar(m_Context, dialogStyle);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // When not closable, the back key cannot cancel the dialog, and the hidden back button
        // leaves a cell tap as the user's way out.
        m_Dialog.setCancelable(m_Closable);
        initView();
        m_Dialog.setContentView(m_MainView);
    }

    private void initView() {
        if (m_MainView == null) {
            // Inflating from the dialog's own context applies the chosen theme, so m_Dialog must
            // already exist when initView runs.
            m_MainView = LayoutInflater.from(m_Dialog.getContext()).inflate(R.layout.dialog_select_menu, null);
        }

        Button btnBack = (Button) m_MainView.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(v -> dismiss());

        // Not closable condition.
        if (!m_Closable) {
            btnBack.setVisibility(View.INVISIBLE);
        }

        final GridView gv = (GridView) m_MainView.findViewById(R.id.gv_select_menu);
        gv.setAdapter(new GridViewDataAdapter());
        gv.setOnItemClickListener((parent, view, position, id) -> {
            final CellData cellData = m_CellDataList.get(position);
            // The id is recorded at tap time, before any confirmation is answered.
            m_SelectedId = cellData.m_Id;

            // m_CompleteListener is called without a null check, so callers must set it before a
            // cell can be tapped. It receives null as the view.
            if (!m_Closable) {
                m_CompleteListener.onClick(null);
                dismiss();
            } else {
                AlertDialog.Builder builder = UIUtils.createAlertDialogBuilder(m_Context);
                builder.setMessage(String.format(m_Context.getResources().getString(
                        R.string.prompt_file_load_confirm), cellData.m_Name));
                builder.setPositiveButton(m_Context.getResources().getString(R.string.confirm), (dialog, which) -> {
                    m_CompleteListener.onClick(null);
                    dismiss();
                });
                builder.setNegativeButton(m_Context.getResources().getString(R.string.cancel), null);
                AlertDialog dialog = builder.show();
                UIUtils.decorateAlertDialog(dialog, true);
            }
        });

        // Detect single tap
        gv.setOnTouchListener(new View.OnTouchListener() {
            // Keeps the ACTION_DOWN coordinates so that ACTION_UP can measure how far the finger
            // moved.
            final float[] downPoint = new float[2];
            final int SLIDE_THRESHOLD = 10;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downPoint[0] = event.getX();
                        downPoint[1] = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        float moveX = event.getX() - downPoint[0];
                        float moveY = event.getY() - downPoint[1];
                        // A gesture counts as a tap when it moved less than SLIDE_THRESHOLD pixels
                        // on both axes. Example: down at (100, 200) and up at (105, 207) moves 5
                        // and 7, which is a tap. Up at (100, 215) moves 15 vertically and is
                        // treated as a scroll.
                        if(Math.abs(moveX) < SLIDE_THRESHOLD && Math.abs(moveY) < SLIDE_THRESHOLD) {
                            int touchedGvItemPos = gv.pointToPosition((int)event.getX(), (int)event.getY());
                            // A tap on empty grid space closes the dialog, but only when it is
                            // closable.
                            if(touchedGvItemPos == GridView.INVALID_POSITION && m_Closable) {
                                // Close dialog
                                dismiss();
                            }
                        }

                        break;
                }
                // Returning false leaves the event to the GridView, so its scrolling and item
                // clicks still work.
                return false;
            }
        });
        RelativeLayout layout = (RelativeLayout) m_MainView.findViewById(R.id.grid_container);
        // Every touch on the container is forwarded to the grid and consumed here, so touches
        // around the grid also reach the grid's tap detector.
        layout.setOnTouchListener((v, event) -> {
            gv.dispatchTouchEvent(event);
            return true;
        });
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

            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // The text color is applied only when a row is inflated, since recycled rows keep it.
            if (convertView == null) {
                convertView = LayoutInflater.from(m_Dialog.getContext())
                        .inflate(R.layout.gv_item_menu_list, parent, false);
                TextView tvName = (TextView) (convertView.findViewById(R.id.tv_menu_name));
                tvName.setTextColor(m_TextColor);
            }

            final CellData cellData = m_CellDataList.get(position);
            // A null entry leaves the row untouched, so a recycled row keeps the name it showed
            // before.
            if (cellData == null) {
                return convertView;
            }

            // Name
            TextView tvName = (TextView) (convertView.findViewById(R.id.tv_menu_name));
            tvName.setText(cellData.m_Name);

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

    public CellData getSelectedCellData() {
        // Linear search by id. With duplicate ids the first match wins, and null comes back when
        // none matches. Since m_SelectedId starts at 0, a cell with id 0 is returned even before
        // any tap.
        for (CellData cellData : m_CellDataList) {
            if (cellData.m_Id == m_SelectedId) {
                return cellData;
            }
        }
        return null;
    }

    @Override
    protected void onDismissDialog() {

    }

    private static class DialogWithNoStatusBar extends Dialog {

        DialogWithNoStatusBar(Context context, int dialogStyle) {
            super(context, dialogStyle);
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
