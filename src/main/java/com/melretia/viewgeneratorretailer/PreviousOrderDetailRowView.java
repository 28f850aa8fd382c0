/*
 * Binds the Products of a past order into recycled rows and reports row taps through
 * OnPreviousOrderDetailViewClicked. getView inflates the row once, stores the holder as the view's
 * tag and under the R.id.productRowLayout key, and reads it back by that key on reuse. Each row's
 * layout carries its Product as its tag and this object as its listener, so onClick can recover
 * the product and pass it to the callback given at construction.
 */
package com.melretia.viewgeneratorretailer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melretia.activity.R;
import com.melretia.modelretailer.order.Product;

public class PreviousOrderDetailRowView implements View.OnClickListener {

	private static final String TAG = "PreviousOrderDetailRowV";
	private Context context;
	private OnPreviousOrderDetailViewClicked onPreviousOrderDetailViewClicked;
	
	public PreviousOrderDetailRowView(Context context, OnPreviousOrderDetailViewClicked onPreviousOrderDetailViewClicked){
		this.context = context;
		this.onPreviousOrderDetailViewClicked = onPreviousOrderDetailViewClicked;
	}
	
	
	/**
	 * The product must be non-null, because its fields are read without a check.
	 */
	public synchronized View getView(LayoutInflater inflater, View convertView, ViewGroup parent, Product product) { 
		 
		PreviousOrderDetailViewHolder previousOrderDetailViewHolder = null;
		
		if(convertView==null) { 
			
			convertView = inflater.inflate(R.layout.row_retailers_previous_order_detail_item, parent, false);
			previousOrderDetailViewHolder = new PreviousOrderDetailViewHolder(convertView);
			
			convertView.setTag(previousOrderDetailViewHolder);
			// Reuse reads the holder through this keyed tag, not the plain tag set just above.
			convertView.setTag(R.id.productRowLayout, previousOrderDetailViewHolder);
			
		}else{
			
			previousOrderDetailViewHolder = (PreviousOrderDetailViewHolder) convertView.getTag(R.id.productRowLayout);
		}

		previousOrderDetailViewHolder.productRowLayout.setTag(product);
		previousOrderDetailViewHolder.productRowLayout.setOnClickListener(this);
		
		previousOrderDetailViewHolder.txtProductName.setText(product.getProductName());
		// Builds the unit-price line from the category, the quantity, the rupee_symbol string and
		// the unit price. For example, with quantity 3 and price 40 it reads "<category> 3 x
		// <symbol>40".
		previousOrderDetailViewHolder.txtProductCategory.setText(product.getProductCategory() + " " +product.getQuantity()+ " x " + context.getResources().getString(R.string.rupee_symbol)+product.getPrice());
		previousOrderDetailViewHolder.quantity.setText(""+product.getQuantity());
		// The line total is quantity times price, formatted as Java prints that product's type; 3
		// and 40 give the symbol followed by 120.
		previousOrderDetailViewHolder.txtProductPrice.setText(context.getResources().getString(R.string.rupee_symbol)+product.getQuantity()*product.getPrice());
		setProductThumbnailUrl(previousOrderDetailViewHolder.imgPreviousOrderDetailImageView, product.getThumbnailUrl());
		
		return convertView;
	}
	
	
	class PreviousOrderDetailViewHolder {
		
		ImageView imgPreviousOrderDetailImageView;
		TextView txtProductName;
		TextView txtProductCategory;
		TextView txtProductPrice;
		TextView quantity;
		LinearLayout productRowLayout;
		ImageView btnRemove;
		
		public PreviousOrderDetailViewHolder(View view) {
		
			imgPreviousOrderDetailImageView = (ImageView) view.findViewById(R.id.imgPreviousOrderDetailImageView);
			txtProductName = (TextView) view.findViewById(R.id.txtProductName);
			txtProductCategory = (TextView) view.findViewById(R.id.txtProductCategory);
			txtProductPrice = (TextView) view.findViewById(R.id.txtProductPrice);
			quantity = (TextView) view.findViewById(R.id.quantity);
			productRowLayout = (LinearLayout) view.findViewById(R.id.productRowLayout);
			btnRemove = (ImageView) view.findViewById(R.id.btnRemove);
		}
	}
	
	
	/**
	 * A non-empty URL is loaded with the default product icon as the fallback on failure. An empty
	 * or null URL loads that icon directly. Exceptions thrown while starting either load are
	 * printed.
	 */
	private void setProductThumbnailUrl(ImageView imageView_product,String imageUrl)
	{
		
		if(!TextUtils.isEmpty(imageUrl))
		{
			try {
					
					Glide.with(context).load(imageUrl).error(R.drawable.ic_retailers_product_default_icon).into(imageView_product);
				
			} catch(Exception e) {
				
				e.printStackTrace();
			}
			
		} else {
				
				try {
					
					Glide.with(context).load(R.drawable.ic_retailers_product_default_icon).into(imageView_product);
				}	catch(Exception ex) {
					
					ex.printStackTrace();
				}
						
			}
			
	}
	
	
	
	/**
	 * Acts only on a view that has a tag and whose id is productRowLayout. It casts the tag to
	 * Product and forwards it if both the product and the listener are non-null, so passing a null
	 * listener to the constructor just drops the click.
	 */
	@Override
	public void onClick(View view) {
		
		if(view.getTag()!=null) { 

			if(view.getId()==R.id.productRowLayout){ 
				
				Product product =(Product)view.getTag();
				if(product!=null)
				{
					if(onPreviousOrderDetailViewClicked!=null)
					{
						onPreviousOrderDetailViewClicked.onPreviousOrderDetailClicked(product);
					}
				}
			}
		}
		
	}
	
	
	
	
	/**
	 * Implemented by the caller to receive the Product of a tapped row.
	 */
	public interface OnPreviousOrderDetailViewClicked{
		
		public void onPreviousOrderDetailClicked(Product product);
	}
}
