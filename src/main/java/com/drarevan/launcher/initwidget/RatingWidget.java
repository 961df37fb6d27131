/*
 * Shows an animated rating badge. Tapping it opens the launcher's store page and asks the owning
 * home widget to remove the badge.
 */
package com.drarevan.launcher.initwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drarevan.launcher.HomeWidget;
import com.drarevan.launcher.R;

public class RatingWidget extends LinearLayout {

	private ImageView ratingView;

	private HomeWidget ratingWidgetOwner;

	public RatingWidget(final Context context) {

		super(context);
		
		ratingView = new ImageView(context);
		ratingView.setBackgroundResource(R.drawable.rating);
		// Padding is left, top, right, bottom in pixels, which leaves extra room above the badge.
		this.setPadding(10,30,10,10);
		addView(ratingView);
		
		
		// The cast needs the rating drawable to be a frame animation; any other drawable type
		// throws here.
		AnimationDrawable frameAnimation = (AnimationDrawable)  ratingView.getBackground();
		
		frameAnimation.start();
		

		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// open the launcher's store page, then remove this widget
				Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.drarevan.launcher&feature=search_result");
				
				
				Intent localIntent =  new Intent("android.intent.action.VIEW", uri);
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// If the page cannot open, for example because no app handles it, the error is
				// printed and removal still goes ahead.
				try {
					context.startActivity(localIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}				
				// setHomeWidget must be called before any tap, or the owner is null here.
				ratingWidgetOwner.requestRemove(true);
			}
		});
	}
	
	public void setHomeWidget(HomeWidget widget){
		ratingWidgetOwner = widget;
	}
	
	

}
