/*
 * Enforces a length limit on one EditText: after each change, text longer than maxLength shows a
 * short toast and is cut to its first maxLength characters, with the cursor at the end.
 */
package sg.gov.lanvanix.mytransport.ui.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

import sg.gov.lanvanix.mytransport.R;
import sg.gov.lanvanix.mytransport.util.TransportUtils;

public class MaxLengthWatcher implements TextWatcher {
	private EditText editText;
	private int maxLength;
	private Context context;
	public MaxLengthWatcher(Context context, EditText editText,int maxlength) {
		this.editText = editText;
		this.maxLength = maxlength;
		this.context = context;
	}
	@Override
	public void afterTextChanged(Editable s) {
		String text = editText.getText().toString();
		if (text.length() > maxLength) {
			TransportUtils.showToast(context, R.string.maxLength, Toast.LENGTH_SHORT);
			String newStr = s.toString().substring(0, maxLength);
			// If this watcher is attached to editText, setText calls afterTextChanged again, but
			// the new length equals maxLength, so the check fails and no loop follows.
			editText.setText(newStr);
			editText.setSelection(maxLength);
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}
	
}
