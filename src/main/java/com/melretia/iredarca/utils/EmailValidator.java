/*
 * Checks a user-entered email address, from an EditText or a plain String, and reports the first
 * problem it finds as a long toast at the top centre of the screen. Each check returns true only
 * when the value can be accepted: it is blank and optional, or it is non-blank and
 * Utils.isEmailValid accepts it. The toast text comes from mLanguage by key, with English text
 * passed alongside each key.
 */
package com.melretia.iredarca.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import com.melretia.iredarca.R;
import com.melretia.iredarca.language.Language;

public class EmailValidator {
    private Context context = null;
    private Language mLanguage;

    /**
     * The Context is kept for showing toasts and reading the yOffset dimension, and the shared
     * Language instance is fetched once here.
     */
    public EmailValidator(Context context) {
        this.context = context;
        mLanguage = Language.getInstance();
    }

    /**
     * Checks run in order: zero-length text, then whitespace-only text, then the format check.
     * Whitespace-only text fails even when isRequired is false, because that branch never looks at
     * isRequired.
     */
    public boolean IsValid(EditText variable, String msgForEmpty, boolean isRequired) {

        String local_msgForEmpty = "";

        if (TextUtils.isEmpty(variable.getText())) {
            if (isRequired) {
                // With no hint the generic prompt is shown. With a hint but no custom message, the
                // hint is added to the prompt, so hint "Email" gives "You need to enter Email".
                // msgForEmpty is used only when the field also has a hint.
                if (TextUtils.isEmpty(variable.getHint())) {
                    local_msgForEmpty = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
                } else if (TextUtils.isEmpty(msgForEmpty)) {
                    local_msgForEmpty = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + variable.getHint());
                } else {
                    local_msgForEmpty = msgForEmpty;
                }

                Utils.showToast(context, local_msgForEmpty, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else {
                return true;
            }
        } else {


            if (TextUtils.isEmpty(variable.getText().toString().trim())) {

                if (TextUtils.isEmpty(variable.getHint())) {
                    local_msgForEmpty = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
                } else if (TextUtils.isEmpty(msgForEmpty)) {
                    local_msgForEmpty = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + variable.getHint());
                } else {
                    local_msgForEmpty = msgForEmpty;
                }

                Utils.showToast(context, local_msgForEmpty, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else if (Utils.isEmailValid(variable.getText().toString())) {
                return true;
            } else {

                // The entered text fills the %s in the template, so the toast shows what the user
                // typed.
                String msgForEmailid = String.format(mLanguage.get("EmailIdNotValid",
                        "Sorry, your email id (%s) is not valid like.\nmyemail@xyz.com"), "" + variable.getText());

                Utils.showToast(context, msgForEmailid, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            }
        }
    }

    public boolean IsValid(EditText variable, boolean isRequired) {
        return IsValid(variable, null, isRequired);
    }

    /**
     * Here msgForEmpty acts as a field label and msgForEmailid as a full custom message. No label
     * gives the generic prompt, a label alone gives "You need to enter <label>", and both together
     * give msgForEmailid. An invalid format always uses the EmailIdNotValid template instead.
     */
    public boolean IsValid(String variable, String msgForEmpty, String msgForEmailid, boolean isRequired) {

        String local_msgForEmpty = "";
        String local_msgForEmailid = "";

        if (TextUtils.isEmpty(variable)) {
            if (isRequired) {
                if (TextUtils.isEmpty(msgForEmpty)) {
                    local_msgForEmpty = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
                } else if (TextUtils.isEmpty(msgForEmailid)) {
                    local_msgForEmpty = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + msgForEmpty);
                } else {
                    local_msgForEmpty = msgForEmailid;
                }

                Utils.showToast(context, local_msgForEmpty, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else {
                return true;
            }
        } else {

            // Reached only with a non-empty string; as in the EditText version, whitespace-only
            // input fails whatever isRequired says.
            if (TextUtils.isEmpty(variable.trim())) {

                if (TextUtils.isEmpty(msgForEmpty)) {
                    local_msgForEmpty = mLanguage.get("PleaseFillBlankRecord", "Please fill blank record");
                } else if (TextUtils.isEmpty(msgForEmailid)) {
                    local_msgForEmpty = String.format("%s %s", mLanguage.get("YouNeedToEnter", "You need to enter"), "" + msgForEmpty);
                } else {
                    local_msgForEmpty = msgForEmailid;
                }
                Utils.showToast(context, local_msgForEmpty, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            } else if (Utils.isEmailValid(variable)) {
                return true;
            } else {

                local_msgForEmailid = String.format(mLanguage.get("EmailIdNotValid",
                        "Sorry, your email id (%s) is not valid like.\nmyemail@xyz.com"), "" + variable);

                Utils.showToast(context, local_msgForEmailid, Toast.LENGTH_LONG, (Gravity.CENTER_HORIZONTAL | Gravity.TOP), context.getResources().getDimension(R.dimen.yOffset));
                return false;
            }
        }
    }

    /**
     * Passes null for msgForEmailid, so a non-empty label always produces the "You need to enter"
     * form.
     */
    public boolean IsValid(String variable, String msgForEmpty, boolean isRequired) {
        return IsValid(variable, msgForEmpty, null, isRequired);
    }
}
