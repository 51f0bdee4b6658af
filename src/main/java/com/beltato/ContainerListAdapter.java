/*
 * Feeds a list that flattens one ContainerList into six kinds of rows: a location-info header, its
 * awards, an "Also In" title, the other locations, a container title, then the other containers.
 * getItemViewType maps a position to its kind by comparing it with the award and other-location
 * counts. getItem, getView and clickItem each subtract the same offsets to index into the matching
 * list. Every row is inflated fresh, and only the two list kinds accept taps, opening a property
 * screen or another container screen. Observers are stored but never notified, so the container is
 * treated as fixed.
 */
package com.beltato;

import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltato.api.ContainerList;

import java.util.ArrayList;

public class ContainerListAdapter implements ListAdapter {
	ArrayList<DataSetObserver> observers = new ArrayList<DataSetObserver>();
	Context context;
	ContainerList container;
	
	ContainerListAdapter(Context context, ContainerList container) {
		this.context = context;
		this.container = container;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}

	@Override
	public int getCount() {
		// With 2 awards, 3 other locations and 4 other containers, the list has 2+3+4+3 = 12 rows.
		int nAwards = container.getLocationInfo().getAwards().size();
		int nOtherLocations = container.getLocationList().size();
		int nOtherContainers = container.getOtherContainers().size();
		
		//One for location info, one for the container title, one for the other container title
		return nAwards+nOtherLocations+nOtherContainers+3;
	}

