/*
 * Lets a signed-in user rate a property from one to five stars, write a review and post it, then
 * optionally vote the property into one of its location's subcategories. onCreateAuthenticated
 * reads ids from the launching intent, draws the stars and fetches the location's subcategories.
 * submitReviewClick posts the review, and a rating of four or more with any unvoted subcategory
 * replaces llContent with a subcategory picker. Each vote returns a ranked list whose size picks
 * the next screen, and selectedSubcategory carries the chosen subcategory from the picker to the
 * ranking saves. Every screen change empties llContent and inflates a fresh layout into it.
 */
package com.beltato;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.Location;
import com.beltato.api.Property;
import com.beltato.api.PropertyRanking;
import com.beltato.api.RankingResult;
import com.beltato.api.ReviewResult;
import com.beltato.api.Subcategory;
import com.beltato.util.RankSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The star images double as the rating control: this activity is their click listener, and
 * starValue holds the count that is sent with the review.
 */
public class AddReviewActivity extends APIActivity implements View.OnClickListener {

	/**
	 * Stars from left to right; index i is the star for a rating of i + 1.
	 */
	private ImageView[] ivStar = new ImageView[5];

	private LinearLayout llContent;
	private TextView editReview;
	private Subcategory selectedSubcategory;
	/**
	 * Subcategories the user has not voted in (hasVoted == 0), refilled from each server response
	 * by loadVotableSubcategories and checked before another vote is offered.
	 */
	private List<Subcategory> votableSubcategories = new ArrayList<Subcategory>();

	private String propertyId;
	private String propertyName;
	private String existingContent;
	/**
	 * Current rating, 0 when none is chosen; seeded from the "stars" extra so an edited review
	 * keeps its earlier rating.
	 */
	private int starValue = 0;
	private String locationId;

	@Override
	protected void onCreateAuthenticated(boolean loginSuccess) {
		// Callers must supply an extras bundle: "lid" and "pid" identify what is reviewed, while
		// "review" and "stars" prefill an earlier review.
		locationId = getIntent().getExtras().getString("lid");
		propertyId = getIntent().getExtras().getString("pid");
		propertyName = getIntent().getExtras().getString("propName");
		existingContent = getIntent().getExtras().getString("review");
		starValue = getIntent().getExtras().getInt("stars", 0);
		setContentView(R.layout.activity_add_review);

		llContent = (LinearLayout) findViewById(R.id.llContent);

		ivStar[0] = (ImageView) findViewById(R.id.ivStar1);
		ivStar[1] = (ImageView) findViewById(R.id.ivStar2);
		ivStar[2] = (ImageView) findViewById(R.id.ivStar3);
		ivStar[3] = (ImageView) findViewById(R.id.ivStar4);
		ivStar[4] = (ImageView) findViewById(R.id.ivStar5);
		editReview = (TextView) findViewById(R.id.editReview);
		if(existingContent != null)
			editReview.setText(existingContent);

		// The cases fall through on purpose to light every star up to the rating: starValue 3
		// enters at case 3 and colours ivStar[2], [1] and [0]. Values outside 1..5 match no case
		// and leave the layout's default images.
		switch(starValue){
			case 5: ivStar[4].setImageResource(R.drawable.icon_star_yellow);
			case 4: ivStar[3].setImageResource(R.drawable.icon_star_yellow);
			case 3: ivStar[2].setImageResource(R.drawable.icon_star_yellow);
			case 2: ivStar[1].setImageResource(R.drawable.icon_star_yellow);
			case 1: ivStar[0].setImageResource(R.drawable.icon_star_yellow);
		}

		for(ImageView i : ivStar){
			i.setOnClickListener(this);
		}

		// Fetching the subcategories now lets submitReviewClick decide on the voting offer without
		// another request.
		apiClient.getLocation(locationId, new AuthAPIResponse<Location>(){
			@Override
			public void onSuccess(Location location) {
				loadVotableSubcategories(location.getSubcategories());
			}
		});
	}

	/**
	 * Resets all five stars to gray, then falls through from the tapped star to the first,
	 * colouring and counting each one; tapping ivStar4 enters at its case and gives nStars 4. A
	 * view id that matches no star leaves all of them gray and sets starValue to 0.
	 */
	public void onClick(View v) {
		for(ImageView view : ivStar){
			view.setImageResource(R.drawable.icon_star_gray);
		}
		int nStars = 0;
		switch (v.getId()) {
			case R.id.ivStar5:
				ivStar[4].setImageResource(R.drawable.icon_star_yellow);
				nStars++;
			case R.id.ivStar4:
				ivStar[3].setImageResource(R.drawable.icon_star_yellow);
				nStars++;
			case R.id.ivStar3:
				ivStar[2].setImageResource(R.drawable.icon_star_yellow);
				nStars++;
			case R.id.ivStar2:
				ivStar[1].setImageResource(R.drawable.icon_star_yellow);
				nStars++;
			case R.id.ivStar1:
				ivStar[0].setImageResource(R.drawable.icon_star_yellow);
				nStars++;
		}
		starValue = nStars;
	}

