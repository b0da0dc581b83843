/*
 * Shows and dismisses PopupWindow objects through static helpers and tracks each window shown
 * through them as a weak reference, so dismissAll can close every one still showing. The show
 * methods skip null or already showing windows. After a window is shown, onShowPopupWindow records
 * it and sets a dismiss listener that removes the record again; this replaces any dismiss listener
 * set on that window earlier.
 */
package com.selnetra.manager;

import android.view.View;
import android.widget.PopupWindow;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PopupWindowManager {

    /**
     * Created on first show and set to null by dismissAll; the weak references let tracked windows
     * be garbage collected.
     */
    private static List<WeakReference<PopupWindow>> m_PopupWindowList;

    public static void showAtLocation(PopupWindow popupWindow, View parent, int gravity, int x, int y) {
        if(popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(parent, gravity, x, y);
            onShowPopupWindow(popupWindow);
        }
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor) {
        if(popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor);
            onShowPopupWindow(popupWindow);
        }
    }

    public static void showAsDropDown(PopupWindow popupWindow, View anchor, int xoff, int yoff) {
        if(popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, xoff, yoff);
            onShowPopupWindow(popupWindow);
        }
    }

    public static void dismiss(PopupWindow popupWindow) {
        if(popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * The listener keeps this exact reference and compares by identity, so it removes only the
     * entry added by this show.
     */
    private static void onShowPopupWindow(PopupWindow popupWindow) {
        if(m_PopupWindowList == null) {
            m_PopupWindowList = new ArrayList<>();
        }
        WeakReference<PopupWindow> reference = new WeakReference<>(popupWindow);
        popupWindow.setOnDismissListener(() -> {
            if(m_PopupWindowList != null) {
                for(WeakReference<PopupWindow> ref : m_PopupWindowList) {
                    if(ref == reference) {
                        m_PopupWindowList.remove(reference);
                        break;
                    }
                }
            }
        });
        m_PopupWindowList.add(reference);
    }

    public static void dismissAll() {
        if(m_PopupWindowList == null) {
            return;
        }
        // The list is detached first, so dismiss listeners fired inside the loop see null and
        // leave the list being iterated unchanged.
        List<WeakReference<PopupWindow>> tempList = m_PopupWindowList;
        m_PopupWindowList = null;
        for(WeakReference<PopupWindow> reference : tempList) {
            // Skipped if the window has already been garbage collected.
            PopupWindow popupWindow = reference.get();
            if(popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

}
