/*
 * Shows a list whose contents and click behaviour come from a BasicListProvider passed in the
 * launching intent, with a map menu and a sort spinner turned on by boolean extras. With sorting
 * on, choosing a spinner entry reloads the provider in that order, and the first selection comes
 * from the system settings' default sort. Lists of type "nearby" register for location updates,
 * reload on each fix and ask for a fresh location on resume. Item taps and the map button go
 * straight to the provider.
 */
package com.beltato;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.beltato.api.APIClient;
import com.beltato.api.BasicListItem;

/*
 * Generic list activity that can provide clickable lists
 * of basic data items, such as subcategories or property
 * categories.
 */
public class BasicListActivity extends ShareActivity implements AdapterView.OnItemClickListener, APIClient.OnLocationChangedListener {

	private BasicListProvider listProvider;
	private boolean enableMap;
	private boolean enableSort;

	private ListView lvBasicListItems;
	private Spinner sortSpinner;
	WebView adView = null;

	@Override
	protected void onCreateAuthenticated(boolean loginSuccess) {
		Bundle extras = getIntent().getExtras();
		// The provider is used without a null check below. A missing enableMap or enableSort extra
		// counts as false.
		listProvider = (BasicListProvider)extras.get("listProvider");
		Boolean m = (Boolean)extras.get("enableMap");
		enableMap = (m != null && m.booleanValue());
		if(enableMap){
			menuId = R.menu.action_bar_standard_map;
		}
		m = (Boolean)extras.get("enableSort");
		enableSort = (m != null && m.booleanValue());

		setContentView(R.layout.activity_basic_list);

		lvBasicListItems = (ListView)findViewById(R.id.lvBasicListItems);

		if(enableSort){
			sortSpinner = (Spinner) findViewById(R.id.spinSortBy);
			sortSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.spinneritem_sort, R.id.sortText,
					getResources().getStringArray(R.array.sort_property_list)));
			sortSpinner.setVisibility(View.VISIBLE);
			sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
				public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {
					// Positions: 0 alpha, 1 grouped by neighbourhood, 2 trending, 3 best-of.
					// Position 1 casts to PropertyListProvider, so sorting may only be enabled for
					// that provider.
					switch (pos){
						case 0:
							listProvider.load(lvBasicListItems, "alpha");
							break;
						case 1:
							((PropertyListProvider)listProvider).loadNeighborhoods(lvBasicListItems);
							break;
						case 2:
							listProvider.load(lvBasicListItems, "trending");
							break;
						case 3:
							listProvider.load(lvBasicListItems, "bestof");
						default:
							break;
					}
				}
				public void onNothingSelected(AdapterView<?> arg0) {}
			});

			// Maps the server's default sort to a spinner position and falls back to trending (2)
			// when the settings or the value are missing or unrecognised. With sorting on, the
			// list is loaded through the selection listener, not directly.
			String sortBy = null;
			if(apiClient.getSystemSettings() != null) sortBy = apiClient.getSystemSettings().getDefaultSortOrder();
			if(sortBy == null) sortBy = "trending";
			int sortPos = 2;
			if(sortBy.equalsIgnoreCase("alpha")) sortPos = 0;
			else if(sortBy.equalsIgnoreCase("trending")) sortPos = 2;
			else if(sortBy.equalsIgnoreCase("bestof")) sortPos = 3;

			sortSpinner.setSelection(sortPos);
		} else {
			listProvider.load(lvBasicListItems);
		}

		lvBasicListItems.setOnItemClickListener(this);
		// A nearby list follows the device: it reloads when a location fix arrives.
		if("nearby".equals(listProvider.getType()))
			apiClient.addOnLocationChangedListener(this);
	}

	public void onLocationChanged(double lat, double lng){
		reload();
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		apiClient.removeOnLocationUpdateListener(this);
	}

	/**
	 * Only nearby property lists react. A location centre of "none" closes the screen,
	 * "pending-custom" goes up to the parent, and any other value reloads the list.
	 */
	public void reload(){
		if(listProvider instanceof PropertyListProvider){
			if("nearby".equals(((PropertyListProvider)listProvider).getType())){
				if("none".equals(apiClient.getLocationCenter()))
					finish();
				else if("pending-custom".equals(apiClient.getLocationCenter()))
					NavUtils.navigateUpFromSameTask(this);
				else
					listProvider.load(lvBasicListItems);
			}
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		if(adView != null){
			adView.setVisibility(View.GONE);
			adView.reload();
		}
		if(listProvider != null && "nearby".equals(listProvider.getType()))
			apiClient.requestUpdatedLocation();
		if(listProvider instanceof SubcategoryListProvider)
			apiClient.setCurrentSubcategoryId(null);
		// news is reloaded on every visit
		else if(listProvider.getClass() == NewsListProvider.class)
			listProvider.load(lvBasicListItems);
	}

	/**
	 * The cast requires the list's adapter to be an ArrayAdapter of BasicListItem; a null item at
	 * the position is ignored.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
		@SuppressWarnings("unchecked")
		ArrayAdapter<BasicListItem> adapter = (ArrayAdapter<BasicListItem>)parent.getAdapter();
		BasicListItem listItem = adapter.getItem(position);
		if(listItem != null)
			listProvider.handleClick(listItem);
	}

	public void mapClickHandler(View v){
		listProvider.handleMapClick();
	}
}
