/*
 * Shows a single-field text or number prompt in an alert dialog. Each public constructor funnels
 * into the six-argument one, which stores the options and at once builds the builder and inflates
 * the field. That fixes the input type, length limit, filter and hint at construction. Listeners
 * and cancelability are written to the builder, so they take effect only if set before show
 * creates an AlertDialog from it. setContent and getInputContent act on the field directly, before
 * or after the dialog is shown.
 */
package com.selnetra.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.UIUtils;

public class InputDialog {
    String m_Title;
    AlertDialog.Builder m_Dialog;
    Context m_Context;
    private boolean m_IsNumberOnly;
    private int m_MaxInputTextLen;
    private InputFilter m_InputFilter;
    private String m_InputHint;
    private EditText m_EditTextContent;

    DialogInterface.OnClickListener m_ClickListenerOK, m_ClickListenerCancel;

    /**
     * Builds nothing and leaves the builder, context and title unset; a subclass using it has to
     * fill m_Dialog, m_Context and m_Title before show.
     */
    InputDialog() {}

    /**
     * 对话框，默认为数字输入
     *
     * @param context 上下文实例
     * @param title   对话框标题
     */
    public InputDialog(Context context, String title) {
        this(context, title, true);
    }

    /**
     * 对话框
     *
     * @param context      上下文实例
     * @param title        对话框标题
     * @param inputHint    输入框描述
     */
    public InputDialog(Context context, String title, String inputHint) {
        // A hint alone means number-only input with no length limit and no filter.
        this(context, title, inputHint, true, 0, null);
    }

    /**
     * 对话框
     *
     * @param context      上下文实例
     * @param title        对话框标题
     * @param isNumberOnly 是否数字输入
     */
    public InputDialog(Context context, String title, boolean isNumberOnly) {
        // A limit of 0 means no length filter, and the hint is empty.
        this(context, title, isNumberOnly, 0);
    }

    /**
     * 对话框
     *
     * @param context            上下文实例
     * @param title              对话框标题
     * @param isNumberOnly       是否数字输入
     * @param maxCharactersCount 允许输入的最大字符数
     */
    public InputDialog(Context context, String title, boolean isNumberOnly, int maxCharactersCount) {
        this(context, title, "", isNumberOnly, maxCharactersCount, null);
    }

    /**
     * 对话框
     *
     * @param context     上下文实例
     * @param title       对话框标题
     * @param isNumOnly        是否数字输入
     * @param inputFilter 输入过虑器
     */
    public InputDialog(Context context, String title, boolean isNumOnly, InputFilter inputFilter) {
        this(context, title, "", isNumOnly, 0, inputFilter);
    }

    /**
     * 对话框
     *
     * @param context       上下文实例
     * @param title         对话框标题
     * @param inputHint     输入框描述
     * @param isNumberOnly  是否数字输入
     * @param maxInputLen   允许输入的最大字符数
     * @param inputFilter   输入过虑器
     */
    public InputDialog(Context context, String title, String inputHint, boolean isNumberOnly, int maxInputLen, InputFilter inputFilter) {
        m_Title = title;
        m_Context = context;
        m_IsNumberOnly = isNumberOnly;
        m_MaxInputTextLen = maxInputLen;
        m_InputHint = inputHint;
        m_InputFilter = inputFilter;
        createDialog();
    }

    /**
     * 设置"OK"按钮的回调
     *
     * @param l 回调监听实例
     */
    public void setOKListener(DialogInterface.OnClickListener l) {
        m_ClickListenerOK = l;
    }

    /**
     * 设置"Cancel"按钮的回调
     *
     * @param l 回调监听实例
     */
    public void setCancelListener(DialogInterface.OnClickListener l) {
        m_ClickListenerCancel = l;
    }

    private void createDialog () {
        m_Dialog = UIUtils.createAlertDialogBuilder(m_Context);
        m_Dialog.setMessage(m_Title);
        m_Dialog.setView(getView());
    }

    private View getView() {
        View inputView = View.inflate(m_Context, R.layout.dialog_input_text, null);
        m_EditTextContent = (EditText) inputView.findViewById(R.id.edtText_input);
        // Number-only mode keeps the input type the inflated layout set; only text mode overrides
        // it.
        if (!m_IsNumberOnly) {
            m_EditTextContent.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // A positive length wins over a custom filter. With maxInputLen 10 and a filter, only the
        // 10-character LengthFilter is set; the custom filter applies only when the length is 0 or
        // less.
        if (m_MaxInputTextLen > 0) {
            InputFilter[] inputFilters = {new InputFilter.LengthFilter(m_MaxInputTextLen)};
            m_EditTextContent.setFilters(inputFilters);
        }else if (m_InputFilter != null) {
            m_EditTextContent.setFilters(new InputFilter[]{m_InputFilter});
        }
        m_EditTextContent.setHint(m_InputHint);
        return inputView;
    }

    /**
     * 显示对话框。在调用前需要先设置"OK"或"Cancel"按钮回调监听，
     * 否则将不会显示前述回调对应的按钮
     */
    public void show() {
        // A button appears only when its listener was set beforehand, so with neither set the
        // dialog has no buttons.
        if (m_ClickListenerCancel != null) {
            m_Dialog.setNegativeButton(R.string.cancel, m_ClickListenerCancel);
        }
        if (m_ClickListenerOK != null) {
            m_Dialog.setPositiveButton(R.string.confirm, m_ClickListenerOK);
        }
        // Each call builds a fresh AlertDialog from the stored builder.
        AlertDialog dialog = m_Dialog.create();

        // Posting the focus and keyboard request makes it run after the dialog window is shown,
        // when the field is attached and can take focus.
        dialog.setOnShowListener(dialog1 -> {
            m_EditTextContent.post(() -> {
                m_EditTextContent.requestFocus();
                InputMethodManager imm = (InputMethodManager) m_Context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(m_EditTextContent, InputMethodManager.SHOW_IMPLICIT);
            });
        });
        UIUtils.decorateAlertDialog(dialog);
        dialog.show();
    }

    /**
     * 设置默认显示内容
     *
     * @param content 内容字符串
     */
    public void setContent(String content) {
        // Works before show, because the field exists from construction.
        m_EditTextContent.setText(content);
    }

    /**
     * 获取输入内容
     *
     * @return 输入字符串
     */
    public String getInputContent() {
        return m_EditTextContent.getText().toString();
    }

    /**
     * 设置外部可点击取消
     *
     * @param bool true: 可点击取消  false:不可取消
     */
    public void setCancelable(boolean bool){
        // Changes the builder, so it affects only dialogs created by a later show.
        m_Dialog.setCancelable(bool);
    }
}
