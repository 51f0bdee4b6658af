/*
 * Builds a screen listing the user's favorite locations, grouped by category, from one API call
 * made once authentication is done. The success callback stores the share data returned with the
 * favorites. It then appends to llItems one header row per category, in sorted order, each
 * followed by one clickable row per location. Each location row carries its FavoriteLocation as
 * its view tag, which onClick reads back to open the property screen. Separate handlers open the
 * map in favorites mode or forward share taps.
 */
package com.beltato;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.beltato.api.APIResponse;
import com.beltato.api.MyFavorites;
import com.beltato.api.MyFavorites.FavoriteLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MyFavoritesActivity extends ShareActivity implements View.OnClickListener {

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		this.menuId = R.menu.action_bar_standard_map;
		
		setContentView(R.layout.activity_my_favorites);
		
		// Final so the anonymous callback can append rows to this container once the response
		// arrives.
		final LinearLayout llItems = (LinearLayout)this.findViewById(R.id.llItems);
		this.apiClient.getMyFavorites((new APIResponse<MyFavorites>() {
            @Override
            public void onSuccess(MyFavorites data) {
            	
            	// The share fields are set only here, so until the call succeeds they keep
            	// whatever values they held before.
            	MyFavoritesActivity.this.facebookShare = data.getFacebookShare();
            	MyFavoritesActivity.this.twitterShare = data.getTwitterShare();
            	
            	
            	LayoutInflater inflater = MyFavoritesActivity.this.getLayoutInflater();
            	LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            	HashMap<String, List<FavoriteLocation>> categories = data.getCategories();
            	// HashMap key order is unspecified, so the names are copied and sorted for a
            	// stable alphabetical order; keys Parks and Bars become headers BARS then PARKS.
            	List<String> categoryNames = new ArrayList<String>(categories.keySet());
            	Collections.sort(categoryNames);
            	for(String categoryName : categoryNames)
            	{
            		View groupItem = inflater.inflate(R.layout.listitem_categorygroup, null);
            		// Rows are inflated with a null parent, so layout params are set by hand: full
            		// container width, height wrapping the content.
            		groupItem.setLayoutParams(layoutParams);
					groupItem.setPadding(0, 36, 0, 36);
					TextView tvMainText = (TextView)groupItem.findViewById(R.id.ListItem_tvMainText);
					tvMainText.setText(categoryName.toUpperCase());
					llItems.addView(groupItem);
					
					List<FavoriteLocation> locations = categories.get(categoryName);
					for(FavoriteLocation location : locations)
					{
						View listItem = inflater.inflate(R.layout.listitem_property, null);
						listItem.setLayoutParams(layoutParams);
						listItem.setBackgroundResource(R.drawable.item_border);
						listItem.setPadding(0, 36, 0, 36);
						listItem.setClickable(true);
						listItem.setOnClickListener(MyFavoritesActivity.this);
						// The property row layout has pre-text, winner icon and bubble parts that
						// this screen does not fill, so they are hidden rather than left blank.
						listItem.findViewById(R.id.ListItem_tvPreText).setVisibility(View.GONE);
						listItem.findViewById(R.id.ListItem_ivWinnerIcon).setVisibility(View.GONE);
						listItem.findViewById(R.id.ListItem_tvBubbleText).setVisibility(View.GONE);
						TextView tvLocationText = (TextView)listItem.findViewById(R.id.ListItem_tvMainText);
						tvLocationText.setText(location.getLocationName());
						// The tag is the only link from a tapped row back to its data; onClick
						// depends on it.
						listItem.setTag(location);
						llItems.addView(listItem);
					}
            	}
            }
        }));
		
	}

	@Override
	public void onResume() {
            super.onResume();
    }
	
	public void mapClickHandler(View view) {
		Intent intent = new Intent(this, MapActivity.class);
		// An empty typeId is sent with type favorites, so the map always receives both extras.
		intent.putExtra("type", "favorites");
		intent.putExtra("typeId", "");
		this.startActivity(intent);
	}

	public void onClick(View view) {
		FavoriteLocation location = (FavoriteLocation) view.getTag();
		// A view without a FavoriteLocation tag is ignored instead of opening the property screen.
		if(location!=null){
			Intent intent = new Intent(this, PropertyViewActivity.class);
			intent.putExtra("propertyId", location.getPropertyId());
			intent.putExtra("locationId", location.getLocationId());
			this.startActivity(intent);
		}
		
	}
	
	/**
	 * Takes a View so it can serve as a layout click handler; it forwards to the inherited
	 * no-argument share method.
	 */
	public void facebookShare(View view) {
		facebookShare();
	}
	
	public void twitterShare(View view) {
		twitterShare();
	}
	
}