	@Override
	public Object getItem(int position) {
		// There are 6 types of views: location info, awards, other location title, other locations,
		// container title, other containers
		
		int nAwards = container.getLocationInfo().getAwards().size();
		int nOtherLocations = container.getLocationList().size();
		
		int type = getItemViewType(position);
		Object result = null;
		switch(type) {
		case 0:
			result = container.getLocationInfo();
			break;
		case 1:
			// Awards start right after the header, so position 1 maps to award 0.
			result = container.getLocationInfo().getAwards().get(position-1);
			break;
		case 2:
			result = container.getPageTitle();
			break;
		case 3:
			// Other locations follow the header, the awards and the Also In title: with 2 awards,
			// position 4 is location 0 (4-2-2).
			result = container.getLocationList().get(position-2-nAwards);
			break;
		case 4:
			result = container.getContainerTitle();
			break;
		case 5:
			// Other containers also follow both titles: with 2 awards and 3 locations, position 8
			// is container 0 (8-3-2-3).
			result = container.getOtherContainers().get(position-3-nAwards-nOtherLocations);
			break;
		}
		
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		
		// No convertView reuse: each call inflates a new layout for the row's kind.
		switch(getItemViewType(position)) {
		case 0:
			view = LayoutInflater.from(context).inflate(R.layout.listitem_locinfo, parent, false);

			// The header shows name, address and phone, and sets level 1 on the left compound
			// drawable of both buttons, which assumes each button has one.
			final ContainerList.ContainerLocation loc = (ContainerList.ContainerLocation)getItem(position);
			((TextView)view.findViewById(R.id.tvPropertyName)).setText(loc.getName());
			((TextView)view.findViewById(R.id.tvPropertyAddress)).setText(loc.getAddress());
			((Button)view.findViewById(R.id.btnPhone)).setText(loc.getPhoneNumber());
			((Button)view.findViewById(R.id.btnPhone)).getCompoundDrawables()[0].setLevel(1);
			((Button)view.findViewById(R.id.btnPhone)).setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View _v) {
					// Strips spaces, dashes, parentheses and dots before building the tel: URI,
					// e.g. "(555) 123-4567" becomes "5551234567".
					String phone = loc.getPhoneNumber().trim()
						.replace("-", "")
						.replace(" ", "")
						.replace("(", "")
						.replace(")", "")
						.replace(".", "");
				    // ACTION_DIAL opens the dialer with the number filled in but does not place
				    // the call.
				    Intent callIntent = new Intent(Intent.ACTION_DIAL);
				    callIntent.setData(Uri.parse("tel:"+phone));
				    context.startActivity(callIntent);
				}
			});
			((Button)view.findViewById(R.id.btnMap)).getCompoundDrawables()[0].setLevel(1);
			((Button)view.findViewById(R.id.btnMap)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View _v) {
					Intent intent = new Intent(context, MapActivity.class);
					// The map screen is told to show a location, identified by the header's lid.
					intent.putExtra("type", "location");
					intent.putExtra("typeId", loc.getLid());
					context.startActivity(intent);
				}
			});
			break;
		case 1:
			view = LayoutInflater.from(context).inflate(R.layout.listitem_award, parent, false);
			final ContainerList.ContainerLocation.Award award = (ContainerList.ContainerLocation.Award)getItem(position);
			((TextView)view.findViewById(R.id.tvSubcategory)).setText(award.getSubcategory());
			// Each award year from 2010 to 2014 reveals its own badge view; other years match no
			// case and are ignored, and unmatched badges keep the visibility the layout gives
			// them.
			for(ContainerList.ContainerLocation.Award.AwardYear year:award.getAwardYears()) {
				switch(year.getYear()) {
				case 2010: view.findViewById(R.id.award2010).setVisibility(View.VISIBLE); break;
				case 2011: view.findViewById(R.id.award2011).setVisibility(View.VISIBLE); break;
				case 2012: view.findViewById(R.id.award2012).setVisibility(View.VISIBLE); break;
				case 2013: view.findViewById(R.id.award2013).setVisibility(View.VISIBLE); break;
				case 2014: view.findViewById(R.id.award2014).setVisibility(View.VISIBLE); break;
				}
			}
			break;
		case 2:
			// The Also In title is built from the page title, which getItem also returns for this
			// row.
			view = LayoutInflater.from(context).inflate(R.layout.title, parent, false);
			((TextView)view.findViewById(R.id.tvTitle)).setText("Also In "+container.getPageTitle());
			break;
		case 3:
			view = LayoutInflater.from(context).inflate(R.layout.listitem_container_property, parent, false);
			final ContainerList.ContainerOtherLocation otherLoc = (ContainerList.ContainerOtherLocation)getItem(position);
			((TextView)view.findViewById(R.id.ListItem_tvMainText)).setText(otherLoc.getName());
			break;
		case 4:
			view = LayoutInflater.from(context).inflate(R.layout.title, parent, false);
			((TextView)view.findViewById(R.id.tvTitle)).setText(container.getContainerTitle());
			break;
		case 5:
			view = LayoutInflater.from(context).inflate(R.layout.listitem_container_property, parent, false);
			final ContainerList.OtherContainer otherContainer = (ContainerList.OtherContainer)getItem(position);
			((TextView)view.findViewById(R.id.ListItem_tvMainText)).setText(otherContainer.getName());
			break;
		}
		
		return view;
	}

	/**
	 * Checks run in order, with each boundary one past the previous block: with 2 awards and 3
	 * locations, 0 is the header, 1–2 are awards, 3 is the Also In title, 4–6 are locations, 7 is
	 * the container title and 8 onward are containers. Positions past getCount are not rejected
	 * and fall through to 5.
	 */
	@Override
	public int getItemViewType(int position) {
		// There are 6 types of views: location info, awards, other location title, other locations,
		// container title, other containers
		
		int nAwards = container.getLocationInfo().getAwards().size();
		int nOtherLocations = container.getLocationList().size();

		//location info
		if(position == 0)
			return 0;
		//award
		if(position < nAwards+1)
			return 1;
		//also in [location_type]
		if(position == nAwards+1)
			return 2;
		//other location
		if(position < nAwards+nOtherLocations+2)
			return 3;
		//other title
		if(position == nAwards+nOtherLocations+2)
			return 4;
		return 5;
	}

	@Override
	public int getViewTypeCount() {
		return 6;
	}

	@Override
	public boolean isEmpty() {
		// Always reports non-empty, since the header row exists even when every list is empty.
		return false;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only other-location and other-container rows accept taps; the header, titles and awards
		// are disabled.
		int t = getItemViewType(position);
		return t==3 || t==5;
	}
	
	/**
	 * Called from the hosting list's item click handler. It repeats getItem's offsets and ignores
	 * every kind except 3 and 5.
	 */
	public void clickItem(int position) {
		int nAwards = container.getLocationInfo().getAwards().size();
		int nOtherLocations = container.getLocationList().size();

		int type = getItemViewType(position);
		
		switch(type) {
		case 3:
			ContainerList.ContainerOtherLocation l = container.getLocationList().get(position-2-nAwards);
			Intent intent = new Intent(context, PropertyViewActivity.class);
			// A tapped location opens the property screen with its type id under "locationId".
			intent.putExtra("locationId", l.getTypeId());
			context.startActivity(intent);
			break;
		case 5:
			ContainerList.OtherContainer cont = container.getOtherContainers().get(position-3-nAwards-nOtherLocations);
			Intent intent2 = new Intent(context, ContainerViewActivity.class);
			// Uses the same "containerid" extra that ContainerViewActivity reads, so a tap reopens
			// that screen for the other container.
			intent2.putExtra("containerid", cont.getContainerId());
			context.startActivity(intent2);
			break;
		}
	}
}
