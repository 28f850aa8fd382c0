/*
 * Validates a confirm-password field. It must be filled when mandatory, must not be
 * whitespace-only, and must then match the given password exactly. Each failure shows a toast near
 * the top with a text from string resources and returns false.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

public class ConfirmPasswordValidator{
	private Context context = null;
	public ConfirmPasswordValidator(Context context){
		this.context = context;
	}
	
	/**
	 * The fieldName parameter doubles as the message to show; the mismatch branch always replaces
	 * it with the resource text.
	 */
	public boolean IsValid(EditText confirmPassword, String password, String fieldName, boolean isMandatory){		
		if(TextUtils.isEmpty(confirmPassword.getText())){
			if(isMandatory) {
				if (TextUtils.isEmpty(confirmPassword.getHint()))
					fieldName = context.getString(R.string.please_fill_blank_record);
				else if (TextUtils.isEmpty(fieldName))
					fieldName = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + confirmPassword.getHint());

				CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			}else
				return true;
		}else {
			// As in the empty case, the hint decides the message, but whitespace-only input fails
			// regardless of isMandatory.
			if (TextUtils.isEmpty(confirmPassword.getText().toString().trim())) {
				if (TextUtils.isEmpty(confirmPassword.getHint()))
					fieldName = context.getString(R.string.please_fill_blank_record);
				else if (TextUtils.isEmpty(fieldName))
					fieldName = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + confirmPassword.getHint());

				CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			} else {
				// The comparison is case-sensitive and uses the untrimmed text, so '  abc' does
				// not match 'abc'; a null password never matches.
				if (confirmPassword.getText().toString().equals(password))
					return true;
				else {
					fieldName = context.getString(R.string.confirmpassword_not_valid);
					CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
					return false;
				}
			}
		}
	}
	/**
	 * Passing null for fieldName lets the blank-field message come from the hint.
	 */
	public boolean IsValid(EditText confirmPassword, String password, boolean isMandatory){
		return IsValid(confirmPassword, password, null, isMandatory);
	}
}
