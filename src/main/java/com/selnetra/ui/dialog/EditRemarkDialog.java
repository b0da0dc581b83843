/*
 * Dialog for typing a free-text remark, with tappable tags loaded by FileUtils that add their text
 * to the input. Construction runs createDialog, which first builds the content through getView,
 * binding the fields and applying the theme color to the label, input border and confirm button,
 * and then attaches a tag adapter and click handler to the tag layout. Callers set the OK and
 * Cancel listeners, may prefill with setInputContent, and read getInputContent. disableEdit only
 * stops user input on the text field; tag taps still append to it.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.selnetra.JDDD.R;
import com.selnetra.core.utils.FileUtils;
import com.selnetra.core.utils.UIUtils;
import com.selnetra.ui.widget.flowlayout.FlowLayout;
import com.selnetra.ui.widget.flowlayout.TagAdapter;
import com.selnetra.ui.widget.flowlayout.TagFlowLayout;

import java.util.List;

public class EditRemarkDialog extends CustomDialogBase {

    private EditText m_EditTextContent;
    private Button m_ButtonConfirm;
    private Button m_ButtonCancel;
    private TagFlowLayout m_TagFlowLayout; // remark tags

    public EditRemarkDialog(Context context) {
        super(context);
        this.createDialog();
    }

    public void setOKListener(View.OnClickListener listener) {
        m_ButtonConfirm.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        m_ButtonCancel.setOnClickListener(listener);
    }

    @Override
    protected void createDialog() {
        m_Dialog = new DialogWithNoStatusBar(m_Context);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getView must run first, since it assigns m_TagFlowLayout and m_EditTextContent used just
        // below.
        m_Dialog.setContentView(this.getView());

        // The same list backs the adapter and the click handler, so a tapped position maps back to
        // its tag text.
        final List<String> keywordList = FileUtils.loadDefaultRemarkTags();
        TagFlowAdapter tagFlowAdapter = new TagFlowAdapter(keywordList);
        m_TagFlowLayout.setAdapter(tagFlowAdapter);
        m_TagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            String tag = keywordList.get(position);
            // Tags after the first are joined with ", ": content "no ice" plus tag "less sugar"
            // gives "no ice, less sugar", and tapping the same tag twice adds it twice.
            if (!m_EditTextContent.getText().toString().isEmpty()) {
                m_EditTextContent.append(", " + tag);
            } else {
                m_EditTextContent.append(tag);
            }
            // Returns true to mark the tap as handled.
            return true;
        });
    }

    private View getView() {
        View view = LayoutInflater.from(m_Context).inflate(R.layout.dialog_remarks, null);

        m_EditTextContent = view.findViewById(R.id.edtText_remark_content);
        m_ButtonConfirm = view.findViewById(R.id.btn_remarks_ok);
        m_ButtonCancel = view.findViewById(R.id.btn_remarks_cancel);
        m_TagFlowLayout = view.findViewById(R.id.tfl_keyword);

        int themeColor = UIUtils.getLightThemeColor();
        // Text color chosen for contrast against the theme color used as the confirm button's
        // tint.
        int textColor = UIUtils.getTextColorForBackgroundColor(themeColor);
        UIUtils.decorateViewWithThemeBoarder(view.findViewById(R.id.layout_input_area));
        TextView remarkTextView = view.findViewById(R.id.text_remark);
        remarkTextView.setTextColor(themeColor);
        ViewCompat.setBackgroundTintList(m_ButtonConfirm, ColorStateList.valueOf(themeColor));
        m_ButtonConfirm.setTextColor(textColor);

        return view;
    }

    public String getInputContent() {
        return m_EditTextContent.getText().toString();
    }

    public void setInputContent(String content) {
        m_EditTextContent.setText(content);
    }

    /**
     * Clears enabled, clickable and focusable together so the field takes no touch or keyboard
     * input.
     */
    public void disableEdit() {
        m_EditTextContent.setEnabled(false);
        m_EditTextContent.setClickable(false);
        m_EditTextContent.setFocusable(false);
    }

    @Override
    protected void onDismissDialog() {}

    /**
     * Themed dialog whose window is set to fullscreen when created, hiding the status bar while it
     * shows.
     */
    private static class DialogWithNoStatusBar extends Dialog {
        DialogWithNoStatusBar(@NonNull Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private class TagFlowAdapter extends TagAdapter<String> {

        TagFlowAdapter(List<String> datas) {
            super(datas);
        }

        @Override
        public View getView(FlowLayout parent, int position, String tagName) {
            // Inflated fresh for each tag with no parent, so the layout's root must be a TextView
            // or the cast fails.
            TextView tagBtn = (TextView) View.inflate(m_Context, R.layout.button_remark_tag, null);
            tagBtn.setText(tagName);
            return tagBtn;
        }
    }
}
