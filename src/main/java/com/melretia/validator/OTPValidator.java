/*
 * Validates an entered code against originalOTP. The code must be present when mandatory, must not
 * be whitespace-only, and must equal originalOTP. Each failure shows a toast near the top with a
 * string-resource text and returns false.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.utility.CommonUtils;

public class OTPValidator{
	private Context context = null;
	
	public OTPValidator(Context context){
		this.context = context;
	}
	
	/**
	 * fieldName doubles as the blank-field message. With no hint it is replaced by the generic
	 * text, and with a hint but no fieldName by the you-need-to-enter text plus the hint.
	 */
	public boolean IsValid(EditText otp, String originalOTP, String fieldName, boolean isMandatory){
		
		if(TextUtils.isEmpty(otp.getText())){
			if(isMandatory) {
				if (TextUtils.isEmpty(otp.getHint()))
					fieldName = context.getString(R.string.please_fill_blank_record);
				else if (TextUtils.isEmpty(fieldName))
					fieldName = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + otp.getHint());

				CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			}else
				return true;
		}else {
			// Whitespace-only input fails even when isMandatory is false.
			if (TextUtils.isEmpty(otp.getText().toString().trim())) {
				if (TextUtils.isEmpty(otp.getHint()))
					fieldName = context.getString(R.string.please_fill_blank_record);
				else if (TextUtils.isEmpty(fieldName))
					fieldName = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + otp.getHint());

				CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			} else {
				// The match is exact and case-sensitive on the untrimmed text, so ' 1234' is
				// rejected against '1234'. A null originalOTP never matches.
				if (otp.getText().toString().equals(originalOTP))
					return true;
				else {
					fieldName = context.getString(R.string.otp_not_valid);
					CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
					return false;
				}
			}
		}
	}
	public boolean IsValid(EditText otp, String originalOTP, boolean isMandatory){
		return IsValid(otp, originalOTP, null, isMandatory);
	}
}
