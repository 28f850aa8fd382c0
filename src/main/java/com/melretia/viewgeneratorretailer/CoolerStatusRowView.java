/*
 * Builds or recycles one row of a cooler status list from a Summary: a time or day label, a
 * door-open count shown as text and as a coloured vertical bar, and five red or green status dots.
 * getView inflates the row layout the first time and stores a CoolerStatusViewHolder under the
 * R.id.llay_row_rootview tag key, then reads it back from that key when the row is recycled. The
 * isHourly flag set at construction makes setTimeFormat choose between an hour-with-AM/PM label
 * and a day-with-weekday label. The bar's maximum comes from MaxDoorOpenCount when each holder is
 * created, and createDrawable builds the bar's layered fill in the colour carried by the item.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melretia.activity.R;
import com.melretia.modelretailer.coolerstatus.Summary;
import com.melretia.utility.DateUtils;
import com.melretia.utility.TextViewUtils;

import java.util.Date;

public class CoolerStatusRowView
{
	private Context context=null;
	private Fragment fragment=null;
	/**
	 * Upper end of the door-count bar. The constructor replaces it only with a positive value, so
	 * passing 0 or -5 keeps 100.
	 */
	private int MaxDoorOpenCount=100;
	private boolean isHourly = false;
	
	
	public CoolerStatusRowView(Context context,Fragment fragment,int MaxDoorOpenCount,boolean isHourly)
	{
		this.context=context;
		this.fragment=fragment;
		if(MaxDoorOpenCount>0)
		{
			this.MaxDoorOpenCount=MaxDoorOpenCount;
		}
		this.isHourly = isHourly;
		
	}
	/**
	 * Synchronized on this instance. A recycled convertView must have been made by this method, or
	 * the tag lookup finds no holder and nothing is bound.
	 */
	public synchronized View getView(LayoutInflater inflater, View convertView, ViewGroup parent, Summary item)
	{ 
		CoolerStatusViewHolder holder = null;
		
		if(convertView==null) { 
			
			convertView = inflater.inflate(R.layout.row_retailer_cooler_status, parent, false);
			
			holder = new CoolerStatusViewHolder(convertView);
			
			// Keyed tag, so other code can still use the view's plain tag. The same key is read
			// back in the else branch.
			convertView.setTag(R.id.llay_row_rootview, holder);
			
		}	else {
			
			holder=(CoolerStatusViewHolder) convertView.getTag(R.id.llay_row_rootview);
		}
		
		
		if(item!=null && holder!=null) {
			
			setTimeFormat(holder.txt_time,item.getDate());
			
			
			
			// A null count leaves the label exactly as its last binding set it. The bar's branch
			// in showProgress follows the same rule.
			if(item.getDoorOpenCount()!=null) 
			{
				// A negative count hides the label with INVISIBLE, so it still keeps its space in
				// the row. A count of 0 is shown as "0".
				if(item.getDoorOpenCount() >= 0 ) {
					holder.txt_doorcount.setVisibility(View.VISIBLE);
					TextViewUtils.setText(holder.txt_doorcount,""+item.getDoorOpenCount());
					
				}	else {
					
					holder.txt_doorcount.setVisibility(View.INVISIBLE);
				}
			
			}
			
			
			
			
			showProgress(holder.progress_bar_doorcount,item);
			
			showViewColor(holder.img_tempstatus,item.getTemperature());
			
			
			showViewColor(holder.img_lightstatus,item.getLight());
			
			
			showViewColor(holder.img_planogramstatus,item.getPlanogram());
			
			
			showViewColor(holder.img_stockstatus,item.getFrontStock());
			
			
			showViewColor(holder.img_puritystatus,item.getPurity());
			
			
		}
		return convertView;
	}
	
	
	/**
	 * In hourly mode the string is parsed as HH:mm; for example "14:30" becomes "02" with "PM"
	 * uppercased in smaller superscript text. Otherwise it is parsed as "EEE dd MMM yyyy" and
	 * shown as the day of the month with the uppercased short weekday raised beside it. If either
	 * formatted part comes back empty, the view is left unchanged.
	 */
	private void setTimeFormat(TextView text_view,String str_date)
	{
		try
		{
			if(text_view!=null && !TextUtils.isEmpty(str_date))
			{
				if(isHourly) {
					// hh,a
					Date date = DateUtils.getDateParse("HH:mm", str_date);
					
					String time = DateUtils.getSimpleDateFormat("hh",date);
					String meridian = DateUtils.getSimpleDateFormat("a",date);
					
					
					if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(meridian))
					{
						
						// The two-argument Html.fromHtml exists only from API 24 (N). Older
						// devices use the single-argument form.
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							
							text_view.setText(Html.fromHtml(time+"<sup><small><small><small>"+meridian.toUpperCase()+"</small></small></small><sup/>",Html.FROM_HTML_MODE_LEGACY));
						}	else {
							
							text_view.setText(Html.fromHtml(time+"<sup><small><small><small>"+meridian.toUpperCase()+"</small></small></small><sup/>"));
						}
					}
					
					
				}	else {
					
					// d , EEE
					Date date = DateUtils.getDateParse("EEE dd MMM yyyy", str_date);
					
					String day = DateUtils.getSimpleDateFormat("d",date);
					String weekday = DateUtils.getSimpleDateFormat("EEE",date);
					
					if(!TextUtils.isEmpty(day) && !TextUtils.isEmpty(weekday))
					{
						
						if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
						{
							
							text_view.setText(Html.fromHtml(day+"<sup><small><small><small>"+weekday.toUpperCase()+"</small></small></small><sup/>",Html.FROM_HTML_MODE_LEGACY));
						}	else {
							
							text_view.setText(Html.fromHtml(day+"<sup><small><small><small>"+weekday.toUpperCase()+"</small></small></small><sup/>"));
						}
					}
					
					
					
				}
				
				
			}	
			
		}	catch(Exception e) {
		
			// Any parse or format failure falls back to showing the raw date string, so the cell
			// is not left blank.
			e.printStackTrace();
			TextViewUtils.setText(text_view, str_date);
		}
		
		
	} 
	
	/**
	 * The progress drawable is replaced only when a colour code is present; otherwise the bar
	 * keeps its current drawable. A negative count hides the bar with GONE, which also frees its
	 * space, unlike the label's INVISIBLE. ProgressBar clamps the progress to its maximum, so with
	 * a maximum of 100 a count of 150 shows a full bar.
	 */
	private void showProgress(ProgressBar progress_bar,Summary item) { 
		
		if(item!=null)
		{
			if(item.getDoorOpenCountColorCode()!=null) {
				progress_bar.setProgressDrawable(createDrawable(item.getDoorOpenCountColorCode()));
				
			}
			
			if(item.getDoorOpenCount()!=null)
			{
				
				if(item.getDoorOpenCount() >= 0) {
					progress_bar.setVisibility(View.VISIBLE);
					progress_bar.setProgress(item.getDoorOpenCount());
					
				}else {
					
					progress_bar.setVisibility(View.GONE);
				}
			}
			
		}
		
	}
	
	/**
	 * Returns three layers tagged with the background, secondaryProgress and progress ids, which
	 * ProgressBar uses to find the layer it clips by the current progress. Only the progress layer
	 * is painted in the given colour; the other two are transparent. Color.parseColor throws
	 * IllegalArgumentException for a code it cannot parse, for example "#12345", and this method
	 * does not catch it.
	 */
	public static Drawable createDrawable(String ColorCode)
	{
		RectShape rect = new RectShape();
		
		ShapeDrawable bacgroundShape = new ShapeDrawable(rect);
		bacgroundShape.getPaint().setColor(Color.TRANSPARENT);
		
		ShapeDrawable progressColorShape = new ShapeDrawable(rect);
		
		progressColorShape.getPaint().setColor(Color.parseColor(ColorCode));
		
		ShapeDrawable secondaryProgress = new ShapeDrawable(rect);
		secondaryProgress.getPaint().setColor(Color.TRANSPARENT);
		
		// Clipping happens vertically, so the coloured fill grows or shrinks in height as the
		// bar's level changes.
		ClipDrawable foreground = new ClipDrawable(progressColorShape,80,ClipDrawable.VERTICAL);  
		
		ClipDrawable secondaryProgressDrawable = new ClipDrawable(secondaryProgress,80,ClipDrawable.VERTICAL);  
		
		Drawable[] drawLayer=new Drawable[3];
		
		drawLayer[0]=bacgroundShape;
		drawLayer[1]=secondaryProgressDrawable;
		drawLayer[2]=foreground;
		
		LayerDrawable progressBarLayer=new LayerDrawable(drawLayer);
		
		progressBarLayer.setId(0, android.R.id.background);
		progressBarLayer.setId(1, android.R.id.secondaryProgress);
		progressBarLayer.setId(2, android.R.id.progress);
		
		return progressBarLayer;
		
		
	}
	
	/**
	 * A status of 0 shows the dark red dot and 1 shows the dark green dot. Null or any other
	 * value, such as 2, hides the dot but keeps its space.
	 */
	private void showViewColor(ImageView img_view,Integer status)
	{
		if(img_view!=null)
		{
			if(status==null)
			{
				img_view.setVisibility(View.INVISIBLE);
				
			}	else {
				
				if(status==0) {
					
					img_view.setVisibility(View.VISIBLE);
					img_view.setImageResource(R.drawable.rounded_bg_darkred_stroke_white);
					
				}	else if(status==1) {
					
					img_view.setVisibility(View.VISIBLE);
					img_view.setImageResource(R.drawable.rounded_bg_darkgreen_stroke_white);
					
				}	else {
					
					img_view.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	
	/**
	 * Inner rather than static because its constructor reads the outer MaxDoorOpenCount. One
	 * holder is created per inflated row.
	 */
	private class CoolerStatusViewHolder {
		
		
		TextView txt_time=null;
		TextView txt_doorcount=null;
		ProgressBar progress_bar_doorcount=null;
		ImageView img_tempstatus=null;
		ImageView img_lightstatus=null;
		ImageView img_planogramstatus=null;
		ImageView img_stockstatus=null;
		ImageView img_puritystatus=null;
		
		
		public CoolerStatusViewHolder(View v)
		{
			
			txt_time=(TextView)v.findViewById(R.id.txt_time);
			txt_doorcount=(TextView)v.findViewById(R.id.txt_doorcount);
			progress_bar_doorcount=(ProgressBar)v.findViewById(R.id.progress_bar_doorcount);
			// The maximum is set only when the holder is built. A recycled row therefore keeps the
			// maximum of the instance that inflated it.
			progress_bar_doorcount.setMax(MaxDoorOpenCount);
			img_tempstatus=(ImageView)v.findViewById(R.id.img_tempstatus);
			img_lightstatus=(ImageView)v.findViewById(R.id.img_lightstatus);
			img_planogramstatus=(ImageView)v.findViewById(R.id.img_planogramstatus);
			img_stockstatus=(ImageView)v.findViewById(R.id.img_stockstatus);
			img_puritystatus=(ImageView)v.findViewById(R.id.img_puritystatus);
		}
	}
	
	
}
