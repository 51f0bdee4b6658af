package com.beltato;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.Property;
import com.beltato.api.PropertyListResult;
import com.beltato.api.RankingResult;
import com.beltato.util.RankSorter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user reorder their own rankings for one subcategory and submit that order.
 */
public class SortRankingsActivity extends APIActivity {
	private String subcategoryId;
	private String subcategoryName;
	
	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		Intent intent = getIntent();
		// Both extras come from the launching intent. The id is used for loading, adding and
		// submitting; the name is used only for the title and the add list.
		subcategoryId = intent.getStringExtra("subcategoryId");
		subcategoryName = intent.getStringExtra("subcategoryName");
		
		// Set the content view
		setContentView(R.layout.activity_sort_rankings);
		// Bring up the category name
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(subcategoryName);
		
		// Attach the rank sorter to the list rankings
        final RankSorter llRankings = (RankSorter)findViewById(R.id.llRankings);
        llRankings.setListItemLayoutId(R.layout.voting_rank_sorter);
        llRankings.setHandleId(R.id.draghandle);
		loadRankings();
	}
	
	/**
	 * Loads the user's rankings for the subcategory into the sorter.
	 */
	private void loadRankings() {
		final RankSorter llRankings = (RankSorter)findViewById(R.id.llRankings);
        // Load rankings for the category
		apiClient.getMyRankingsProperties(subcategoryId, new AuthAPIResponse<PropertyListResult>() {
			@Override
			public void onSuccess(PropertyListResult rankings) {
				// Replaces the sorter's contents with the rankings returned for this subcategory.
				llRankings.setRankings(rankings.getProperties());
			}
		});
	}
	
	/**
	 * Opens the add/remove list, scoped to the same subcategory.
	 */
	public void addRemoveClick(View view) {
		// Create intent for opening the basic list activity
        Intent intent = new Intent(this, BasicListActivity.class);
        AddRankingPropertyListProvider dataProvider = new AddRankingPropertyListProvider(subcategoryId, subcategoryName);
        intent.putExtra("listProvider", dataProvider);
        startActivityForResult(intent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add/remove list changes the rankings on the server, so show what it now holds.
		if (requestCode == 2)
			loadRankings();
	}
	
	/**
	 * Generic listener for a submit vote button.
	 * @param view the clicked view
	 */
	public void submitVoteClick(View view) {
		final RankSorter llRankings = (RankSorter)findViewById(R.id.llRankings);
		if (llRankings != null) {
			List<Property> lstRankings = llRankings.getRankings();
			// The submitted ids keep the order currently shown in the sorter, so the on-screen
			// position decides each property's rank.
			ArrayList<String> rankings = new ArrayList<>(lstRankings.size());
			for (Property prop: lstRankings) {
				rankings.add(prop.getPropertyId());
			}

			apiClient.rankAllProperties(rankings, null, subcategoryId, new AuthAPIResponse<RankingResult>() {
                @Override
                public void onSuccess(RankingResult result) {
                    // The screen closes only after the server accepts the ranking.
                    SortRankingsActivity.this.finish();
                }
            });
		}
		else {
			// Shown only when the sorter view is missing from the layout.
			Toast.makeText(this, "Rankings not found.", Toast.LENGTH_SHORT).show();
		}
	}
}
