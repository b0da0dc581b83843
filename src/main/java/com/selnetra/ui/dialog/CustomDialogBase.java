/*
 * Base for full-screen dialogs: subclasses build m_Dialog in createDialog, show stretches its
 * window to fill the parent and passes it to DialogManager, and dismiss closes it only while
 * showing and then calls onDismissDialog.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selnetra.manager.DialogManager;

abstract class CustomDialogBase {

    protected final Context m_Context;
    protected Dialog m_Dialog;

    public CustomDialogBase(Context context) {
        m_Context = context;
    }

    public void show() {
        // Relies on createDialog having assigned m_Dialog; a null dialog throws here.
        final Window window = m_Dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
        }
        DialogManager.show(m_Dialog);
    }

    public void dismiss() {
        if (m_Dialog != null && m_Dialog.isShowing()) {
            m_Dialog.dismiss();
            this.onDismissDialog();
        }
    }

    protected abstract void createDialog();

    protected abstract void onDismissDialog();
}
