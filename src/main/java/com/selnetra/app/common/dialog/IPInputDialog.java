/*
 * Variant of InputDialog that asks for an IPv4 address in four separate boxes and returns it as
 * one dotted string. It fills the inherited title, context and builder fields itself and builds
 * its own AlertDialog around a four-box view. Typing three characters in a box moves focus to the
 * next box. getInputContent checks that each part is a number from 0 to 255 before joining the
 * parts.
 */
package com.selnetra.app.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnetra.JDDD.R;
import com.selnetra.utils.UIUtils;

public class IPInputDialog extends InputDialog {
    private EditText m_IpEditText1;
    private EditText m_IpEditText2;
    private EditText m_IpEditText3;
    private EditText m_IpEditText4;

    /**
     * Uses InputDialog's no-argument constructor, so the parent's single-field view is never
     * built.
     */
    public IPInputDialog(Context context, String tittle) {
        this.m_Context = context;
        this.m_Title = tittle;
        createDialog();
    }


    private void createDialog() {
        m_Dialog = UIUtils.createAlertDialogBuilder(m_Context);
        m_Dialog.setView(getView());
        m_Dialog.setMessage(m_Title);
        // Not cancelable, so back presses and outside touches do not close it; only its buttons
        // do.
        m_Dialog.setCancelable(false);
    }

    private View getView() {
        LinearLayout layout = (LinearLayout) View.inflate(m_Context, R.layout.dialog_input_ip, null);
        m_IpEditText1 = layout.findViewById(R.id.ip1_et);
        m_IpEditText2 = layout.findViewById(R.id.ip2_et);
        m_IpEditText3 = layout.findViewById(R.id.ip3_et);
        m_IpEditText4 = layout.findViewById(R.id.ip4_et);

        ViewGroup parent = (ViewGroup) layout.getParent();
        if (parent != null) {
            parent.removeView(layout);
        }

        EditText[] editTexts = new EditText[] {
            m_IpEditText1, m_IpEditText2, m_IpEditText3, m_IpEditText4
        };

        for (int i = 0; i < 4; i++) {
            EditText editText = editTexts[i];
            final int index = i;
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // At three characters the box is full, so focus moves on.
                    if (s.length() == 3) {
                        nextEditText(index, editTexts);
                    } else if (s.length() > 3) {
                        // Longer text is cut back to three characters; this setText fires the
                        // watcher again with length 3, which also advances focus.
                        editText.setText(s.subSequence(0, 3));
                        nextEditText(index, editTexts);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        return layout;
    }

    private void nextEditText(int currentIndex, EditText[] editTexts) {
        // The fourth box (index 3) has no successor, so focus stays there.
        if (currentIndex >= 0 && currentIndex < 3) {
            editTexts[currentIndex + 1].requestFocus();
        }
    }

    @Override
    public void show() {
        // Unlike the parent's show, both buttons are always added, even if no listener has been
        // set.
        m_Dialog.setNegativeButton(R.string.cancel, m_ClickListenerCancel);
        m_Dialog.setPositiveButton(R.string.confirm, m_ClickListenerOK);
        AlertDialog dialog = m_Dialog.show();
        UIUtils.decorateAlertDialog(dialog);
    }

    @Override
    public String getInputContent() {
        String ip1Str = m_IpEditText1.getText().toString();
        String ip2Str = m_IpEditText2.getText().toString();
        String ip3Str = m_IpEditText3.getText().toString();
        String ip4Str = m_IpEditText4.getText().toString();

        // Any empty box yields an empty result.
        if (ip1Str.isEmpty() || ip2Str.isEmpty() || ip3Str.isEmpty() || ip4Str.isEmpty()) {
            return "";
        }

        int ip1 = -1;
        int ip2 = -1;
        int ip3 = -1;
        int ip4 = -1;

        // If a part fails to parse, it and the later parts keep -1, which the range check below
        // turns into an empty result.
        try {
            ip1 = Integer.parseInt(ip1Str);
            ip2 = Integer.parseInt(ip2Str);
            ip3 = Integer.parseInt(ip3Str);
            ip4 = Integer.parseInt(ip4Str);
        } catch (NumberFormatException e) {
            Log.d(getClass().getName(), e.getMessage());
        }

        if (ip1 < 0 || ip1 > 255
                || ip2 < 0 || ip2 > 255
                || ip3 < 0 || ip3 > 255
                || ip4 < 0 || ip4 > 255)  {
            return "";
        }

        return ip1 + "." + ip2 + "." + ip3 + "." + ip4;
    }
}
