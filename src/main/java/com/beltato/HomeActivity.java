/*
 * Builds the signed-in home screen: image tiles captioned from the server's category list, an
 * overlay that shows notices one at a time, an unread-article badge refreshed on each resume, and
 * a search box in the action bar. Tiles carry their Category as a view tag, and onClick checks
 * that tag before the view id, so tagged tiles open a subcategory list while untagged ones open
 * fixed screens. The notice on screen is the head of the notices list; closing it removes the
 * head, reports it read and shows the next.
 */
package com.beltato;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltato.api.APIResponse;
import com.beltato.api.Article;
import com.beltato.api.Category;

import java.util.List;

public class HomeActivity extends APIActivity implements View.OnClickListener {

	private TextView tvWinnersYear;
	private LinearLayout llNotice;
	private TextView tvNotice;
	/**
	 * Pending notices, head first; null until getNotices answers, then shortened one entry at a
	 * time by closeNotice.
	 */
	private List<Article> notices;
	/**
	 * Cut from the winners category label and passed to BestCategoriesActivity; stays null if no
	 * category is named winners.
	 */
	private String year;
	
	@Override
	protected void onCreateAuthenticated(boolean newSession) 
	{
		// don't show keyboard unless user explicitly pulls it up
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
		
		setContentView(R.layout.activity_home);
		
		ImageView ivWinners = (ImageView) findViewById(R.id.ivWinners);
		tvWinnersYear = (TextView) findViewById(R.id.tvWinnersYear);
		ivWinners.setOnClickListener(this);
		
		ImageView ivFoodDrink = (ImageView) findViewById(R.id.ivFoodDrink);
		TextView tvFoodDrink = (TextView) findViewById(R.id.tvFoodDrink);
		ivFoodDrink.setOnClickListener(this);
		
		ImageView ivEntertainment = (ImageView) findViewById(R.id.ivEntertainment);
		TextView tvEntertainment = (TextView) findViewById(R.id.tvEntertainment);
		ivEntertainment.setOnClickListener(this);
		
		ImageView ivShoppingServices = (ImageView) findViewById(R.id.ivShoppingServices);
		TextView tvShoppingServices = (TextView) findViewById(R.id.tvShoppingServices);
		ivShoppingServices.setOnClickListener(this);
		
		ImageView ivCasinosHotelsMalls = (ImageView) findViewById(R.id.ivCasinosHotelsMalls);
		TextView tvCasinosHotelsMalls = (TextView) findViewById(R.id.tvCasinosHotelsMalls);
		ivCasinosHotelsMalls.setOnClickListener(this);
		
		ImageView ivNewsEvents = (ImageView) findViewById(R.id.ivNewsEvents);
		ivNewsEvents.setOnClickListener(this);
		
		ImageView ivNewBusinesses = (ImageView) findViewById(R.id.ivNewBusinesses);
		ivNewBusinesses.setOnClickListener(this);
		
		// A null list calls doLogin and returns early, so no captions, tags or notice views are
		// set up.
		List<Category> categories = apiClient.getCategories();
		
		if (null==categories) {
			doLogin();
			return;
		}
		// Matching is by name, and only three tiles get a tag, so the winners and
		// casinos-hotels-malls tiles fall through to the id branches in onClick.
		for (Category c : categories) {
			if("winners".equals(c.getName())) {
				tvWinnersYear.setText(c.getLabel());
				// Takes the four characters before the last one: a label such as "Best of (2014)"
				// (length 14) gives substring(9, 13) = "2014". A label shorter than five
				// characters makes substring throw.
				year = c.getLabel().substring(c.getLabel().length() -5, c.getLabel().length() -1);
			} else if("eat_drink".equals(c.getName())) {
				ivFoodDrink.setTag(c);
				tvFoodDrink.setText(c.getLabel());
			} else if("arts_entertainment".equals(c.getName())) {
				ivEntertainment.setTag(c);
				tvEntertainment.setText(c.getLabel());
			} else if("shopping_services".equals(c.getName())) {
				ivShoppingServices.setTag(c);
				tvShoppingServices.setText(c.getLabel());
			} else if("casinos_hotels_malls".equals(c.getName())) {
				tvCasinosHotelsMalls.setText(c.getLabel());
			}
		}
		
		// Assigned before the request so the callback's displayNextNotice can use them.
		tvNotice = (TextView) findViewById(R.id.tvNotice);
		llNotice = (LinearLayout) findViewById(R.id.llNotice);
		apiClient.getNotices(new APIResponse<List<Article>>() {

			@Override
			public void onSuccess(List<Article> notices) {
				HomeActivity.this.notices = notices;
				displayNextNotice();
			}
			
		});
	}
	
