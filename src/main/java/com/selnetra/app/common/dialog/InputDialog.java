/*
 * Single-field text input in an AlertDialog built through UIUtils. Every public constructor
 * funnels into the six-argument one, which stores the options and builds the view at once, so
 * input type, length limit, filter and hint are fixed at construction. Listeners and cancelability
 * are applied to the builder, and show turns it into a new AlertDialog. The package-private fields
 * and no-argument constructor let IPInputDialog reuse this shape with its own view.
 */
package com.selnetra.app.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.utils.UIUtils;

public class InputDialog {
    String m_Title;
    Context m_Context;
    /**
     * Holds the builder, not a built dialog; each show call creates a new AlertDialog from it.
     */
    AlertDialog.Builder m_Dialog;
    private EditText m_EditTextContent;
    DialogInterface.OnClickListener m_ClickListenerOK;
    DialogInterface.OnClickListener m_ClickListenerCancel;
    private boolean m_IsNumberOnly;
    private int m_MaxInputTextLen;
    private String m_InputHint;
    private InputFilter m_InputFilter;

    InputDialog() {}

    public InputDialog(Context context, String tittle) {
        // Defaults: number-only input, no length limit, an empty hint and no filter.
        this(context, tittle, true);
    }

    public InputDialog(Context context, String tittle, String inputHint) {
        // This hint variant still keeps number-only input.
        this(context, tittle, inputHint, true, 0, null);
    }

    public InputDialog(Context context, String tittle, boolean isNumberOnly){
        this(context, tittle, isNumberOnly, 0);
    }

    public InputDialog(Context context, String tittle, boolean isNumberOnly, int maxInputTextLen){
        this(context, tittle, "",isNumberOnly, maxInputTextLen, null);
    }

    public InputDialog(Context context, String tittle, boolean isNumberOnly, InputFilter filter){
        this(context, tittle, "",isNumberOnly, 0, filter);
    }

    public InputDialog(Context context, String tittle, String inputHint, boolean isNumberOnly, int maxInputTextLen, InputFilter filter){
        this.m_Title = tittle;
        this.m_Context = context;
        this.m_IsNumberOnly = isNumberOnly;
        this.m_MaxInputTextLen = maxInputTextLen;
        this.m_InputHint = inputHint;
        this.m_InputFilter = filter;
        createDialog();
    }

    public void setOKListener(DialogInterface.OnClickListener listener) {
        m_ClickListenerOK = listener;
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        m_ClickListenerCancel = listener;
    }

    private void createDialog() {
        m_Dialog = UIUtils.createAlertDialogBuilder(m_Context);
        m_Dialog.setMessage(m_Title);
        m_Dialog.setView(getView());
    }

    private View getView() {
        View view = View.inflate(m_Context, R.layout.dialog_input_text, null);
        m_EditTextContent = view.findViewById(R.id.edtText_input);
        // For number-only input, the input type set in the layout is kept.
        if(!m_IsNumberOnly){
            m_EditTextContent.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // setFilters replaces the whole list, so a positive length limit wins and a custom filter
        // passed along with it is not applied.
        if (m_MaxInputTextLen > 0) {
            m_EditTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(m_MaxInputTextLen)});
        } else if (m_InputFilter != null) {
            m_EditTextContent.setFilters(new InputFilter[]{m_InputFilter});
        }

        m_EditTextContent.setHint(m_InputHint);

        return view;
    }

    public void show() {
        // Buttons are added only for listeners that are already set, so setOKListener and
        // setCancelListener must be called before show.
        if (m_ClickListenerCancel != null)
            m_Dialog.setNegativeButton(R.string.cancel, m_ClickListenerCancel);
        if (m_ClickListenerOK != null)
            m_Dialog.setPositiveButton(R.string.confirm, m_ClickListenerOK);
        AlertDialog dialog = m_Dialog.show();
        UIUtils.decorateAlertDialog(dialog);
    }

    public void setContent(String content) {
        m_EditTextContent.setText(content);
    }

    public String getInputContent() {
        return m_EditTextContent.getText().toString();
    }

    public void setCancelable(boolean cancelable) {
        m_Dialog.setCancelable(cancelable);
    }
}
