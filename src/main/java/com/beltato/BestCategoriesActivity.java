/*
 * Shows the best-of category grid for one year and opens a list screen for whichever button is
 * tapped. Setup reads the year, fills the header and makes this activity the click listener of
 * five image buttons. onClick then builds a list provider and hands it to BasicListActivity
 * through the "listProvider" extra.
 */
package com.beltato;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltato.api.Category;

/**
 * Displays grid of best-of categories.
 */
public class BestCategoriesActivity extends APIActivity implements View.OnClickListener {
	
	/**
	 * Year shown in the header and passed to each winners provider. It is set once during setup.
	 */
	private String year;
	
	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		// Inhibit keyboard popup
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		year = getIntent().getStringExtra("year");
		// With no "year" extra the screen falls back to 2014, so the header reads the
		// best-categories string followed by " 2014".
		if (year == null) year = "2014";

		// The layout must be set before the findViewById calls below, which would otherwise return
		// null.
		setContentView(R.layout.activity_best_categories);
		
		TextView tvHeader = (TextView)findViewById(R.id.tvHeader);
		tvHeader.setText(getString(R.string.best_categories_header)+" "+year);
		
		// Set up the category buttons.
		ImageView ivArtsAndEnt = (ImageView)findViewById(R.id.ivArtsAndEnt);
		ivArtsAndEnt.setOnClickListener(this);
		ImageView ivCasinos = (ImageView)findViewById(R.id.ivCasinos);
		ivCasinos.setOnClickListener(this);
		ImageView ivFoodDrink = (ImageView)findViewById(R.id.ivFoodDrink);
		ivFoodDrink.setOnClickListener(this);
		ImageView ivHotels = (ImageView)findViewById(R.id.ivHotels);
		ivHotels.setOnClickListener(this);
		ImageView ivShopping = (ImageView)findViewById(R.id.ivShopping);
		ivShopping.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		
		// A view tagged with a Category opens that category's subcategory list and returns early.
		// Views without a tag fall through to the id switch.
		Category category = (Category)view.getTag();
		// Launch the category list view.
		if (category != null) {
			Intent intent = new Intent(this, BasicListActivity.class);
        	intent.putExtra("listProvider", new SubcategoryListProvider(R.layout.listitem_new_property, category.getTypeIdString(), category.getLabel()));
        	startActivity(intent);
        	return;
		}
		
		// Handle the grid buttons
		Intent intent = new Intent(this, BasicListActivity.class);
		switch(viewId) {
		case R.id.ivArtsAndEnt:
			// The "winners" type makes BasicListProvider's title row add the best-categories
			// supertitle. The literal string is passed through unchanged.
			intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_new_property, "winners", "b49ebcc0b69d8c7370ea83587a4bf118", this.getString(R.string.arts_and_entertainment), this.year));
			break;
		case R.id.ivCasinos:
			intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_new_property, "winners", "769da4b01d5500f4fee04ed219f0bdeb", this.getString(R.string.casinos), this.year));
			break;
		case R.id.ivFoodDrink:
			intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_new_property, "winners", "bf52be3a6ad305c1743f70a0f0ca9e45", this.getString(R.string.eat_and_drink), this.year));
			break;
		case R.id.ivHotels:
			intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_new_property, "winners", "d3fe1be9d61bf0cb90d445dee11a289d", this.getString(R.string.hotels), this.year));
			break;
		case R.id.ivShopping:
			intent.putExtra("listProvider", new PropertyListProvider(R.layout.listitem_new_property, "winners", "1e9b69d285a0d2a67046f1fef46fcf30", this.getString(R.string.shopping_and_services), this.year));
			break;
		}
		startActivity(intent);
	}
}
