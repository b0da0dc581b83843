/*
 * Collects an IPv4 address through four fields in an alert dialog. Typing three characters into a
 * field moves focus to the next field. show opens the soft keyboard on the first field.
 * getInputContent joins the four parts in dotted form, or returns an empty string when any part is
 * missing or invalid. The class reuses InputDialog's builder, context, title and click-listener
 * fields, so the OK and Cancel listeners come from the inherited setters.
 */
package com.selnetra.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.UIUtils;

public class IPInputDialog extends InputDialog {
    private EditText m_IpEditText1, m_IpEditText2, m_IpEditText3, m_IpEditText4;

    /**
     * Runs the no-argument base constructor, so the base's single text field is never inflated and
     * this class fills the shared builder itself.
     */
    public IPInputDialog(Context context, String title) {
        m_Context = context;
        m_Title = title;
        createDialog();
    }

    private void createDialog () {
        m_Dialog = UIUtils.createAlertDialogBuilder(m_Context);
        m_Dialog.setView(getView());
        m_Dialog.setMessage(m_Title);
        m_Dialog.setCancelable(false);
    }

    private View getView() {
        LinearLayout ipInputLayout = (LinearLayout) View.inflate(m_Context, R.layout.dialog_input_ip, null);
        m_IpEditText1 = ipInputLayout.findViewById(R.id.ip1_et);
        m_IpEditText2 = ipInputLayout.findViewById(R.id.ip2_et);
        m_IpEditText3 = ipInputLayout.findViewById(R.id.ip3_et);
        m_IpEditText4 = ipInputLayout.findViewById(R.id.ip4_et);

        ViewGroup parent = (ViewGroup) ipInputLayout.getParent();
        if (parent != null) {
            parent.removeView(ipInputLayout);
        }
        // The array lets each watcher reach the field after its own, and the final copy of i lets
        // the anonymous watcher capture the position.
        final EditText [] editTexts = {m_IpEditText1, m_IpEditText2, m_IpEditText3, m_IpEditText4};
        for (int i = 0; i < editTexts.length; i++) {
            final EditText editText = editTexts[i];
            final int index = i;
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Three characters fill an octet: typing "192" in the first field moves focus
                    // to the second.
                    if (charSequence.length() == 3) {
                        nextEditText(index, editTexts);
                    } else if (charSequence.length() > 3) {
                        // Longer text, such as a pasted "19216", is cut to "192". setText fires
                        // this watcher again with length three, and that call also moves focus.
                        editText.setText(charSequence.subSequence(0, 3));
                        nextEditText(index, editTexts);
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        return ipInputLayout;
    }

    private void nextEditText (int index, EditText[] editTexts) {
        // Only indexes 0 to 2 have a following field; in the fourth field focus stays put.
        if (index >= 0 && index < 3) {
            editTexts[index + 1].requestFocus();
        }
    }

    @Override
    public void show() {
        // Both buttons are always added, with whatever listeners the inherited setters stored.
        m_Dialog.setNegativeButton(R.string.cancel, m_ClickListenerCancel);
        m_Dialog.setPositiveButton(R.string.confirm, m_ClickListenerOK);
        AlertDialog dialog = m_Dialog.create();

        // Posting defers the focus and keyboard request until after the dialog window is shown,
        // when the first field is attached and can take focus.
        dialog.setOnShowListener(dialog1 -> m_IpEditText1.post(() -> {
            m_IpEditText1.requestFocus();
            InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(m_IpEditText1, InputMethodManager.SHOW_IMPLICIT);
        }));
        UIUtils.decorateAlertDialog(dialog);
        dialog.show();
    }

    public String getInputContent(){
        String ip1Str = m_IpEditText1.getText().toString();
        String ip2Str = m_IpEditText2.getText().toString();
        String ip3Str = m_IpEditText3.getText().toString();
        String ip4Str = m_IpEditText4.getText().toString();

        // A blank field yields an empty string rather than a partial address.
        if (ip1Str.isEmpty() || ip2Str.isEmpty() || ip3Str.isEmpty() || ip4Str.isEmpty()) {
            return "";
        }
        // Each slot starts at -1, so a part that fails to parse stays out of range and the check
        // below returns "". For example, "12a" in the second field leaves slots 1 to 3 at -1.
        int [] ips = new int[] {-1, -1, -1, -1};
        try {
            ips[0] = Integer.parseInt(ip1Str);
            ips[1] = Integer.parseInt(ip2Str);
            ips[2] = Integer.parseInt(ip3Str);
            ips[3] = Integer.parseInt(ip4Str);
        }catch (NumberFormatException e) {
            Log.d(this.getClass().getName(), e.getMessage());
        }
        if (ips[0] >= 0 && ips[0] <= 255 && ips[1] >= 0 && ips[1] <= 255 &&
                ips[2] >= 0 && ips[2] <= 255 && ips[3] >= 0 && ips[3] <= 255) {
            return ips[0] + "." + ips[1] + "." + ips[2] + "." + ips[3];
        }
        return "";
    }
}
