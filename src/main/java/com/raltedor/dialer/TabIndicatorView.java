/*
 * Tab indicator view for Main's tab host: it inflates tab_indicator_layout into itself and sets
 * the icon to the given drawable.
 */
package com.raltedor.dialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

final class TabIndicatorView extends LinearLayout {
	final Main mainActivity;
	
	public TabIndicatorView(Main ma, Context context, int tabIconId) {
		super(context);
		mainActivity = ma;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this view as the root attaches the layout and returns this view, so the
		// icon lookup below searches inside it.
		View tabIndicatorView = inflater.inflate(R.layout.tab_indicator_layout, this);
		
		ImageView tabIcon = tabIndicatorView.findViewById(R.id.tab_icon);
		tabIcon.setImageResource(tabIconId);
	}
}
