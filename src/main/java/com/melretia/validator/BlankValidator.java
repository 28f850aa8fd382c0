/*
 * Checks that a text value is present and not only whitespace. When the check fails it shows a
 * localized toast near the top of the screen and returns false. The EditText overloads build the
 * message from the field's hint, the String overloads from a field name, and both pick their texts
 * through the shared Language instance.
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

public class BlankValidator{	
	private Context 				context     = null;
	private Language				mLanguage	= null;
	
	public BlankValidator(Context context){
		this.context = context;
		mLanguage	= Language.getInstance();
	}
	
	/**
	 * When the check fails, the message is chosen this way. With no hint, a generic fill-blank
	 * text replaces fieldName. With a hint but no fieldName, the text is 'You need to enter' plus
	 * the hint. Otherwise fieldName is shown as the whole message. Example: hint 'Name', fieldName
	 * null and text '   ' give 'You need to enter Name'.
	 */
	public boolean IsValid(EditText elementToCheck, String fieldName, boolean isMandatory){
		if(TextUtils.isEmpty(elementToCheck.getText())){
            if(isMandatory) {
                if (TextUtils.isEmpty(elementToCheck.getHint()))
                    fieldName = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
                else if (TextUtils.isEmpty(fieldName))
                    fieldName = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + elementToCheck.getHint());

                CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else
                return true;
		}
        else {
            // Whitespace-only text fails even when isMandatory is false; only truly empty text is
            // let through for optional fields.
            if(TextUtils.isEmpty(elementToCheck.getText().toString().trim())) {
                if (TextUtils.isEmpty(elementToCheck.getHint()))
                    fieldName = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
                else if (TextUtils.isEmpty(fieldName))
                    fieldName = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + elementToCheck.getHint());

                CommonUtils.ShowToast(context, fieldName, Toast.LENGTH_LONG, Gravity.TOP | Gravity.CENTER_HORIZONTAL, context.getResources().getDimension(R.dimen.yOffset));
                return false;
            }
            else
                return true;
        }
	}
	
	public boolean IsValid(EditText elementToCheck, boolean isMandatory){
		return IsValid(elementToCheck, null, isMandatory);
	}
	
	/**
	 * Here fieldName takes the hint's role and errorMessage takes the message's role. No fieldName
	 * gives the generic text, a fieldName without an errorMessage gives 'You need to enter' plus
	 * fieldName, and a given errorMessage is shown as it is.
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
			} else
				return true;
		}
	}
	
	/**
	 * Passing null as errorMessage means the message is always built from fieldName.
	 */
	public boolean IsValid(String editTextTagForSource, String fieldName, boolean isMandatory){
		return IsValid(editTextTagForSource, fieldName, null, isMandatory);
	}
}
