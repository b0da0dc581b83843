/*
 * Base for full-screen dialogs: a subclass builds m_Dialog in createDialog, show stretches its
 * window and passes it to DialogManager, and dismiss closes it and then runs the subclass's
 * onDismissDialog hook.
 */
package com.selnetra.app.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.Window;

import com.selnetra.manager.DialogManager;

abstract class CustomDialogBase {
    protected final Context m_Context;

    protected Dialog m_Dialog;

    public CustomDialogBase(Context context) {
        this.m_Context = context;
    }

    abstract protected void createDialog();
    abstract protected void onDismissDialog();

    /**
     * Needs m_Dialog to be built already; the subclasses shown call createDialog from their
     * constructors.
     */
    public void show() {
        Window w = this.m_Dialog.getWindow();
        if(w != null) {
            // -1 is the platform's MATCH_PARENT, so the window fills the screen in both
            // directions.
            w.setLayout(-1, -1);

            if(Build.VERSION.SDK_INT >= 21)
                w.addFlags(Integer.MIN_VALUE);
        }

        DialogManager.show(this.m_Dialog);
    }

    public void dismiss() {
        // The hook runs only when a showing dialog was actually closed, so repeated calls do
        // nothing.
        if(this.m_Dialog != null && this.m_Dialog.isShowing()) {
            this.m_Dialog.dismiss();
            this.onDismissDialog();
        }
    }
}
