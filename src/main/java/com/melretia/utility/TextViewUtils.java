/*
 * Sets text on a TextView or an EditText through a fallback chain: the formatted or raw primary
 * value if it is non-empty, else second_data, else an empty string. The shorter overloads pass
 * null for format and second_data, and every method is static synchronized on the class lock.
 */
package com.melretia.utility;

import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

public class TextViewUtils {

	public synchronized static void setText(TextView textView, String data) {

		setText(textView, null, data);
	}

	public synchronized static void setText(TextView mTextView, String format, String data) {

		setText(mTextView, format, data, null);
	}

	/**
	 * A null view is ignored. The format is applied only to a non-empty primary value, after
	 * trimming, so "Name: %s" with " Bob " shows "Name: Bob". The fallback second_data is shown as
	 * given, without the format.
	 */
	public synchronized static void setText(TextView mTextView, String format, String data, String second_data) {

		if (mTextView == null) {
			return;
		}

		if (!TextUtils.isEmpty(format)) {
			if (!TextUtils.isEmpty(data)) {
				data = data.trim();
				mTextView.setText(String.format(format, data));
			} else if (!TextUtils.isEmpty(second_data)) {
				mTextView.setText(second_data);
			} else {
				mTextView.setText("");
			}
		} else {
			if (!TextUtils.isEmpty(data)) {
				mTextView.setText(data);
			} else if (!TextUtils.isEmpty(second_data)) {
				mTextView.setText(second_data);
			} else {
				mTextView.setText("");
			}
		}
	}

	public synchronized static void setText(EditText mEditText, String data) {

		setText(mEditText, null, data);
	}

	public synchronized static void setText(EditText mEditText, String format, String data) {

		setText(mEditText, format, data, null);
	}

	public synchronized static void setText(EditText mEditText, String format, String data, String second_data) {

		if (mEditText == null) {
			return;
		}

		if (!TextUtils.isEmpty(format)) {
			if (!TextUtils.isEmpty(data)) {
				data = data.trim();
				mEditText.setText(String.format(format, data));
			} else if (!TextUtils.isEmpty(second_data)) {
				mEditText.setText(second_data);
			} else {
				mEditText.setText("");
			}
		} else {
			if (!TextUtils.isEmpty(data)) {
				mEditText.setText(data);

			} else if (!TextUtils.isEmpty(second_data)) {
				mEditText.setText(second_data);
			} else {
				mEditText.setText("");
			}
		}
	}

	/**
	 * Maps both null and empty to "", so callers can concatenate or compare without null checks.
	 */
	public synchronized static String getNotNullText(String input) {
		if (TextUtils.isEmpty(input)) {
			return "";
		} else {
			return input;
		}
	}
}
