package com.beltato;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.beltato.api.ContainerList;

/**
 * Lists a container from the "containerid" extra, with optional "locationid".
 */
public class ContainerViewActivity extends APIActivity {

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		setContentView(R.layout.activity_basic_list);

		//containerid in the intent is the *relevant* container
		//locationid is an optional parameter that indicates the relevant location in the container
		String containerId = getIntent().getStringExtra("containerid");
		String locationId = getIntent().getStringExtra("locationid");
		apiClient.getContainerProperties(containerId, locationId, new ProgressAPIResponse<ContainerList>(this) {
			@Override
			public void onSuccess(final ContainerList container) {
				//fill out list with information returned
				final ListView listView = (ListView)findViewById(R.id.lvBasicListItems);
				// The adapter exists only after the response, so the list is empty until then.
				listView.setAdapter(new ContainerListAdapter(ContainerViewActivity.this, container));
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter holds the row offsets, so it decides what a position means.
						ContainerListAdapter adapter = (ContainerListAdapter)listView.getAdapter();
						adapter.clickItem(position);
					}
				});
			}
		});
		
	}
}
