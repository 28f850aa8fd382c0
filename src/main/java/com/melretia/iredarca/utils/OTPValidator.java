/*
 * Checks a one-time code typed into an EditText against the expected code and shows a long
 * top-centred toast for the first problem found. The toast text comes from string resources. The
 * three-argument overload passes a null custom message, so the hint-based prompt is used.
 */
package com.melretia.iredarca.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.iredarca.R;

public class OTPValidator {

    private Context context = null;

    public OTPValidator(Context context) {
        this.context = context;
    }

    /**
     * Checks run in order. Zero-length text passes only when isRequired is false, whitespace-only
     * text always fails, and otherwise the raw text must equal verifyOTP exactly.
     */
    public boolean IsValid(EditText editText, String verifyOTP ,String msgForEmpty, boolean isRequired) {

        String local_msgForEmpty = "";

        if (TextUtils.isEmpty(editText.getText())) {
            if (isRequired) {
                // With no hint the generic prompt is shown, and with a hint but no msgForEmpty the
                // hint follows the prompt. msgForEmpty is used only when a hint exists.
                if (TextUtils.isEmpty(editText.getHint())) {
                    local_msgForEmpty = context.getString(R.string.please_fill_blank_record);
                } else if (TextUtils.isEmpty(msgForEmpty)) {
                    local_msgForEmpty = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editText.getHint());
                } else {
                    local_msgForEmpty = msgForEmpty;
                }

                CommonUtils.ShowToast(context,local_msgForEmpty, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else {
                return true;
            }
        } else {


            if (TextUtils.isEmpty(editText.getText().toString().trim())) {

                if (TextUtils.isEmpty(editText.getHint())) {
                    local_msgForEmpty = context.getString(R.string.please_fill_blank_record);
                } else if (TextUtils.isEmpty(msgForEmpty)) {
                    local_msgForEmpty = String.format("%s %s", context.getString(R.string.you_need_to_enter), "" + editText.getHint());
                } else {
                    local_msgForEmpty = msgForEmpty;
                }

                CommonUtils.ShowToast(context,local_msgForEmpty, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else if (editText.getText().toString().equals(verifyOTP)) {
                return true;
            }
            else {

                String local_msgForOtpNotVerify = context.getString(R.string.otp_not_valid);

                CommonUtils.ShowToast(context,local_msgForOtpNotVerify, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            }
        }
    }

    public boolean IsValid(EditText editText, String verifyOTP ,boolean isRequired) {
        return IsValid(editText, verifyOTP,null, isRequired);
    }

}
