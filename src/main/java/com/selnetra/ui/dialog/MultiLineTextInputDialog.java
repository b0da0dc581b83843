/*
 * Shows a borderless full-screen dialog with a title and a multi-line text field preloaded with
 * the given content. The view is inflated once, during construction. onDismissDialog passes the
 * dialog to the stored dismiss listener, which can then read getInput. The back button closes
 * while keeping that listener, whereas the cancel button drops it first, so that close reports
 * nothing.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnetra.JDDD.R;

public class MultiLineTextInputDialog extends CustomDialogBase {
    private final String m_Title, m_Content;
    private View m_MainView;
    private EditText m_EditText;
    DialogInterface.OnDismissListener m_Listener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        m_Listener = listener;
    }

    public MultiLineTextInputDialog(Context context, String title, String content) {
        super(context);
        m_Title = title;
        m_Content = content;

        initData();
        createDialog();
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(m_Context);
        // The no-title feature has to be requested before setContentView adds content to the
        // window.
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        m_Dialog.setContentView(m_MainView);
    }

    private void initView() {
        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_multi_line_text_edit, null);
        }
        TextView tv = (TextView) m_MainView.findViewById(R.id.tv_title);
        tv.setText(m_Title);
        m_EditText = (EditText) m_MainView.findViewById(R.id.edtText_content);
        m_EditText.setText(m_Content);
        Button btn = (Button) m_MainView.findViewById(R.id.btn_back);
        btn.setOnClickListener(v -> dismiss(false));
        btn = (Button) m_MainView.findViewById(R.id.btn_cancel);
        btn.setOnClickListener(v -> dismiss(true));
    }

    /**
     * 关闭对话框
     * @param cancelDismissListener 是否取消"Dismiss"监听
     */
    public void dismiss (boolean cancelDismissListener) {
        // Clearing lasts: the listener stays null for every later close until setDismissListener
        // is called again.
        if (cancelDismissListener) {
            m_Listener = null;
        }
        dismiss();
    }

    @Override
    protected void onDismissDialog() {
        if (m_Listener != null) {
            m_Listener.onDismiss(m_Dialog);
        }
    }

    public String getInput() {
        // Returns "" when the view has not been built.
        if (m_EditText == null) {
            return "";
        }
        return m_EditText.getText().toString();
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
}
