/*
 * Wraps text in a SpannableString whose whole length carries a TypefaceSpan built from the given
 * font name; FONT holds the names callers pass.
 */
package com.melretia.utility;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;

public class NewFontUtils {

    public static final class FONT {
        public static final String ROBOTO_REGULAR = "roboto_regular.ttf";
        public static final String ROBOTO_MEDIUM = "roboto_medium_app.ttf";
    }

    public static SpannableString getSpannableFont(Context context, String string, String FONT_NAME) {

        if (!TextUtils.isEmpty(string)) {
            SpannableString font = new SpannableString(string);
            font.setSpan(new TypefaceSpan(FONT_NAME), 0, font.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return font;
        } else {
            // Null or empty text gives an empty string with no span, never null.
            return new SpannableString("");
        }
    }
}
