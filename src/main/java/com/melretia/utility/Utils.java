/*
 * Static helpers with no shared state beyond one animation duration. They build and immediately
 * show support AlertDialogs, animate a view's height open or shut, and make ids, dates and strings
 * from streams or assets. The dialog helpers pass button callbacks straight through, except the
 * numeric one, which reads its EditText only when the positive button is pressed and hands the
 * text to an OnNumericInputListener. expand and collapse both rewrite the view's LayoutParams
 * height on each frame and put the original height back on the last frame.
 */
package com.melretia.utility;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melretia.language.Language;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Dialog, animation, id and text helpers used by the login, home and visit screens.
 */
public class Utils {

    /**
     * Milliseconds, shared by expand and collapse.
     */
    private static final long ANIMATION_DURATION = 300;

    /**
     * Called with the text the user typed in the numeric input dialog.
     */
    public interface OnNumericInputListener {
        void onInput(String code);
    }

    public static void displayAlertDialog(Context context, boolean cancelable, String title, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener) {
        // A null negativeText means the dialog gets only a positive button.
        displayAlertDialog(context, cancelable, title, message, positiveText, positiveListener, null);
    }

    /**
     * A negativeText adds a button that only closes the dialog.
     */
    public static void displayAlertDialog(Context context, boolean cancelable, String title, String message,
                                          String positiveText, DialogInterface.OnClickListener positiveListener,
                                          String negativeText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setCancelable(cancelable)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener);
        // TextUtils.isEmpty treats null and "" alike, so either one skips the negative button.
        if (!TextUtils.isEmpty(negativeText)) {
            builder.setNegativeButton(negativeText, (dialog, which) -> dialog.dismiss());
        }
        builder.show();
    }

    public static void displayAlertDialogWithList(Context context, String title, String[] items,
                                                  DialogInterface.OnClickListener listener) {
        // The listener's which argument is the index of the tapped entry in items.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(items, listener)
                .show();
    }

    public static void displayAlertDialogWithNumericEditText(Context context, String title, String hint,
                                                             OnNumericInputListener listener) {
        final EditText editText = new EditText(context);
        // TYPE_CLASS_NUMBER brings up the numeric keypad but does not require input, so the
        // listener can receive an empty string.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setHint(hint);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton(Language.getInstance().get("OK", "OK"),
                        (dialog, which) -> listener.onInput(editText.getText().toString()))
                .setNegativeButton(Language.getInstance().get("Cancel", "Cancel"),
                        (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shows the view, growing its height from 0 to its measured height, then gives back its
     * layout height.
     */
    public static void expand(final View view) {
        // Measuring at the parent's exact width with an unspecified height gives the natural
        // height of the content at full width. This needs the parent to have been laid out
        // already, otherwise the width is 0.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = view.getMeasuredHeight();
        final int layoutHeight = view.getLayoutParams().height;
        // The height is zeroed before the view becomes visible, so it never shows at full size for
        // one frame before the animation starts.
        view.getLayoutParams().height = 0;
        view.setVisibility(View.VISIBLE);
        ValueAnimator animator = ValueAnimator.ofInt(0, targetHeight);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            // On the last frame the original layout height is restored, for example WRAP_CONTENT,
            // so the view can keep resizing with its content instead of staying fixed at the
            // measured pixel height.
            view.getLayoutParams().height = animation.getAnimatedFraction() == 1f
                    ? layoutHeight : (int) animation.getAnimatedValue();
            view.requestLayout();
        });
        animator.start();
    }

    /**
     * Shrinks the view's height to 0, then hides it and gives back its layout height.
     */
    public static void collapse(final View view) {
        final int layoutHeight = view.getLayoutParams().height;
        // The animation starts from the view's current on-screen height, not from its layout
        // params.
        ValueAnimator animator = ValueAnimator.ofInt(view.getHeight(), 0);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> {
            // Hiding the view and restoring the height together on the final frame means a later
            // expand reads the original layout height again.
            if (animation.getAnimatedFraction() == 1f) {
                view.setVisibility(View.GONE);
                view.getLayoutParams().height = layoutHeight;
            } else {
                view.getLayoutParams().height = (int) animation.getAnimatedValue();
            }
            view.requestLayout();
        });
        animator.start();
    }

    public static String getGUID() {
        // A random UUID in its 36-character hyphenated text form.
        return UUID.randomUUID().toString();
    }

    public static String getCurrentDate() {
        // Locale.ENGLISH keeps the digits Western whatever the device language is. The date is
        // taken in the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    public static String getAndroidVersionName() {
        return Build.VERSION.RELEASE;
    }

    /**
     * "000123" gives "123"; a string of zeros gives "".
     */
    public static String removeLeadingZero(String text) {
        // The pattern is anchored with ^, so zeros inside the string are kept: "1020" stays "1020"
        // and "0" becomes "".
        return text == null ? null : text.replaceFirst("^0+", "");
    }

    public static String readStringFromStream(InputStream stream) throws IOException {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // readLine drops the line ending, so each line gets '\n' appended back. Non-empty
            // input therefore always ends in a newline, and "\r\n" endings come out as "\n". The
            // stream is left open for the caller to close.
            builder.append(line).append('\n');
        }
        return builder.toString();
    }

    public static String getTextFromAssets(Context context, String fileName) throws IOException {
        // try-with-resources closes the asset stream even when reading throws.
        try (InputStream stream = context.getAssets().open(fileName)) {
            return readStringFromStream(stream);
        }
    }
}
