/*
 * Builds an app-styled alert dialog whose message is a centred, selectable, link-aware text inside
 * a scroll view, with optional positive and negative buttons. setMyAlertDialog must be called
 * after construction to fill in the content and buttons. The dialog is its own button listener and
 * passes each positive, negative or back action, together with the caller's isfinish flag and tag,
 * to one OnAlertActivityListener.
 */
package com.melretia.utility;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.bugfender.MyBugfender;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melretia.activity.R;

/*Show Alert Dialog*/
public class MyAlertDialog extends AlertDialog implements android.content.DialogInterface.OnClickListener{

	private static final String TAG = MyAlertDialog.class.getName();

	private Context context = null;
	/**
	 * isfinish and tag are only stored and handed back to the listener; the dialog itself never
	 * finishes anything.
	 */
	private boolean isfinish = false;
	private boolean isOK = false;
	private boolean isCancel = false;
	private Object tag = null;

	/****************Initialize the listener***********************/
	private OnAlertActivityListener onAlertActivityListener = null;

	public MyAlertDialog(Context context) {
		super(context,R.style.Theme_MyAlertDialog);
		this.context=context;
	}

	/**
	 * This must run before show(), because it requests window features and sets the content view.
	 * Button labels and the message are prefixed with "", so a null label does not fail.
	 */
	public void setMyAlertDialog(int Icon,String Title,String Message,boolean isOK,String OKName,boolean isCancel,String CancelName,boolean isfinish,Object tag,OnAlertActivityListener onAlertActivityListener) {

		this.onAlertActivityListener=onAlertActivityListener;
		this.isfinish = isfinish;
		this.tag = tag;

		// An empty or null title removes the title bar entirely, rather than leaving an empty one.
		if(TextUtils.isEmpty(Title)){
			supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
		}else{
			setTitle(NewFontUtils.getSpannableFont(context,Title,"roboto_medium_app.ttf"));
		}
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		setIcon(Icon);
		
		ScrollView scroll = new ScrollView(getContext());
		scroll.setFillViewport(true);
		scroll.setVerticalScrollBarEnabled(true);
		TextView textview = new TextView(getContext());
        textview.setTypeface(ResourcesCompat.getFont(context, R.font.roboto_regular));
		textview.setAutoLinkMask(Linkify.ALL);
		textview.setMovementMethod(LinkMovementMethod.getInstance());
		textview.setTextSize(18);

		textview.setGravity(Gravity.CENTER);
		textview.setTextIsSelectable(true);
		// Converts 180 dp and 70 dp to pixels, so the message area keeps a minimum size even for a
		// one-word message.
		textview.setMinWidth((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 180, getContext().getResources().getDisplayMetrics())));
		textview.setMinHeight((int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getContext().getResources().getDisplayMetrics())));

		int sixDip = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics()));
		// Pads the left, top and right by 10 dp but the bottom by 0, which leaves the button row
		// to supply the bottom spacing.
		textview.setPadding(sixDip, sixDip,sixDip, 0);

		textview.setText(""+Message);
		scroll.addView(textview);
		setView(scroll);
		
		this.isOK = isOK;
		if(isOK){
			// A button is added only when its flag is true; both buttons route to this dialog's
			// onClick.
			setButton(BUTTON_POSITIVE, NewFontUtils.getSpannableFont(context,""+OKName,"roboto_medium_app.ttf"),this);
		}

		this.isCancel = isCancel;
		if(isCancel){
			setButton(BUTTON_NEGATIVE,NewFontUtils.getSpannableFont(context,""+CancelName,"roboto_medium_app.ttf"),this);
		}

	}

	public interface OnAlertActivityListener {
		public void onPositiveClick(boolean isfinish, Object tag);
		public void onNegativeClick(Object tag);
		public void onBackPressedAlert(boolean isFinish,Object tag);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive and negative buttons are forwarded; any other value of which is
		// ignored. Each call is skipped when no listener was set.
		if(which == Dialog.BUTTON_POSITIVE){
			MyBugfender.Log.d(TAG, "Alert Dialog BUTTON_POSITIVE");
			if (onAlertActivityListener != null){
				onAlertActivityListener.onPositiveClick(isfinish, tag);
			}
		}else if(which == Dialog.BUTTON_NEGATIVE){
			MyBugfender.Log.d(TAG, "Alert Dialog BUTTON_NEGATIVE");
			if (onAlertActivityListener != null){
				onAlertActivityListener.onNegativeClick(tag);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		MyBugfender.Log.d(TAG, "Alert Dialog onBackPressed");
		// super.onBackPressed() cancels the dialog first. The listener hears about it only when
		// isfinish and isOK were both set, so a dialog with just a negative button, or with
		// isfinish false, closes silently on back.
		if (onAlertActivityListener != null && isfinish && isOK){
			onAlertActivityListener.onBackPressedAlert(isfinish,tag);
		}
	}
}
