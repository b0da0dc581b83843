/*
 * Shows a full-screen, title-less dialog that asks the user to accept the privacy agreement. The
 * constructor builds the window and view at once, so the confirm and cancel buttons exist by the
 * time callers attach listeners. A third button opens the policy page in WebViewActivity, passing
 * the URL from string resources under the "url" extra. Confirm and cancel get no action here; what
 * they do comes only from the listeners the caller supplies.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.selnetra.JDDD.R;
import com.selnetra.ui.common.WebViewActivity;

/**
 * Ask user privacy agreement.
 */
public class PrivacyAgreementDialog extends CustomDialogBase {

    private Button m_ButtonCancel;
    private Button m_ButtonConfirm;
    private View m_MainView;

    public PrivacyAgreementDialog(Context context) {
        super(context);
        createDialog();
    }

    /**
     * Replaces any earlier listener on the confirm button. It works any time after construction,
     * because createDialog has already looked the button up.
     */
    public void setOKListener(View.OnClickListener listener) {
        m_ButtonConfirm.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        m_ButtonCancel.setOnClickListener(listener);
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(m_Context);
        // Android accepts requestWindowFeature only before content is added, so this call must
        // stay ahead of setContentView.
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        initMainView();
        m_Dialog.setContentView(m_MainView);
    }

    private void initMainView() {

        if (m_MainView == null) {
            m_MainView = LayoutInflater.from(m_Context).inflate(R.layout.dialog_privacy_agreement, null);
        }

        Button btnPrivacyPolicy = (Button) m_MainView.findViewById(R.id.btn_privacy_policy);
        btnPrivacyPolicy.setOnClickListener(v -> {
            Intent intent = new Intent(m_Context, WebViewActivity.class);
            intent.putExtra("url", m_Context.getResources().getString(R.string.privacy_policy_url));
            m_Context.startActivity(intent);
        });

        m_ButtonConfirm = (Button) m_MainView.findViewById(R.id.btn_confirm);
        m_ButtonCancel = (Button) m_MainView.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void onDismissDialog() {

    }

    private static class DialogWithNoStatusBar extends Dialog {

        DialogWithNoStatusBar(Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            Window window = getWindow();
            // Passing FLAG_FULLSCREEN as both value and mask hides the status bar while this
            // dialog window is shown.
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN
            );
        }
    }
}
