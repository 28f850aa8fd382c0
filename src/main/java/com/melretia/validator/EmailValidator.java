/*
 * Checks that an email value is present, is not only whitespace, and is accepted by
 * CommonUtils.isEmailValid. It shows a localized toast near the top and returns false at the first
 * step that fails. The EditText overloads draw the blank-field message from the hint, while the
 * String overloads draw it from fieldName and errorMessage; in both, texts are looked up through
 * the shared Language instance.
 */
package com.melretia.validator;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.activity.R;
import com.melretia.language.Language;
import com.melretia.utility.CommonUtils;

public class EmailValidator{
	private Context 				context     = null;
	private Language				mLanguage	= null;	
	
	public EmailValidator(Context context){
		this.context = context;
		mLanguage	= Language.getInstance();
	}
	
	/**
	 * On a blank field the message is the generic fill-blank text when there is no hint. It is
	 * 'You need to enter' plus the hint when fieldName is empty, and fieldName itself otherwise.
	 */
	public boolean IsValid(EditText editTextTagForSource, String fieldName, boolean isMandatory){
		
		if(TextUtils.isEmpty(editTextTagForSource.getText())){
			if(isMandatory) {
				if (TextUtils.isEmpty(editTextTagForSource.getHint()))
					fieldName = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
				else if (TextUtils.isEmpty(fieldName))
					fieldName = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + editTextTagForSource.getHint());

				CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			}else
				return true;
		}else {
			// Whitespace-only input fails even for optional fields.
			if (TextUtils.isEmpty(editTextTagForSource.getText().toString().trim())) {
				if (TextUtils.isEmpty(editTextTagForSource.getHint()))
					fieldName = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
				else if (TextUtils.isEmpty(fieldName))
					fieldName = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + editTextTagForSource.getHint());

				CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			} else {
				// The untrimmed text is checked, so any surrounding spaces reach isEmailValid
				// exactly as entered.
				if (CommonUtils.isEmailValid(editTextTagForSource.getText().toString()))
					return true;
				else {
					// The entered text fills the %s of the email-not-valid format, so 'abc'
					// appears inside the parentheses. Any fieldName passed in is not used for this
					// message.
					fieldName = String.format(mLanguage.get("EmailIdNotValid", "Sorry, your email id (%s) is not valid like.\nmyemail@xyz.com"), "" + editTextTagForSource.getText());
					CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
					return false;
				}
			}
		}
	}
	
	public boolean IsValid(EditText editTextTagForSource, boolean isMandatory){
		return IsValid(editTextTagForSource, null, isMandatory);
	}
	
	/**
	 * Here fieldName takes the hint's role and errorMessage the message's role. A caller-supplied
	 * errorMessage is shown only for blank input, because a rejected address always replaces it
	 * with the email-not-valid text.
	 */
	public boolean IsValid(String editTextTagForSource, String fieldName, String errorMessage, boolean isMandatory){

		if(TextUtils.isEmpty(editTextTagForSource)){
			if(isMandatory) {
				if (TextUtils.isEmpty(fieldName))
					errorMessage = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
				else if (TextUtils.isEmpty(errorMessage))
					errorMessage = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + fieldName);

				CommonUtils.ShowToast(context, errorMessage, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			}else
				return true;
		}else {
			if (TextUtils.isEmpty(editTextTagForSource.trim())) {
				if (TextUtils.isEmpty(fieldName))
					errorMessage = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
				else if (TextUtils.isEmpty(errorMessage))
					errorMessage = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + fieldName);

				CommonUtils.ShowToast(context, errorMessage, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
				return false;
			} else {
				if (CommonUtils.isEmailValid(editTextTagForSource))
					return true;
				else {
					errorMessage = String.format(mLanguage.get("EmailIdNotValid", "Sorry, your email id (%s) is not valid like.\nmyemail@xyz.com"), "" + editTextTagForSource);
					CommonUtils.ShowToast(context, errorMessage, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
					return false;
				}
			}
		}
	}
	
	/**
	 * With errorMessage null, a blank value gives 'You need to enter' plus fieldName, or the
	 * generic text when fieldName is empty.
	 */
	public boolean IsValid(String editTextTagForSource, String fieldName, boolean isMandatory){
		return IsValid(editTextTagForSource, fieldName, null, isMandatory);
	}
}