	/**
	 * Shows element 0, the one closeNotice removes; a null or empty list hides the overlay and
	 * clears its text.
	 */
	private void displayNextNotice() {
		if(notices != null && notices.size() > 0) {
			//Display piece of notice
			llNotice.setVisibility(View.VISIBLE);
			tvNotice.setText(Html.fromHtml(notices.get(0).getContent()));	
		} else { //None left then hide notice overlay
			llNotice.setVisibility(View.GONE);
			tvNotice.setText(null);
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		
		//clear the current category
		apiClient.setCurrentCategoryId(null);
		
		// Runs on every resume, not only on creation; a count above zero fills the badge, and zero
		// or less hides its container.
		apiClient.getUnreadArticles(new APIResponse<Integer>() {

			@Override
			public void onSuccess(Integer newArticles) {
				if(newArticles.intValue() > 0) {
					((TextView) findViewById(R.id.tvNewArticles)).setText(String.valueOf(newArticles));
					findViewById(R.id.container_new_articles).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.container_new_articles).setVisibility(View.GONE);
				}
			}
			
		});
	}
		
	/**
	 * Has the public void(View) shape a layout's android:onClick attribute needs.
	 */
	public void qrButtonPressed(View target) {
		Intent intent = new Intent(HomeActivity.this, QRScannerActivity.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.home_action_bar, menu);
		
		final MenuItem searchItem = menu.findItem(R.id.action_search);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);		
		
		searchView.setBackgroundColor(Color.WHITE);
		// Only a submitted query acts, opening the list screen with a search-mode property
		// provider and the map enabled; returning false on text change leaves typing to the
		// SearchView.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String queryText) {

				Intent intent = new Intent(HomeActivity.this, BasicListActivity.class);
				intent.putExtra("listProvider", new PropertyListProvider(HomeActivity.this, "search", queryText));
				intent.putExtra("enableMap", true);
				startActivity(intent);				
				
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(String arg0) {	return false; }
		});
		
		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {		
			@Override
			public boolean onMenuItemActionExpand(MenuItem arg0) {
				return true;
			}
			
			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				return true;
			}
		});
		
	    return true;
	}

	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		
		// The tag wins over the id, so any tile holding a Category opens its subcategory list
		// whatever its id.
		Category c = (Category)v.getTag();
		
		if(c != null) {
			Intent intent = new Intent(this, BasicListActivity.class);
			intent.putExtra("listProvider", new SubcategoryListProvider(R.layout.listitem_property, c.getTypeIdString(), c.getLabel()));
			startActivity(intent);
		}
		else if (id==R.id.ivWinners) {
			// Passes year, which is null if no winners category was seen.
			Intent intent = new Intent(HomeActivity.this, BestCategoriesActivity.class);
			intent.putExtra("year", year);
			startActivity(intent);
		} 
		else if(id==R.id.ivCasinosHotelsMalls) {
			Intent intent = new Intent(HomeActivity.this, SectionsListActivity.class);
			intent.putExtra("listProvider", new SectionsListProvider());
			startActivity(intent);
		}
		else if (id==R.id.ivNewsEvents) {
			Intent intent = new Intent(HomeActivity.this, BasicListActivity.class);
			intent.putExtra("listProvider", new NewsListProvider());
			startActivity(intent);
		}
		else if (id==R.id.ivNewBusinesses) {
			Intent intent = new Intent(HomeActivity.this, BasicListActivity.class);
			intent.putExtra("listProvider", new NewLocationsListProvider());
			startActivity(intent);
		}
	}

	/**
	 * Removes the head locally before telling the server; the reply is ignored, so the next notice
	 * shows at once and a failed report does not restore the old one.
	 */
	public void closeNotice(View v) {
		//Remove currently shown article
		if(notices != null && notices.size() > 0) {
			Article a = notices.remove(0);
			apiClient.markNoticeRead(a.getArticleId(), new APIResponse<Integer>() {

				@Override
				public void onSuccess(Integer newReadCount) {
				}
				
			});
			displayNextNotice();
		}
	}
	
}