	public void submitReviewClick(View view){
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editReview.getWindowToken(), 0);
		// The text may be empty, and starValue may still be 0 if no star was tapped; both are sent
		// as they are.
		String review = editReview.getText().toString();
		apiClient.postReview(locationId, propertyId, review,
			starValue, new AuthAPIResponse<ReviewResult>(){
				@Override
				public void onSuccess(ReviewResult result){
					String resultText = result.getResultText();
					// The server may return a message, which is toasted only when it is non-empty.
					if(resultText != null && !resultText.equals("")){
						Toast.makeText(AddReviewActivity.this, resultText, Toast.LENGTH_SHORT).show();
					}
					// Only a rating of 4 or 5 leads to the voting offer, and only while
					// votableSubcategories has entries. If getLocation has not answered yet, the
					// list is still empty and the thank-you screen follows.
					if(starValue >= 4 && votableSubcategories.size() > 0){
						showVotingSubcategories(false);
					} else {
						showComplete(null, null);
					}
				}
			});
	}

	/**
	 * Replaces llContent with a radio list of votable subcategories. hasVoted changes only the
	 * prompt and is true once the user has finished a vote on this screen.
	 */
	private void showVotingSubcategories(boolean hasVoted){
		llContent.removeAllViews();
		LinearLayout ll = (LinearLayout)LayoutInflater.from(this)
				.inflate(R.layout.review_voting_subcategories, null);

		TextView tvVotingLabel = (TextView)ll.findViewById(R.id.tvVotingLabel);
		RadioGroup rgVotingSubcategories = (RadioGroup)ll.findViewById(R.id.rgVotingSubcategories);
		Button btnSubmit = (Button)ll.findViewById(R.id.btnSubmit);

		if(hasVoted){
			tvVotingLabel.setText("Would you like to vote for this property in another category?");
		} else {
			tvVotingLabel.setText("Since you rated this property a "+ starValue + " star, " +
				"would you like to vote for this property in one of these categories?");
		}

		rgVotingSubcategories.removeAllViews();
		RadioButton rb;
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
			      RadioGroup.LayoutParams.FILL_PARENT,
			      RadioGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 12);

		for(Subcategory subcategory : votableSubcategories){
			// Subcategories whose hasVoted is 1 get no button. Each button's tag holds its
			// Subcategory so submitSubcategoryClick can read the choice back.
			if(subcategory.getHasVoted() != 1){
				rb = new RadioButton(this);
				rb.setText(subcategory.getDescription());
				rb.setTag(subcategory);
				rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
				rb.setTextSize(20);
				rb.setTextColor(getResources().getColor(R.color.voting_text));
				rb.setLayoutParams(layoutParams);
				rb.setPadding(((android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) ? 55 : 20), 0, 0, 0);
		        rgVotingSubcategories.addView(rb);
			}
		}
		rgVotingSubcategories.setVisibility(View.VISIBLE);
		btnSubmit.setVisibility(View.VISIBLE);
		llContent.addView(ll);
	}

	/**
	 * Thank-you screen. Each share button is hidden when its link is null; otherwise it sends the
	 * link text to a matching installed client, or shows an alert when there is none. The only
	 * caller passes null for both links, so both buttons end up hidden.
	 */
	private void showComplete(final String twLink, final String fbLink){
		llContent.removeAllViews();
		LinearLayout ll = (LinearLayout)LayoutInflater.from(this)
				.inflate(R.layout.rating_voting_complete, null);
		TextView tvEditTitle = (TextView)ll.findViewById(R.id.tvCompleteTitle);
		tvEditTitle.setText("Thank you for rating and reviewing " + propertyName + "!");
		if(twLink == null){
			ll.findViewById(R.id.ivTWShare).setVisibility(View.GONE);
		} else {
			ll.findViewById(R.id.ivTWShare).setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					// The returned intent is already typed text/plain and bound to an installed
					// package, or it is null; only the action and the text are added here.
					Intent intent = findTwitterClient();
				    if(intent != null)
				    {
					    intent.setAction(Intent.ACTION_SEND);
					    intent.putExtra(Intent.EXTRA_TEXT, twLink);
					    startActivity(intent);
				    } else {
				    	new AlertDialog.Builder(AddReviewActivity.this)
					    	.setTitle(R.string.notwitter_title)
					    	.setMessage(R.string.notwitter_message)
					    	.setPositiveButton(R.string.ok, null)
					    	.show();
				    }
				}
			});
		}
		if(fbLink == null){
			ll.findViewById(R.id.ivFBShare).setVisibility(View.GONE);
		} else {
			ll.findViewById(R.id.ivFBShare).setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					try
					{
						// getPackageInfo throws NameNotFoundException when the package is absent,
						// which leads to the alert instead of an intent that no app could handle.
						getPackageManager().getPackageInfo("com.facebook.katana", 0);
						Intent intent = new Intent();
					    intent.setPackage("com.facebook.katana");
					    intent.setType("text/plain");
					    intent.setAction(Intent.ACTION_SEND);
					    intent.putExtra(Intent.EXTRA_TEXT, fbLink);
					    startActivity(intent);
					} catch(PackageManager.NameNotFoundException e){
						new AlertDialog.Builder(AddReviewActivity.this)
							.setTitle(R.string.nofacebook_title)
					    	.setMessage(R.string.nofacebook_message)
					    	.setPositiveButton(R.string.ok, null)
					    	.show();
					}


				}
			});
		}

		llContent.addView(ll);
	}

	/**
	 * Used for three or more ranked properties. RankSorter shows them as a list that can be
	 * reordered, builds rows from voting_rank_sorter and lets only the draghandle view start a
	 * drag; saveRankSortClick reads the final order back.
	 */
	private void showSortRankings(List<Property> rankings){
		llContent.removeAllViews();
		LinearLayout ll = (LinearLayout)LayoutInflater.from(this)
				.inflate(R.layout.voting_sort_subcategory, null);
		TextView tvEditTitle = (TextView)ll.findViewById(R.id.tvEditTitle);
		tvEditTitle.setText("You have voted a few times in "+ selectedSubcategory.getDescription() +".");
		RankSorter llRankings = (RankSorter)ll.findViewById(R.id.llRankings);
		llRankings.setListItemLayoutId(R.layout.voting_rank_sorter);
		llRankings.setHandleId(R.id.draghandle);
		llRankings.setRankings(rankings);
		llContent.addView(ll);
	}

	/**
	 * Used for exactly two ranked properties. Each gets a radio button tagged with its Property so
	 * the user can pick the higher one, and saveRankBinarySortClick turns that pick into an
	 * ordered pair.
	 */
	private void showBinarySortRankings(List<Property> rankings){
		llContent.removeAllViews();
		LinearLayout ll = (LinearLayout)LayoutInflater.from(this)
				.inflate(R.layout.voting_binarysort_subcategory, null);
		TextView tvEditTitle = (TextView)ll.findViewById(R.id.tvEditTitle);
		tvEditTitle.setText("You have already voted in "+ selectedSubcategory.getDescription() +".");
		RadioGroup rgBinarySort = (RadioGroup)ll.findViewById(R.id.rgBinarySort);
		RadioButton rb;
		RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(
			      RadioGroup.LayoutParams.FILL_PARENT,
			      RadioGroup.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 12);
		for(Property ranking : rankings){
			rb = new RadioButton(this);
			rb.setText(ranking.getPropertyName());
			rb.setTag(ranking);
			rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
			rb.setTextSize(20);
			rb.setTextColor(getResources().getColor(R.color.voting_text));
			rb.setLayoutParams(layoutParams);
			rb.setPadding(((android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN) ? 55 : 20), 0, 0, 0);
	        rgBinarySort.addView(rb);
		}
		llContent.addView(ll);
	}

	/**
	 * Finds the checked button by scanning the group's children, so every child must be a
	 * RadioButton. selectedSubcategory is assigned even when nothing is checked, and the later
	 * ranking saves read its id.
	 */
	public void submitSubcategoryClick(View view){
		RadioGroup rgVotingSubcategories = (RadioGroup)findViewById(R.id.rgVotingSubcategories);
		RadioButton rb;
		Subcategory subcategory = null;
		int rbCount = rgVotingSubcategories.getChildCount();
		for(int i = 0; i < rbCount; i++){
			rb = (RadioButton)rgVotingSubcategories.getChildAt(i);
			if(rb.isChecked()){
				subcategory = (Subcategory)rb.getTag();
				break;
			}
		}
		selectedSubcategory = subcategory;
		if(subcategory != null){
			apiClient.rankSingleProperty(propertyId, locationId, subcategory.getSubcategoryId(),
				new AuthAPIResponse<RankingResult>(){
					@Override
					public void onSuccess(RankingResult result){
						// The votable list is refreshed from the response before the next screen
						// is chosen, so the picker follows the server's hasVoted flags.
						loadVotableSubcategories(result.getSubcategories());
						List<Property> rankings = result.getRankedProperties();
						// The list's size picks the step. One property has nothing to order, so
						// the picker returns if any subcategory is left and the screen otherwise
						// stays as it is. Two get the either-or choice, and any other size, zero
						// included, gets the sorter.
						if(rankings.size() == 1){
							if(votableSubcategories.size() > 0){
								showVotingSubcategories(true);
							}
						} else if(rankings.size() == 2){
							showBinarySortRankings(rankings);
						} else {
							showSortRankings(rankings);
						}
					}
				});
		} else {
			Toast.makeText(this, "Please select a subcategory to vote for.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends the sorter's current order as property ids, top first, for selectedSubcategory.
	 * findViewById gives null when the sorter screen is not showing.
	 */
	public void saveRankSortClick(View target) {
		RankSorter llRankings = (RankSorter)findViewById(R.id.llRankings);
		if(llRankings != null) {
			List<Property> rankings = llRankings.getRankings();
			ArrayList<String> propertyIds = new ArrayList<String>(rankings.size());
			for(Property ranking : rankings) {
				propertyIds.add(ranking.getPropertyId());
			}

			apiClient.rankAllProperties(propertyIds, locationId, selectedSubcategory.getSubcategoryId(),
				new AuthAPIResponse<RankingResult>(){
					@Override
					public void onSuccess(RankingResult result){
						loadVotableSubcategories(result.getSubcategories());
						// Another vote is offered only while a subcategory remains; otherwise the
						// sorter stays on screen.
						if(votableSubcategories.size() > 0){
							showVotingSubcategories(true);
						}
					}
				});
		} else {
			Toast.makeText(this, "Rankings not found.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Fills a two-slot list with the checked property's id in slot 0 and the unchecked one in slot
	 * 1, which gives the server a winner-first order. If nothing is checked, both ids go to slot 1
	 * in turn and slot 0 stays null.
	 */
	public void saveRankBinarySortClick(View target){
		RadioGroup rgBinarySort = (RadioGroup)findViewById(R.id.rgBinarySort);
		if(rgBinarySort != null) {
			// Arrays.asList over a new String[2] yields two null entries, so set(0) and set(1)
			// work without any prior add.
			ArrayList<String> propertyIds = new ArrayList<String>(Arrays.asList(new String[2]));
			RadioButton rb;
			PropertyRanking r;
			for(int i = 0; i< rgBinarySort.getChildCount(); i++){
				rb = (RadioButton)rgBinarySort.getChildAt(i);
				r = (PropertyRanking)rb.getTag();
				if(rb.isChecked()){
					propertyIds.set(0, r.getPropertyId());
				} else {
					propertyIds.set(1, r.getPropertyId());
				}
			}
			apiClient.rankAllProperties(propertyIds, locationId, selectedSubcategory.getSubcategoryId(),
				new AuthAPIResponse<RankingResult>(){
					@Override
					public void onSuccess(RankingResult result){
						loadVotableSubcategories(result.getSubcategories());
						if(votableSubcategories.size() > 0){
							showVotingSubcategories(true);
						}
					}
				});
		} else {
			Toast.makeText(this, "Rankings not found.", Toast.LENGTH_SHORT).show();
		}
	}

	public void returnToReviews(View view) {
		finish();
	}

	/**
	 * Clearing first makes each response replace the list rather than add to it, and a null or
	 * empty input leaves it empty. Only entries whose hasVoted is exactly 0 are kept.
	 */
	private void loadVotableSubcategories(List<Subcategory> subcategories){
		votableSubcategories.clear();
		if(subcategories != null && subcategories.size() > 0){
			for(Subcategory subcategory : subcategories){
				if(subcategory.getHasVoted() == 0){
					votableSubcategories.add(subcategory);
				}
			}
		}
	}

	/**
	 * Queries activities that accept text/plain and returns the intent bound to the first match by
	 * package-name prefix. The array order wins, so an earlier entry is chosen even when a later
	 * one comes first among the resolved activities. Returns null when nothing matches.
	 */
	public Intent findTwitterClient()
	{
	    final String[] twitterApps = {
	            "com.twitter.android", // official
	            "com.twidroid", // twidroid
	            "com.handmark.tweetcaster", // Tweecaster
	            "com.thedeck.android" }; // TweetDeck

	    Intent tweetIntent = new Intent();
	    tweetIntent.setType("text/plain");
	    final PackageManager packageManager = getPackageManager();
	    List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, PackageManager.MATCH_DEFAULT_ONLY);

	    for(int i = 0; i < twitterApps.length; i++){
		    for (ResolveInfo resolveInfo : list) {
		        String p = resolveInfo.activityInfo.packageName;
		        if (p != null && p.startsWith(twitterApps[i])) {
		            tweetIntent.setPackage(p);
		            return tweetIntent;
		        }
		    }
	    }
	    tweetIntent = null;
	    return null;
	}


}
