/*
 * Binds LeaderData entries into recycled leaderboard rows. getView inflates the row once, keeps a
 * holder under the R.id.llay_row_rootview tag key, then fills the rank number, a store image
 * loaded through Glide, the location name, a badge shown only for rank 1, and the points. The
 * caller passes each row's background, and the root layout carries the bound item as its tag with
 * this object as its click listener.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.modelretailer.leaderboard.LeaderData;
import com.melretia.utility.TextViewUtils;

public class LeaderboardRowView implements View.OnClickListener
{
	private Context context=null;
	private Fragment fragment=null;
	
	public LeaderboardRowView(Context context,Fragment fragment)
	{
		this.context=context;
		this.fragment=fragment;
	}
	/**
	 * background_resource is chosen by the caller for each call, which lets it vary the background
	 * from row to row. A null item leaves a recycled row showing its previous contents.
	 */
	public synchronized View getView(LayoutInflater inflater, View convertView, ViewGroup parent, LeaderData item,int background_resource)
	{ 
		LeaderboardListViewHolder holder = null;
		
		if(convertView==null) { 
			
			convertView = inflater.inflate(R.layout.row_leaderboard_item, parent, false);
			
			holder = new LeaderboardListViewHolder(convertView);
			
			convertView.setTag(R.id.llay_row_rootview, holder);
			
		}	else {
			
			holder=(LeaderboardListViewHolder) convertView.getTag(R.id.llay_row_rootview);
		}
		
		
		if(item!=null)
		{
			holder.llay_row_rootview.setBackgroundResource(background_resource);
			// Stores the bound item on the root layout so a click handler can read which entry was
			// tapped.
			holder.llay_row_rootview.setTag(item);
			holder.llay_row_rootview.setOnClickListener(this);
			
			TextViewUtils.setText(holder.txt_retailer_leaderboard_no, item.getLeaderId());
			
			setRetailerImageUrl(holder.img_retailer_leaderboard_soap, item.getImageUrl());
			
			
			TextViewUtils.setText(holder.txt_retailer_leaderboard_soap_name, item.getLocationName());
			
			
			// Both text fields are filled with the same getLocationName value.
			TextViewUtils.setText(holder.txt_retailer_leaderboard_soap_sub_name, item.getLocationName());
		
			
			setRetailerStatus(holder.img_retailer_leaderboard_status, item.getRank());
			
			// Null points show as "0" rather than an empty field.
			TextViewUtils.setText(holder.txt_retailer_leaderboard_points, item.getPoints()==null?"0":String.valueOf(item.getPoints()));
											
		}
		
		return convertView;
	} 
	
	private class LeaderboardListViewHolder {
		
		LinearLayout llay_row_rootview=null;
		TextView txt_retailer_leaderboard_no=null;
		
		ImageView img_retailer_leaderboard_soap=null;
		TextView txt_retailer_leaderboard_soap_name=null;
		
		TextView txt_retailer_leaderboard_soap_sub_name=null;
		ImageView img_retailer_leaderboard_status=null;
		
		TextView txt_retailer_leaderboard_points=null;
		
		public LeaderboardListViewHolder(View v)
		{
			llay_row_rootview=(LinearLayout)v.findViewById(R.id.llay_row_rootview);
			txt_retailer_leaderboard_no=(TextView)v.findViewById(R.id.txt_retailer_leaderboard_no);
			
			
			img_retailer_leaderboard_soap=(ImageView)v.findViewById(R.id.img_retailer_leaderboard_soap);
			txt_retailer_leaderboard_soap_name=(TextView)v.findViewById(R.id.txt_retailer_leaderboard_soap_name);
			
			txt_retailer_leaderboard_soap_sub_name=(TextView)v.findViewById(R.id.txt_retailer_leaderboard_soap_sub_name);
			
			img_retailer_leaderboard_status=(ImageView)v.findViewById(R.id.img_retailer_leaderboard_status);
			
			txt_retailer_leaderboard_points=(TextView)v.findViewById(R.id.txt_retailer_leaderboard_points);
		}
	}
	
	/**
	 * An empty or null URL loads the placeholder drawable directly. Otherwise the URL is loaded
	 * and the placeholder is shown while it loads. Exceptions thrown while starting either load
	 * are printed, and the image is left as it was.
	 */
	private void setRetailerImageUrl(ImageView imageView_retailer,String imageUrl)
	{
		if(imageView_retailer!=null)
		{
			if(TextUtils.isEmpty(imageUrl))
			{
				try {
					
					Glide.with(context).load(R.drawable.ic_store_placeholder).into(imageView_retailer);
					
				}	catch(Exception e) {
					
					e.printStackTrace();
				}
				
			}	else {
					
				try {
					
					Glide.with(context).load(imageUrl).placeholder(R.drawable.ic_store_placeholder).into(imageView_retailer);
					
				}	catch(Exception e) {
					
					e.printStackTrace();
				}
				
			}
			
		}
	}
	
	
	
	
	
	
	
	/**
	 * Only a rank of exactly 1 shows the badge. Null or any other rank hides it with INVISIBLE, so
	 * the row layout does not shift.
	 */
	private void setRetailerStatus(ImageView imageView_status,Integer rank)
	{
		if(imageView_status!=null)
		{
			if(rank!=null)
			{
				if(rank==1)
				{
					imageView_status.setVisibility(View.VISIBLE);
				}	else {
					
					imageView_status.setVisibility(View.INVISIBLE);
				}
				
			}	else {
				
				imageView_status.setVisibility(View.INVISIBLE);
			}
			
		}
	}
	
	
	
	
	/**
	 * Registered on each row's root layout, whose tag holds the bound LeaderData.
	 */
	@Override
	public void onClick(View view) 
	{
		
	}
	
	
	
	
	
	
	
}
