/*
 * Draws a divider drawable, taken from the theme's listDivider attribute, between the items of a
 * RecyclerView laid out as a linear list. getItemOffsets reserves a strip after each item the size
 * of the divider: below it for a vertical list, to its right for a horizontal one. onDraw then
 * paints the divider into that strip for each attached child. Both methods read mOrientation, so
 * the orientation must be set before layout for the reserved space and the drawn strips to agree.
 */
package com.melretia.utility.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration
{
	private static final int[] ATTRS = new int[] { android.R.attr.listDivider };

	public static final int HORIZONTAL_LIST = LinearLayoutManager.HORIZONTAL;
	public static final int VERTICAL_LIST 	= LinearLayoutManager.VERTICAL;

	private Drawable mDivider;
	private int mOrientation;

	public DividerItemDecoration(Context context, int orientation)
    {
		// Any exception here, including the IllegalArgumentException from setOrientation, is
		// printed and swallowed. In that case mOrientation keeps its default 0, which equals
		// LinearLayoutManager.HORIZONTAL.
		try
		{
			final TypedArray a = context.obtainStyledAttributes(ATTRS);
			mDivider = a.getDrawable(0);
			a.recycle();
			setOrientation(orientation);
		}
		catch (Exception objException)
		{
			objException.printStackTrace();
		}
	}

	public void setOrientation(int orientation)
    {
		if (orientation != HORIZONTAL_LIST && orientation != VERTICAL_LIST)
        {
			throw new IllegalArgumentException("invalid orientation");
		}
		mOrientation = orientation;
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent)
    {
		if (mOrientation == VERTICAL_LIST)
        {
			drawVertical(canvas, parent);
		}
		else
        {
			drawHorizontal(canvas, parent);
		}
	}

	public void drawVertical(Canvas canvas, RecyclerView parent)
    {
		// The divider spans the parent's inner width and starts just past each child's bottom
		// margin. For example, bottom 200, bottomMargin 8 and intrinsic height 2 give a strip from
		// 208 to 210. Every attached child gets one, the last included.
		final int left 		= parent.getPaddingLeft();
		final int right 	= parent.getWidth() - parent.getPaddingRight();
		
		final int childCount= parent.getChildCount();
		
		for (int i = 0; i < childCount; i++)
        {
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
			final int top 	= child.getBottom() + params.bottomMargin;
			final int bottom= top + mDivider.getIntrinsicHeight();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(canvas);
		}
	}

	public void drawHorizontal(Canvas canvas, RecyclerView parent)
    {
		final int top 		= parent.getPaddingTop();
		final int bottom 	= parent.getHeight() - parent.getPaddingBottom();
		
		final int childCount = parent.getChildCount();
		
		for (int i = 0; i < childCount; i++)
        {
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
			final int left 	= child.getRight() + params.rightMargin;
			final int right = left + mDivider.getIntrinsicWidth();
			mDivider.setBounds(left, top, right, bottom);
			mDivider.draw(canvas);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent)
    {
		if (mOrientation == VERTICAL_LIST) {
			outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
		} else {
			outRect.set(0, 0, mDivider.getIntrinsicWidth(), 0);
		}
	}
}
