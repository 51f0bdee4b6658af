/*
 * Shows one location's reviews in a ListView and lets the user add, edit or delete them. The
 * property and location ids come from the starting intent. The location name is fetched separately
 * and passed on to the review screen. loadReviews rebuilds the whole adapter on first load, after
 * the review screen returns and after each delete. Editing reuses the add path with the existing
 * text and stars filled in.
 */
package com.beltato;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.Location;
import com.beltato.api.ReviewList;
import com.beltato.api.ReviewListItem;
import com.beltato.api.ReviewResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews of one location. The user can write a review and edit or delete the reviews marked
 * canedit; the list reloads when the review screen returns.
 */
public class ReviewListActivity extends APIActivity {
	/**
	 * Request code for the review screen; onActivityResult reloads only for this code.
	 */
	private static final int ADD_REVIEW = 2;

	private String propertyId;
	private String locationId;
	/**
	 * Stays null until getLocation answers, so a review started before that sends a null name.
	 */
	private String propertyName;
	private ListView lvReviews;

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		propertyId = getIntent().getStringExtra("pid");
		locationId = getIntent().getStringExtra("lid");
		setContentView(R.layout.activity_review_list);
		lvReviews = (ListView) findViewById(R.id.lvReviews);

		// The name is only needed as the title and by the review screen's thank-you text.
		final TextView tvTitle = (TextView) findViewById(R.id.tvReviewsTitle);
		apiClient.getLocation(locationId, new AuthAPIResponse<Location>() {
			@Override
			public void onSuccess(Location location) {
				if (location != null) {
					propertyName = location.getLocationName();
					tvTitle.setText(propertyName);
				}
			}
		});
		// Runs alongside the location request; neither waits for the other.
		loadReviews();
	}

	private void loadReviews() {
		apiClient.getReviewList(propertyId, locationId, new AuthAPIResponse<ReviewList>() {
			@Override
			public void onSuccess(ReviewList reviewList) {
				// Builds a new adapter each time rather than updating the old one. A null
				// ReviewList becomes an empty list, so the empty view shows.
				lvReviews.setAdapter(new ReviewAdapter(reviewList != null ? reviewList.getReviews() : new ArrayList<ReviewListItem>()));
				lvReviews.setEmptyView(findViewById(R.id.tvNoReviews));
			}
		});
	}

	public void writeReviewClick(View view) {
		// Null text and zero stars make the review screen start blank.
		startAddReview(null, 0);
	}

	/**
	 * Both new and edited reviews go through here. review and stars carry the current values when
	 * editing, and the ids and name tell the screen which location it is for.
	 */
	private void startAddReview(String review, int stars) {
		Intent intent = new Intent(this, AddReviewActivity.class);
		intent.putExtra("lid", locationId);
		intent.putExtra("pid", propertyId);
		intent.putExtra("propName", propertyName);
		intent.putExtra("review", review);
		intent.putExtra("stars", stars);
		startActivityForResult(intent, ADD_REVIEW);
	}

	/**
	 * lvReviews is still null if a result arrives before onCreateAuthenticated ran, and then there
	 * is no list to refresh.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The review screen sets no result, so any return reloads.
		if (requestCode == ADD_REVIEW && lvReviews != null)
			loadReviews();
	}

	private class ReviewAdapter extends ArrayAdapter<ReviewListItem> {
		ReviewAdapter(List<ReviewListItem> reviews) {
			super(ReviewListActivity.this, R.layout.listitem_review, reviews);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycles convertView. Every text, visibility and listener below is set on each call,
			// so nothing from a previous row survives.
			View view = convertView != null ? convertView
					: LayoutInflater.from(getContext()).inflate(R.layout.listitem_review, parent, false);
			final ReviewListItem item = getItem(position);
			((TextView) view.findViewById(R.id.tvScreenName)).setText(item.getUserScreenName());
			((RatingBar) view.findViewById(R.id.rbStars)).setRating(item.getStarValue());
			((TextView) view.findViewById(R.id.tvReviewText)).setText(item.getReview());
			((TextView) view.findViewById(R.id.tvLastEdit)).setText(item.getLastEdit());

			// Edit and delete controls appear only on rows the server marks editable.
			view.findViewById(R.id.llEditControls).setVisibility(item.isCanEdit() ? View.VISIBLE : View.GONE);
			view.findViewById(R.id.tvEdit).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reopens the review screen with this row's text and stars; the same
					// ADD_REVIEW return then reloads the list.
					startAddReview(item.getReview(), item.getStarValue());
				}
			});
			view.findViewById(R.id.tvDelete).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletes without asking first. On success the list reloads whether or not a
					// result text came back.
					apiClient.deleteReview(item.getReviewId(), new AuthAPIResponse<ReviewResult>() {
						@Override
						public void onSuccess(ReviewResult result) {
							if (result != null && result.getResultText() != null && result.getResultText().length() > 0)
								Toast.makeText(ReviewListActivity.this, result.getResultText(), Toast.LENGTH_SHORT).show();
							loadReviews();
						}
					});
				}
			});
			return view;
		}
	}
}
