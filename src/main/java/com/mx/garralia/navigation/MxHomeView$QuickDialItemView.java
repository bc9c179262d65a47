package com.mx.garralia.navigation;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mx.garralia.tablet.R;

public class MxHomeView$QuickDialItemView extends LinearLayout
	{
		public int id;
		public int quickDialId;
		public int source;
		public boolean deletable;
		public String title;
		public String url;
		public LinearLayout itemLayout;
		public ImageView thumbnail;
		ImageView window;
		public TextView  titleView;
		final MxHomeView homeView;
		
		public MxHomeView$QuickDialItemView(MxHomeView view, Context context)
		{
			super( context );
			
			homeView = view;
					
			itemLayout =  (LinearLayout)LayoutInflater.from(context).inflate(R.layout.quickdial_item,null);
			
			thumbnail = (ImageView)itemLayout.findViewById( R.id.blank_page_thumbnail );
			window = (ImageView)itemLayout.findViewById( R.id.blank_page_window );
            titleView = (TextView)itemLayout.findViewById( R.id.blank_page_title );
			
			addView(itemLayout);		
		}		
	}
