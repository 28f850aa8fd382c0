/*
 * Binds OutOfStockModel entries into recycled rows that show each product's name and thumbnail.
 * getView inflates the row once, keeps an OOSSkuListViewHolder under the R.id.llay_row_rootview
 * tag key, and sets the caller's background, the item as the root tag and this object as its click
 * listener. setOSSSkuUrl loads the thumbnail through Glide, or a no-image drawable when no URL is
 * available.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melretia.activity.R;
import com.melretia.modelretailer.oossku.OutOfStockModel;
import com.melretia.utility.TextViewUtils;

public class OOSSkuRowView implements View.OnClickListener
{
	private Context context=null;
	private Fragment fragment=null;
	
	public OOSSkuRowView(Context context,Fragment fragment)
	{
		this.context=context;
		this.fragment=fragment;
	}
	
	
	
	
	
	/**
	 * Rows are bound only when both the item and a holder found under the tag key are non-null.
	 */
	public synchronized View getView(LayoutInflater inflater, View convertView, ViewGroup parent, OutOfStockModel item,int background_resource)
	{ 
		OOSSkuListViewHolder holder = null;
		
		if(convertView==null) { 
			
			convertView = inflater.inflate(R.layout.row_retailer_oos_sku_in_cooler, parent, false);
			
			holder = new OOSSkuListViewHolder(convertView);
			
			convertView.setTag(R.id.llay_row_rootview, holder);
			
		}	else {
			
			holder=(OOSSkuListViewHolder) convertView.getTag(R.id.llay_row_rootview);
		}
		
		
		if(item!=null && holder!=null)
		{
			holder.llay_row_rootview.setBackgroundResource(background_resource);
			holder.llay_row_rootview.setTag(item);
			holder.llay_row_rootview.setOnClickListener(this);
			
			// Both values stay null when the item has no product. The name is then set from null
			// and the no-image drawable is loaded.
			String oos_sku_name=null;
			String oos_sku_image_url=null;
			if (item.getProduct() != null){
				oos_sku_name=item.getProduct().getName();
				oos_sku_image_url=item.getProduct().getThumbnail();
			}

			TextViewUtils.setText(holder.txt_oos_sku_name, oos_sku_name);
			
			setOSSSkuUrl(holder.img_oos_sku, oos_sku_image_url);
											
		}
		
		return convertView;
	}
	
	
	
	
	
	private class OOSSkuListViewHolder {
		
		LinearLayout llay_row_rootview=null;
		
		TextView txt_oos_sku_name=null;
		
		ImageView img_oos_sku=null;
		
		public OOSSkuListViewHolder(View v)
		{
			llay_row_rootview=(LinearLayout)v.findViewById(R.id.llay_row_rootview);
			txt_oos_sku_name=(TextView)v.findViewById(R.id.txt_oos_sku_name);
			img_oos_sku=(ImageView)v.findViewById(R.id.img_oos_sku);
			
		}
	}
	
	/**
	 * An empty or null URL loads the bundled no-image sample. Otherwise the URL is loaded with
	 * DiskCacheStrategy.ALL, which makes Glide keep both the original download and the resized
	 * result on disk, so reused rows reload from the cache. Exceptions thrown while starting the
	 * load are printed.
	 */
	private void setOSSSkuUrl(ImageView imageView_retailer,String imageUrl)
	{
		if(imageView_retailer!=null)
		{
			if(TextUtils.isEmpty(imageUrl))
			{
				try {
					
					Glide.with(context).load(R.drawable.ic_oos_sku_noimagesample).into(imageView_retailer);
					
				}	catch(Exception e) {
					
					e.printStackTrace();
				}
				
			} else {
					
				try {
					
					Glide.with(context).load(imageUrl)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(imageView_retailer);
					
				}catch(Exception e){ e.printStackTrace();
				}
			
			}
			
		}
	}
	

	/**
	 * Receives clicks on each row's root layout, whose tag holds the bound OutOfStockModel.
	 */
	@Override
	public void onClick(View view) 
	{
		
	}
}
