/*
 * Makes RadioButtons placed directly in this table, or one level down inside its TableRows, act as
 * a single choice. Each such button gets this layout as its click listener when it is added. Each
 * click unchecks the button recorded before, checks the clicked one and records it, and
 * getCheckedRadioButtonId reads that record.
 */
package com.melretia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

/**
 * A TableLayout whose RadioButtons, spread over its TableRows, act as one radio group: checking
 * one unchecks the one checked before.
 */
public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {

    private RadioButton mActiveRadioButton;

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
    }

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View view) {
        RadioButton radioButton = (RadioButton) view;
        // Clicking the already active button skips the uncheck, so it stays checked.
        if (mActiveRadioButton != null && mActiveRadioButton != radioButton) {
            mActiveRadioButton.setChecked(false);
        }
        radioButton.setChecked(true);
        mActiveRadioButton = radioButton;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // The other ViewGroup addView overloads, including the ones used during inflation, end up
        // in this one, so each child is wired as it arrives.
        setChildrenOnClickListener(child);
    }

    private void setChildrenOnClickListener(View child) {
        if (child instanceof RadioButton) {
            child.setOnClickListener(this);
            if (((RadioButton) child).isChecked()) {
                // A button already checked in the layout becomes the active one. If several are
                // checked, each later one unchecks the one before it, so the last one added wins.
                onClick(child);
            }
        } else if (child instanceof TableRow) {
            TableRow row = (TableRow) child;
            // Only the buttons a row holds at the moment the row is added to the table are wired.
            for (int i = 0; i < row.getChildCount(); i++) {
                setChildrenOnClickListener(row.getChildAt(i));
            }
        }
    }

    /**
     * Id of the checked RadioButton, or View.NO_ID when none is checked.
     */
    public int getCheckedRadioButtonId() {
        // The isChecked test covers a recorded button that was unchecked by code outside this
        // class.
        if (mActiveRadioButton != null && mActiveRadioButton.isChecked()) {
            return mActiveRadioButton.getId();
        }
        return View.NO_ID;
    }
}
