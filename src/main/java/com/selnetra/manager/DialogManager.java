/*
 * Keeps a static list of weak references to shown dialogs so they can be dismissed all at once or
 * by owning activity, and tracks whether an item-detail dialog is showing. Registering a dialog
 * sets its dismiss listener, replacing any set earlier, to drop its list entry and, for
 * item-detail dialogs, clear the flag.
 */
package com.selnetra.manager;

import android.app.Activity;
import android.app.Dialog;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * |-------------------------------------------|
 * |---DialogManager  对话框管理类-------------------|
 * |-------------------------------------------|
 */
public class DialogManager {
    private static List<WeakReference<Dialog>> m_DialogList;
    private static boolean m_ItemDetailDialogVisible;

    public static void show(Dialog dialog) {
        // Skipping an already-showing dialog keeps it from being registered twice.
        if(dialog == null || dialog.isShowing())return;
        dialog.show();
        onShowDialog(dialog);
    }

    public static void dismiss(Dialog dialog) {
        if(dialog == null)return;
        dialog.dismiss();
    }

    public static void onShowDialog(Dialog dialog) {
        onShowDialog(dialog, false);
    }

    public static void onShowItemDetailDialog(Dialog dialog) {
        onShowDialog(dialog, true);
    }

    private static void onShowDialog(Dialog dialog, boolean isItemDetailDialog) {
        if(isItemDetailDialog)
            m_ItemDetailDialogVisible = true;
        if(m_DialogList == null)
            m_DialogList = new ArrayList<WeakReference<Dialog>>();
        final WeakReference<Dialog> weakReference = new WeakReference<>(dialog);
        // Each dialog's listener captures its own reference, so the loop removes only that entry.
        dialog.setOnDismissListener(dialog1 -> {
            if (m_DialogList != null)
                for (WeakReference<Dialog> weakReference1 : m_DialogList)
                    if (weakReference1 == weakReference) {
                        m_DialogList.remove(weakReference);
                        // Breaking right after the removal stops the iteration before it touches
                        // the changed list.
                        break;
                    }
            if(isItemDetailDialog)
                m_ItemDetailDialogVisible = false;
        });
        m_DialogList.add(weakReference);
    }

    public static void dismissAll() {
        if(m_DialogList == null)return;
        List<WeakReference<Dialog>> dialogList = m_DialogList;
        // Detaching the list first means dismiss listeners see null and skip removal, so the loop
        // never iterates a list that is being changed; a later show starts a new list.
        m_DialogList = null;
        for(WeakReference<Dialog> weakReference : dialogList){
            Dialog dialog = weakReference.get();
            if(dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    public static void onDestroyActivity(Activity activity) {
        if(m_DialogList == null)return;
        // Matches are copied out first because each dismissal triggers its listener, which removes
        // entries from the list being scanned.
        List<Dialog> dialogList = new ArrayList<>();
        for(WeakReference<Dialog> weakReference: m_DialogList){
            Dialog dialog = weakReference.get();
            if(dialog != null && dialog.getOwnerActivity() == activity){
                dialogList.add(dialog);
            }
        }
        for(Dialog dialog : dialogList) {
            Log.e("onDestroyActivity","dismiss dialog");
            dismiss(dialog);
        }
    }

    public static boolean isItemDetailDialogVisible(){
        return m_ItemDetailDialogVisible;
    }
}
