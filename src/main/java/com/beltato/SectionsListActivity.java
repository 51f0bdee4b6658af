/*
 * Fills four ListViews through a SectionsListProvider passed in as a Serializable intent extra.
 * One load call fills all four lists. A single shared click listener hands the tapped item back to
 * the same provider.
 */
package com.beltato;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltato.api.BasicListItem;

/**
 * The casinos, hotels and malls screen: four lists filled by one SectionsListProvider.
 */
public class SectionsListActivity extends APIActivity implements AdapterView.OnItemClickListener {

	private SectionsListProvider listProvider;

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		// Cast directly, so the starting intent has to carry a SectionsListProvider under this
		// key.
		listProvider = (SectionsListProvider) getIntent().getSerializableExtra("listProvider");
		setContentView(R.layout.activity_sections_list);

		ListView hotels = (ListView) findViewById(R.id.lvHotelListItems);
		ListView casinos = (ListView) findViewById(R.id.lvCasinoListItems);
		ListView malls = (ListView) findViewById(R.id.lvMallListItems);
		ListView categories = (ListView) findViewById(R.id.lvCategoryListItems);
		hotels.setOnItemClickListener(this);
		casinos.setOnItemClickListener(this);
		malls.setOnItemClickListener(this);
		categories.setOnItemClickListener(this);

		// The sections request has no sort order.
		listProvider.load(hotels, casinos, malls, categories, null);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves all four lists, so the item is read from whichever adapter was
		// tapped; a null item is ignored.
		BasicListItem listItem = (BasicListItem) parent.getAdapter().getItem(position);
		if (listItem != null)
			listProvider.handleClick(listItem);
	}
}
