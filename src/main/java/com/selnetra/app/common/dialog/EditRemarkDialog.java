/*
 * Full-screen dialog for writing a free-text remark, with a set of preset tags that add their text
 * when tapped. createDialog first inflates the layout through getView, which fills the field
 * references and applies the theme colour. It then loads the preset tags from FileUtils and binds
 * them to the tag flow layout. Callers attach button listeners, may prefill or lock the text, and
 * read it back with getInputContent.
 */
package com.selnetra.app.common.dialog;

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

import androidx.core.view.ViewCompat;

import com.selnetra.JDDD.R;
import com.selnetra.ui.flowlayout.FlowLayout;
import com.selnetra.ui.flowlayout.TagAdapter;
import com.selnetra.ui.flowlayout.TagFlowLayout;
import com.selnetra.utils.FileUtils;
import com.selnetra.utils.UIUtils;

import java.util.List;

public class EditRemarkDialog extends CustomDialogBase {

    private EditText m_EditTextContent;
    private Button m_ButtonConfirm;
    private Button m_ButtonCancel;
    private TagFlowLayout m_TagFlowLayout;

    public EditRemarkDialog(Context context) {
        super(context);
        createDialog();
    }

    public void setOKListener(View.OnClickListener listener) {
        m_ButtonConfirm.setOnClickListener(listener);
    }

    public void setCancelListener(View.OnClickListener listener) {
        m_ButtonCancel.setOnClickListener(listener);
    }

    @Override
    protected void createDialog() {
        m_Dialog = new EditRemarkDialog.DialogWithNoStatusBar(m_Context);
        m_Dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // getView must run before the tag layout is used below, because it is what assigns
        // m_TagFlowLayout.
        m_Dialog.setContentView(getView());

        // The click handler reads this same list, so a tapped position maps to the same tag the
        // adapter drew.
        List<String> defaultRemarkTags = FileUtils.loadDefaultRemarkTags();

        TagAdapter tagAdapter =  new TagAdapter<String>(defaultRemarkTags) {
            @Override
            public View getView(FlowLayout parent, int position, String tag) {
                // Each tag is drawn as a fresh TextView inflated from button_remark_tag.
                TextView tv = (TextView) View.inflate(EditRemarkDialog.this.m_Context, R.layout.button_remark_tag, null);
                tv.setText(tag);
                return tv;
            }
        };

        m_TagFlowLayout.setAdapter(tagAdapter);
        m_TagFlowLayout.setOnTagClickListener((view, position, parent) -> {
            String tag = defaultRemarkTags.get(position);
            String content = m_EditTextContent.getText().toString();
            // Tags are comma-separated: with "no ice" already typed, tapping "spicy" gives "no
            // ice, spicy", while an empty field gets the tag alone.
            if(!content.isEmpty()){
                m_EditTextContent.append(", " + tag);
            }else {
                m_EditTextContent.append(tag);
            }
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
        // The text colour is chosen to contrast with the theme colour and is used on the confirm
        // button, whose background is tinted with that colour.
        int textColor = UIUtils.getTextColorForBackgroundColor(themeColor);

        View inputAreaLayout = view.findViewById(R.id.layout_input_area);
        UIUtils.decorateViewWithThemeBoarder(inputAreaLayout);
        ((TextView) view.findViewById(R.id.text_remark)).setTextColor(themeColor);
        ViewCompat.setBackgroundTintList(m_ButtonConfirm, ColorStateList.valueOf(themeColor));
        m_ButtonConfirm.setTextColor(textColor);

        return view;
    }

    public String getInputContent() {
        return m_EditTextContent.getText().toString();
    }

    @Override
    protected void onDismissDialog() {}

    public void setInputContent(String remark) {
        m_EditTextContent.setText(remark);
    }

    /**
     * Turns off enabling, clicking and focus so the remark cannot be typed into.
     */
    public void disableEdit(){
        m_EditTextContent.setEnabled(false);
        m_EditTextContent.setClickable(false);
        m_EditTextContent.setFocusable(false);
    }

    /**
     * Dialog window using the NoBorderDialog style that sets the fullscreen flag on creation,
     * which hides the status bar.
     */
    private static class DialogWithNoStatusBar extends Dialog {
        DialogWithNoStatusBar(Context context) {
            super(context, R.style.NoBorderDialog);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
