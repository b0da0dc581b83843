/*
 * Builds a full-screen, title-less dialog for entering a remark, with a flow of tag buttons filled
 * from FileUtils.loadDefaultRemarkTags. The constructor creates the dialog and binds its views at
 * once, so callers can set listeners, text or the read-only state before show(). Tapping a tag
 * adds its text to the edit box. The confirm and cancel buttons act only after setOKListener and
 * setCancelListener give them handlers, and getInputContent reads the final text.
 */
package com.selnetra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selnetra.JDDD.R;
import com.selnetra.manager.DialogManager;
import com.selnetra.utils.FileUtils;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;

public class RemarksEditDialog{
	
	Context m_Context;
	DialogWithNoStatusBar m_Dialog;

	private EditText m_EditTextContent;
	private Button m_ButtonConfirm;
	private Button m_ButtonCancel;
	private TagFlowLayout m_TagFlowLayout;//我的流线型布局;
	
	
	public RemarksEditDialog(Context context) {
		m_Context = context;
		createDialog();
	}

	public void setOKListener(View.OnClickListener listener){
		m_ButtonConfirm.setOnClickListener(listener);
	}
	
	public void setCancelListener(View.OnClickListener listener){
		m_ButtonCancel.setOnClickListener(listener);

	}
	
	private void createDialog(){
		DialogWithNoStatusBar dialog = new DialogWithNoStatusBar(m_Context);
		m_Dialog = dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// getView has to run here, before the adapter is set, because it fills m_TagFlowLayout and
		// the other view fields.
		dialog.setContentView(getView());

		List<String> remarks = FileUtils.loadDefaultRemarkTags();

		TagAdapter<String> adapter = new TagAdapter<String>(remarks) {
			@Override
			public View getView(FlowLayout parent, int position, String text) {
				TextView tv = (TextView) View.inflate(m_Context, R.layout.button_remark_tag, null);
				tv.setText(text);
				return tv;
			}
		};
		m_TagFlowLayout.setAdapter(adapter);
		// Appends rather than replaces. With empty text, tapping "A" gives "A", and then "B" gives
		// "A, B". Any existing character, even a space, triggers the comma. Returning true marks
		// the click as handled.
		m_TagFlowLayout.setOnTagClickListener((view, position, parent) -> {
			String selectedRemark = remarks.get(position);
			if (m_EditTextContent.getText().toString().length() > 0) {
				m_EditTextContent.append(", " + selectedRemark);
			} else {
				m_EditTextContent.append(selectedRemark);
			}
			return true;
		});
	}
	
	private View getView(){
		View view = LayoutInflater.from(m_Context).inflate(R.layout.dialog_remarks, null);
		m_EditTextContent = (EditText)view.findViewById(R.id.edtText_remark_content);
		m_ButtonConfirm = (Button)view.findViewById(R.id.btn_remarks_ok);
		m_ButtonCancel = (Button)view.findViewById(R.id.btn_remarks_cancel);
		m_TagFlowLayout = view.findViewById(R.id.tfl_keyword);
		return view;
	}
	
	public void show(){
		// Sets the window to fill the screen each time before the dialog is handed to
		// DialogManager.show.
		m_Dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		DialogManager.show(m_Dialog);
	}
	
	public void dismiss(){
		// Does nothing when the dialog is not showing.
		if(m_Dialog != null && m_Dialog.isShowing()){
			m_Dialog.dismiss();
		}
	}
	
	public String getInputContent(){
		return m_EditTextContent.getText().toString();
	}
	
	public void setInputContent(String content){
		m_EditTextContent.setText(content);
	}
	
	/**
	 * Blocks typing and focus so the text reads as fixed. Tag taps still append, because the
	 * listener writes to the field directly.
	 */
	public void disableEdit(){
		m_EditTextContent.setEnabled(false);
		m_EditTextContent.setClickable(false);
		m_EditTextContent.setFocusable(false);
	}
	
	/**
	 * Dialog with the DialogNoBorder style. In onCreate its window sets FLAG_FULLSCREEN, hiding
	 * the status bar while it is shown.
	 */
	private class DialogWithNoStatusBar extends Dialog {
		DialogWithNoStatusBar(Context context) {
			super(context, R.style.DialogNoBorder);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			int flag = WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setFlags(flag, flag);
		}
		
	}
}
