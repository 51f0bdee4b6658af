/*
 * Shows one location of a property and runs what a signed-in user can do with it. loadData fetches
 * the details, awards, ranks, images and list toggles once, and fills the views from them. A
 * voting panel swaps its content inside flVotingContent, and selectedSubcategory carries the
 * chosen subcategory from one voting screen to the next save or delete call. Layout buttons call
 * the public click handlers by name, and each handler makes one apiClient call and updates the
 * views in its callback. Images sit in two index-aligned lists, locationImages and urls, which the
 * pager, flag, delete and upload code rebuild together.
 */
package com.beltato;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.APIResponse;
import com.beltato.api.AggregateRanking;
import com.beltato.api.Award;
import com.beltato.api.Container;
import com.beltato.api.Location;
import com.beltato.api.LocationImage;
import com.beltato.api.Property;
import com.beltato.api.PropertyListResult;
import com.beltato.api.PropertyRanking;
import com.beltato.api.RankingResult;
import com.beltato.api.ReviewResult;
import com.beltato.api.ShareInfo;
import com.beltato.api.Subcategory;
import com.beltato.util.RankSorter;
import com.cloudinary.Cloudinary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds on ShareActivity, from which apiClient, the facebookShare and twitterShare fields and the
 * no-argument share methods come; setup runs in onCreateAuthenticated.
 */
public class PropertyViewActivity extends ShareActivity {
	
	/**
	 * propertyId and locationId arrive as Intent extras, and loadData later replaces propertyId
	 * with the server's value. voteSubcategoryId is optional; when present it opens the voting
	 * panel and preselects that subcategory.
	 */
	private String propertyId, locationId, voteSubcategoryId;
	/**
	 * Set from the loaded location; it stays null when the location has none, and then the
	 * container button is hidden.
	 */
	private Container container;
	private TextView tvPropertyName, tvPropertyAddress;
	private Button btnPhone, btnMap, btnDelete, btnFlag, 
	       		   btnMiniPhone, btnMiniMap;
	private RelativeLayout pvInfo, miniButtons;
	/**
	 * The subcategory being voted in or edited. The sort, binary-sort and edit screens read its
	 * description, and the save and delete handlers read its id, so it must be set before any of
	 * them is reached.
	 */
	private Subcategory selectedSubcategory;
	private ViewPager imageScroller;
	/**
	 * Mirrors whether flVotingContent is visible; toggleVotingPanel flips both together.
	 */
	private boolean votingOpen = false;
	private LinearLayout llVoting;
	private FrameLayout flVotingContent;

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		propertyId = getIntent().getStringExtra("propertyId");
		locationId = getIntent().getStringExtra("locationId");
		voteSubcategoryId = getIntent().getStringExtra("voteSubcategoryId");
		
		setContentView(R.layout.activity_property_view);
		
		this.tvPropertyName = (TextView) findViewById(R.id.tvPropertyName);
		this.tvPropertyAddress = (TextView) findViewById(R.id.tvPropertyAddress);
		this.miniButtons = (RelativeLayout) findViewById(R.id.miniBtns);
		this.btnPhone = (Button) findViewById(R.id.btnPhone);
		this.btnMap = (Button) findViewById(R.id.btnMap);
		this.btnMiniPhone = (Button) findViewById(R.id.btnPhoneMini);
		this.btnMiniMap = (Button) findViewById(R.id.btnMapMini);
		this.btnFlag = (Button) findViewById(R.id.btnFlag);
		this.btnDelete = (Button) findViewById(R.id.btnDelete);
		this.llVoting = (LinearLayout) findViewById(R.id.llVoting);
		this.flVotingContent = (FrameLayout) findViewById(R.id.flVotingContent);
		// A preselected subcategory opens the panel at once, before any data arrives, and sets
		// votingOpen so the first toggle closes it.
		if (this.voteSubcategoryId != null) {
			this.flVotingContent.setVisibility(View.VISIBLE);
			this.votingOpen = true;
		}
		
		
		this.pvInfo = (RelativeLayout)findViewById(R.id.rl_pvInfo);
		this.imageScroller = (ViewPager)findViewById(R.id.image_scroller);
		
		// Clears the layout's placeholder text so nothing stale shows while the location loads.
		this.tvPropertyName.setText(null);
		this.tvPropertyAddress.setText(null);
		this.btnPhone.setText(null);
		
		// Sets level 1 on the left compound drawable (index 0) of each of the four phone and map
		// buttons. Each of them must have a left drawable in the layout, or setLevel is called on
		// null.
		Drawable drPhone = this.btnPhone.getCompoundDrawables()[0];
		drPhone.setLevel(1);
		Drawable drMap = this.btnMap.getCompoundDrawables()[0];
		drMap.setLevel(1);
		Drawable drMiniPhone = this.btnMiniPhone.getCompoundDrawables()[0];
		drMiniPhone.setLevel(1);
		Drawable drMiniMap = this.btnMiniMap.getCompoundDrawables()[0];
		drMiniMap.setLevel(1);
		
		// The request is asynchronous, so every view filled below stays empty until the response
		// arrives.
		loadData();
	}
	
	/**
	 * Fetches the location and fills the screen in one callback. The order there matters:
	 * showVotingSubcategories must add the radio buttons before the preselection loop searches
	 * them, and the image lists must be set before any pager handler indexes them.
	 */
	private void loadData() {
		this.apiClient.getLocation(this.locationId, new AuthAPIResponse<Location>() {
			public void onSuccess(Location location) {
				// Later review, vote and list calls use this server-supplied id rather than the
				// Intent extra.
				propertyId = location.getPropertyId();
				
				tvPropertyName.setText(location.getLocationName());
				tvPropertyAddress.setText(location.getAddress());
				btnPhone.setText(location.getLocationPhone());
				
				// Builds the panel in its not-yet-voted state with no share info; hasVoted false
				// keeps the share and rating parts hidden.
				showVotingSubcategories(location.getSubcategories(), false, null, null);
				showAwards(location.getAwards(), false);
				// Passes whether any award exists, so the divider between the awards and ranks
				// sections shows only when both sections do.
				showSubcategoryRanks(location.getAggregateRankings(), location.getAwards() != null && location.getAwards().size() > 0, false);
				
				if (voteSubcategoryId != null) {
					flVotingContent.setVisibility(View.VISIBLE);
					// Searches the radio group that showVotingSubcategories just added and checks
					// the button whose tagged subcategory id equals voteSubcategoryId. If no id
					// matches, nothing is checked.
					RadioGroup rgVotingSubcategories = (RadioGroup)findViewById(R.id.rgVotingSubcategories);
					int rbCount = rgVotingSubcategories.getChildCount();
					for (int i = 0; i < rbCount; i++) {
						RadioButton rb = (RadioButton) rgVotingSubcategories.getChildAt(i);
						Subcategory subcategory = (Subcategory)rb.getTag();
						if (subcategory.getSubcategoryId().equals(voteSubcategoryId)) {
							rb.setChecked(true);
							break;
						}
					}
				}
				
				TextView tvReviewButton = (TextView) findViewById(R.id.tvReviewButton);
				// A count of 3 gives the label "3 REVIEWS".
				tvReviewButton.setText(location.getReviewCount() + " REVIEWS");
				
				TextView tvRatingCount = (TextView) findViewById(R.id.tvRatingCount);
				tvRatingCount.setText(location.getRatingCount() + "");
				
				ImageView[] stars = {
						(ImageView)findViewById(R.id.ivSmallStar1),
						(ImageView)findViewById(R.id.ivSmallStar2),
						(ImageView)findViewById(R.id.ivSmallStar3),
						(ImageView)findViewById(R.id.ivSmallStar4),
						(ImageView)findViewById(R.id.ivSmallStar5)
				};
				
				// One star turns yellow per loop step while the counter stays below the average. A
				// fractional average of 3.2 runs i from 0 to 3 and colors four stars; an integer 3
				// colors three.
				for (int i = 0; i < location.getRatingAvg(); i++) {
					stars[i].setImageResource(R.drawable.icon_star_yellow);
				}
				
				// locationImages and urls stay index-aligned: urls[i] is the URL of
				// locationImages[i]. The adapter is built from urls, so pager position i names
				// locationImages[i] for flag, delete and the delete-button check.
				locationImages = location.getLocationImages();
				urls=new ArrayList<String>();
				for (LocationImage image : location.getLocationImages()) {
					urls.add(image.getUrl());
				}
								
				// A new adapter is made from the current URL list and the pager is reset to the
				// first image.
				BasicImageGallery adapter = new BasicImageGallery(PropertyViewActivity.this, urls);
				imageScroller.setAdapter(adapter);
				imageScroller.setCurrentItem(0);
				
				Button btnContainer = (Button)findViewById(R.id.btnContainer);
				container = location.getContainer();
				// The container button appears only when the location belongs to a container,
				// which is what lets containerClick read container without a null check.
				if (container != null) {
					btnContainer.setVisibility(View.VISIBLE);
					btnContainer.setText(container.getName());
				} else {
					btnContainer.setVisibility(View.GONE);
				}
				
				
				Button btnSetLocation = (Button) findViewById(R.id.btnSetLocation);
				Button btnAddToList = (Button) findViewById(R.id.btnAddToList);
				Button btnAddToFavs = (Button) findViewById(R.id.btnAddToFavs);
				
				// Each toggle button keeps its on/off state in a Boolean tag as well as in its
				// look. setLocationClick reads this tag to decide which way to toggle, so the tag
				// must stay in step with the colors and text.
				if (location.isCenter()) {
					btnSetLocation.setTag(Boolean.valueOf(true));
					btnSetLocation.setBackgroundColor(getResources().getColor(R.color.pv_button_locationset_background));
					btnSetLocation.setText(getResources().getString(R.string.pv_button_setlocation_set));
					btnSetLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nearby_black), null);
				} else {
					btnSetLocation.setTag(Boolean.valueOf(false));
					btnSetLocation.setBackgroundColor(getResources().getColor(R.color.pv_button_action_background));
					btnSetLocation.setText(getResources().getString(R.string.pv_button_setlocation_notset));
					btnSetLocation.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nearby), null);
				}
				// The to-do and favorite buttons get the same tag and look, but their click
				// handlers follow the server's reply rather than the tag.
				if (location.isToDoList()) {
					btnAddToList.setTag(Boolean.valueOf(true));
					btnAddToList.setBackgroundColor(getResources().getColor(R.color.pv_button_addedtolist_background));
					btnAddToList.setText(getResources().getString(R.string.pv_button_addtolist_set));
					btnAddToList.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add_to_list_black), null);
				} else {
					btnAddToList.setTag(Boolean.valueOf(false));
					btnAddToList.setBackgroundColor(getResources().getColor(R.color.pv_button_action_background));
					btnAddToList.setText(getResources().getString(R.string.pv_button_addtolist_notset));
					btnAddToList.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add_to_list), null);
				}
				if (location.isFavoriteList()) {
					btnAddToFavs.setTag(Boolean.valueOf(true));
					btnAddToFavs.setBackgroundColor(getResources().getColor(R.color.pv_button_addedtofavs_background));
					btnAddToFavs.setText(getResources().getString(R.string.pv_button_addtofavs_set));
					btnAddToFavs.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_heart_black), null);
				} else {
					btnAddToFavs.setTag(Boolean.valueOf(false));
					btnAddToFavs.setBackgroundColor(getResources().getColor(R.color.pv_button_action_background));
					btnAddToFavs.setText(getResources().getString(R.string.pv_button_addtofavs_notset));
					btnAddToFavs.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_heart), null);
				}
				
			}
		});
	}
	
	/**
	 * Fills llAwardList with one row per award, at most three unless more is true, and hides the
	 * section on a null or empty list. From four awards up, a link calls this method again with
	 * more flipped and rebuilds the rows each time. Example: 5 awards and more false give 3 rows
	 * and "see more"; a click gives 5 rows and "see less".
	 */
	private void showAwards(final List<Award> awards, final boolean more) {
		LinearLayout llAwards = (LinearLayout) findViewById(R.id.llAwards);
		
		if (awards != null && awards.size() > 0) {
			llAwards.setVisibility(View.VISIBLE);
			LinearLayout llAwardList = (LinearLayout) findViewById(R.id.llAwardList);
			// Clears earlier rows so that toggling between more and less never duplicates them.
			llAwardList.removeAllViews();
			LayoutInflater inf = LayoutInflater.from(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
			        LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 12);
			
			TextView tvShowMoreAwards = (TextView)findViewById(R.id.tvShowMoreAwards);
			// With three or fewer awards everything fits within the collapsed limit of three, so
			// the link is hidden.
			if (awards.size() < 4) {
				tvShowMoreAwards.setVisibility(View.GONE);
			} else {
				tvShowMoreAwards.setText("see " + (more ? "less" : "more"));
				tvShowMoreAwards.setOnClickListener(new OnClickListener() {
					public void onClick(View target) {
						showAwards(awards, !more);
					}
				});
			}
			int nAwardsShown = 0;
			for (Award award : awards) {
				// In collapsed mode the method returns before the fourth row; return is enough
				// because nothing follows the loop in this branch.
				if (!more) {
					if (nAwardsShown >= 3)
						return;
					nAwardsShown++;
				}
				LinearLayout ll = (LinearLayout)inf.inflate(R.layout.pv_awards_list, null);
		        ll.setLayoutParams(layoutParams);
		        ImageView ivAwardIcon = (ImageView) ll.findViewById(R.id.ivAwardIcon);
		        // The icon is looked up by name from the award year, so year 2013 needs a drawable
		        // named icon_winner_2013 in package com.beltato. A drawable must exist for every
		        // year the server sends.
		        ivAwardIcon.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("com.beltato:drawable/icon_winner_"+award.getYear(), null, null)));
		        TextView tvSubcategory = (TextView) ll.findViewById(R.id.tvSubcategory);
		        tvSubcategory.setText(award.getSubcategoryName());
		        llAwardList.addView(ll);
			}
		} else {
			llAwards.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lists aggregate ranks like showAwards, but it skips entries with rank 0 and counts only the
	 * shown ones toward the limit of three. The section shows only if a nonzero rank exists, and
	 * the divider also needs hasAwards. Example: ranks [0, 2, 5, 1, 7] with more false show #2, #5
	 * and #1, and the link shows because the list has 5 entries, the rank-0 one included.
	 */
	private void showSubcategoryRanks(final List<AggregateRanking> list, final boolean hasAwards, final boolean more) {
		LinearLayout llSubcategoryRank = (LinearLayout) findViewById(R.id.llSubcategoryRank);
		View vAwardsRankingsDivider = findViewById(R.id.vAwardsRankingsDivider);
		
		if (list != null && list.size() > 0) {
			LinearLayout llSubcategoryRankList = (LinearLayout) findViewById(R.id.llSubcategoryRankList);
			llSubcategoryRankList.removeAllViews();
			LayoutInflater inf = LayoutInflater.from(this);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
			        LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 12);
			
			TextView tvShowMoreRanks = (TextView) findViewById(R.id.tvShowMoreRanks);
			if (list.size() < 4) {
				tvShowMoreRanks.setVisibility(View.GONE);
			} else {
				tvShowMoreRanks.setText("see " + (more ? "less" : "more"));
				tvShowMoreRanks.setOnClickListener(new OnClickListener() {
					public void onClick(View target) {
						showSubcategoryRanks(list, hasAwards, !more);
					}
				});
			}
			int nRanksShown = 0;
			boolean hasRanks = false;
			for (AggregateRanking subcategory : list) {
				// Rank 0 entries are never drawn and never set hasRanks.
				if (subcategory.getRank() != 0) {
					hasRanks = true;
					if (!more) {
						// This uses break rather than return, so the visibility block after the
						// loop still runs.
						if (nRanksShown >= 3)
							break;
						nRanksShown++;
					}
					LinearLayout ll = (LinearLayout)inf.inflate(R.layout.pv_ranks_list, null);
					ll.setLayoutParams(layoutParams);
					// The row is tagged so that subcategoryRankClick, which casts the clicked
					// view's tag, can recover the AggregateRanking.
					ll.setTag(subcategory);
					TextView tvSubcategory = (TextView) ll.findViewById(R.id.tvSubcategory);
					tvSubcategory.setText("#"+subcategory.getRank()+" " + subcategory.getDescription());
					llSubcategoryRankList.addView(ll);
				}
			}
			if (hasRanks) {
				llSubcategoryRank.setVisibility(View.VISIBLE);
				if (hasAwards)
					vAwardsRankingsDivider.setVisibility(View.VISIBLE);
				else
					vAwardsRankingsDivider.setVisibility(View.GONE);
			} else {
				llSubcategoryRank.setVisibility(View.GONE);
				vAwardsRankingsDivider.setVisibility(View.GONE);
			}
		} else {
			llSubcategoryRank.setVisibility(View.GONE);
			vAwardsRankingsDivider.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds the voting panel from the subcategory list. Subcategories with a hasVoted flag of 1
	 * become editable rows, and the rest become radio buttons to vote with. The hasVoted parameter
	 * turns on the share and rating parts after a saved vote. The share info is stored
	 * unconditionally, so nulls clear what an earlier vote set. subcategories is read without a
	 * null check.
	 */
	private void showVotingSubcategories(List<Subcategory> subcategories, final boolean hasVoted, ShareInfo fShare, ShareInfo tShare) {
		this.facebookShare = fShare;
		this.twitterShare = tShare;
		
		// Drops whatever screen the panel showed before, such as a sort or edit list, before the
		// fresh layout goes in.
		this.flVotingContent.removeAllViews();
		LayoutInflater inf = LayoutInflater.from(this);
        LinearLayout ll = (LinearLayout)inf.inflate(R.layout.voting_subcategories, null);
        
		View view = ll.findViewById(R.id.llShare);
		view.setVisibility(hasVoted ? View.VISIBLE : View.GONE);
        
		int votableCount = 0;
		int editableCount = 0;
		
		// Counts both kinds in one pass so the sections and labels can be chosen. Example: flags
		// [1, 0, 0] give editable 1 and votable 2, so the singular label and the "another
		// category" prompt both show.
		for (Subcategory s : subcategories) {
			if (s.getHasVoted() == 1)
				editableCount++;
			else
				votableCount++;
		}
        
		if (editableCount > 0) {
			TextView tvEditableLabel = (TextView) ll.findViewById(R.id.tvEditableLabel);
			LinearLayout llEditableSubcategories = (LinearLayout) ll.findViewById(R.id.llEditableSubcategories);
			if (editableCount == 1) {
				tvEditableLabel.setText("This is your current vote:");
			} else {
				tvEditableLabel.setText("These are your current votes:");
			}
			tvEditableLabel.setVisibility(View.VISIBLE);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 
			        LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(0, 0, 0, 12);
			for (Subcategory subcategory : subcategories) {
				if (subcategory.getHasVoted() == 1) {
					LinearLayout llListItem = (LinearLayout)inf.inflate(R.layout.voting_editable_subcategory, null);
					llListItem.setLayoutParams(layoutParams);
					// editableSubcategoryClick reads the subcategory back from this tag.
					llListItem.setTag(subcategory);
					TextView tvRank = (TextView) llListItem.findViewById(R.id.tvRank);
					TextView tvDescription = (TextView) llListItem.findViewById(R.id.tvDescription);
					tvRank.setText("#"+subcategory.getRank());
					tvDescription.setText(subcategory.getDescription());
					llEditableSubcategories.addView(llListItem);
				}
			}
			llEditableSubcategories.setVisibility(View.VISIBLE);
		}
	
        if (votableCount > 0) {
	        View vDivider = ll.findViewById(R.id.vDivider);
	        TextView tvVotingLabel = (TextView) ll.findViewById(R.id.tvVotingLabel);
	        RadioGroup rgVotingSubcategories = (RadioGroup) ll.findViewById(R.id.rgVotingSubcategories);
	        Button btnSubmit = (Button) ll.findViewById(R.id.btnSubmit);
	        
	        // The prompt and divider show only when both sections are present, to separate them.
	        if (editableCount > 0) {
	        	tvVotingLabel.setText("Would you like to vote in another category?");
	        	tvVotingLabel.setVisibility(View.VISIBLE);
	        	vDivider.setVisibility(View.VISIBLE);
	        }
	        
	        // Removes any children the inflated layout already holds, so only the buttons added
	        // below remain.
	        rgVotingSubcategories.removeAllViews();
	        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 
	        		RadioGroup.LayoutParams.WRAP_CONTENT);
	        layoutParams.setMargins(0, 0, 0, 12);
	        for (Subcategory subcategory : subcategories) {
	        	if (subcategory.getHasVoted() != 1) {
		        	RadioButton rb = new RadioButton(this);
		        	rb.setText(subcategory.getDescription());
		        	// submitSubcategoryClick and the preselection in loadData read the subcategory
		        	// from this tag.
		        	rb.setTag(subcategory);
	                rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
	                rb.setTextSize(20);
	                rb.setTextColor(getResources().getColor(R.color.voting_text));
	                rb.setLayoutParams(layoutParams);
	                // Left padding in pixels is 55 on API 16 (Jelly Bean) and below and 20 above,
	                // to space the text from the custom button drawable.
	                rb.setPadding((Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN ? 55 : 20), 0, 0, 0);
	                rgVotingSubcategories.addView(rb);
	        	}
	        }
	        rgVotingSubcategories.setVisibility(View.VISIBLE);
	        btnSubmit.setVisibility(View.VISIBLE);
        }
        LinearLayout llRating = (LinearLayout) ll.findViewById(R.id.llRating);
        if (hasVoted) {
        	llRating.setVisibility(View.VISIBLE);
        	TextView tvRatingLabel = (TextView) ll.findViewById(R.id.tvRatingLabel);
        	// The label embeds the name currently in tvPropertyName, which loadData sets before it
        	// first calls this method.
        	tvRatingLabel.setText("Would you mind rating " + tvPropertyName.getText() + "?");
        } else {
        	llRating.setVisibility(View.GONE);
        }
        
        this.flVotingContent.addView(ll);
	}

	/**
	 * Shown after a vote when the server returns any number of ranked properties other than one or
	 * two. The list goes to a RankSorter with drag handles, and saveRankSortClick reads the
	 * reordered list back.
	 */
	private void showSortRankings(List<Property> rankings) {
		this.flVotingContent.removeAllViews();
	    LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.voting_sort_subcategory, null);
        
        TextView tvEditTitle = (TextView) ll.findViewById(R.id.tvEditTitle);
        tvEditTitle.setText("You have voted a few times in " + this.selectedSubcategory.getDescription() + ".");
        
        RankSorter llRankings = (RankSorter) ll.findViewById(R.id.llRankings);
        llRankings.setListItemLayoutId(R.layout.voting_rank_sorter);
        llRankings.setHandleId(R.id.draghandle);
        llRankings.setRankings(rankings);
        
    	this.flVotingContent.addView(ll);
	}
	
	/**
	 * Used when exactly two properties are ranked. It offers a radio choice between them instead
	 * of a drag list, and saveRankBinarySortClick turns the choice into an order.
	 */
	private void showBinarySortRankings(List<Property> rankings) {
		this.flVotingContent.removeAllViews();
	    LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.voting_binarysort_subcategory, null);
        
        TextView tvEditTitle = (TextView) ll.findViewById(R.id.tvEditTitle);
        tvEditTitle.setText("You have already voted in " + this.selectedSubcategory.getDescription() + ".");
        
        RadioGroup rgBinarySort = (RadioGroup) ll.findViewById(R.id.rgBinarySort);
        RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, 
        		RadioGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, 0, 12);
        for (Property ranking : rankings) {
        	RadioButton rb = new RadioButton(this);
        	rb.setText(ranking.getPropertyName());
        	// saveRankBinarySortClick reads each button's tag back to get the property id.
        	rb.setTag(ranking);
            rb.setButtonDrawable(getResources().getDrawable(R.drawable.radio_selector));
            rb.setTextSize(20);
            rb.setTextColor(getResources().getColor(R.color.voting_text));
            rb.setLayoutParams(layoutParams);
            rb.setPadding((Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN ? 55 : 20), 0, 0, 0);
            rgBinarySort.addView(rb);
        	
        }
        
    	this.flVotingContent.addView(ll);
    }
	
	/**
	 * The edit-mode list for a subcategory already voted in. editableSubcategoryClick opens it,
	 * and it is redrawn after each deleteRankClick with the remaining rankings.
	 */
	private void showEditableRankings(List<Property> rankings) {
		this.flVotingContent.removeAllViews();
	    LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.voting_edit_subcategory, null);
        
        TextView tvEditTitle = (TextView) ll.findViewById(R.id.tvEditTitle);
        tvEditTitle.setText("Edit Votes for " + this.selectedSubcategory.getDescription());
        
        RankSorter llRankings = (RankSorter) ll.findViewById(R.id.llRankings);
        llRankings.setListItemLayoutId(R.layout.voting_rank_edit);
        llRankings.setHandleId(R.id.draghandle);
        llRankings.setRankings(rankings);
        
    	this.flVotingContent.addView(ll);
	}
	
	/**
	 * Replaces the panel with a thank-you message once a review has been posted.
	 */
	private void showComplete() {
	    this.flVotingContent.removeAllViews();
	    LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.voting_complete, null);
        
        TextView tvEditTitle = (TextView) ll.findViewById(R.id.tvCompleteTitle);
        tvEditTitle.setText("Thank you for rating and reviewing " + this.tvPropertyName.getText().toString() + "!");
        
        this.flVotingContent.addView(ll);	
	}

	/**
	 * Request codes for startActivityForResult. They must differ so that onActivityResult can tell
	 * camera, crop and gallery replies apart.
	 */
	final int CAMERA_CAPTURE = 101;
	final int PIC_CROP = 2;
	final int GALLERY_CAPTURE = 3;
	/**
	 * First holds the picked or captured image. performCrop then points it at the crop output
	 * file, which the PIC_CROP branch reads.
	 */
	private Uri picUri;
	private String mCurrentPhotoPath;
	
	// VOTING EVENT HANDLERS /////////////////////////////////////////////////////
	
	public void toggleVotingPanel(View target) {
		if (!votingOpen) {
			this.flVotingContent.setVisibility(View.VISIBLE);
		} else {
			this.flVotingContent.setVisibility(View.GONE);
		}
		// Flips the flag so that it matches the visibility just set.
		votingOpen = !votingOpen ? true : false;
			
	}
	
	/**
	 * Takes the subcategory from the tapped row's tag and stores it for the later delete and save
	 * calls. It then fetches the user's own rankings in that subcategory and shows them in edit
	 * mode.
	 */
	public void editableSubcategoryClick(View target) {
		Subcategory subcategory = (Subcategory)target.getTag();
		this.selectedSubcategory = subcategory;
		this.apiClient.getMyRankingsProperties(subcategory.getSubcategoryId(), new AuthAPIResponse<PropertyListResult>() {
			public void onSuccess(PropertyListResult rankings) {
				showEditableRankings(rankings.getProperties());
			}
		});
	}

	/**
	 * Finds the checked radio button and votes for this property in its subcategory. The size of
	 * the returned ranked list picks the next screen: 1 returns to the subcategory list in voted
	 * state, 2 opens the binary choice, and any other count opens the drag sort.
	 */
	public void submitSubcategoryClick(View target) {
		RadioGroup rgVotingSubcategories = (RadioGroup)findViewById(R.id.rgVotingSubcategories);

        Subcategory subcategory = null;
        int rbCount = rgVotingSubcategories.getChildCount();
        for (int i = 0; i < rbCount; i++) {
        	RadioButton rb = (RadioButton) rgVotingSubcategories.getChildAt(i);
        	if (rb.isChecked()) {
        		subcategory = (Subcategory)rb.getTag();
        		break;
        	}
        }
        
        // This is assigned before the null check, so with nothing checked selectedSubcategory
        // becomes null and a toast asks for a choice.
        this.selectedSubcategory = subcategory;
        if (subcategory != null) {
			this.apiClient.rankSingleProperty(this.propertyId, this.locationId, subcategory.getSubcategoryId(), new AuthAPIResponse<RankingResult>() {
				public void onSuccess(RankingResult result) {
					List<Property> rankings = result.getRankedProperties();
					if (rankings.size() == 1) {
						showVotingSubcategories(result.getSubcategories(), true, result.getFacebookShare(), result.getTwitterShare());
					} else if (rankings.size() == 2) {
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
	 * Walks from the clicked view up through its parents until a view carries a tag, so a delete
	 * button nested in a row finds the row's ranking. The first non-null tag wins, and if none is
	 * found no request is sent.
	 */
	public void deleteRankClick(View view) {
		PropertyRanking ranking = null;
		for (; view != null; view = (View)view.getParent()) {
			ranking = (PropertyRanking)view.getTag();
			if (ranking != null)
				break;
		}
		
		if (ranking != null) {
			// The server replies with the rankings that remain, and they are redrawn in edit mode.
			this.apiClient.deleteRanking(ranking.getPropertyId(), this.locationId, this.selectedSubcategory.getSubcategoryId(), new AuthAPIResponse<RankingResult>() {
				public void onSuccess(RankingResult result) {
					showEditableRankings(result.getRankedProperties());
				}
			});
        }
	}
	
	/**
	 * Reads the order the user left in the RankSorter, turns it into property ids in that order
	 * and saves them for selectedSubcategory. On success the panel returns to the subcategory list
	 * in voted state with share info. When no sorter is on screen, findViewById gives null and a
	 * toast shows instead.
	 */
	public void saveEditClick(View target) {
		RankSorter llRankings = (RankSorter)findViewById(R.id.llRankings);
		
		if (llRankings != null)  {
	        List<Property> rankings = llRankings.getRankings();
	        
	        // The ids keep the sorter's order exactly, because that order is what
	        // rankAllProperties receives.
	        ArrayList<String> propertyIds = new ArrayList<String>(rankings.size());        
	        for (Property ranking : rankings) {
	        	propertyIds.add(ranking.getPropertyId());
	        }
	        
	        this.apiClient.rankAllProperties(propertyIds, this.locationId, this.selectedSubcategory.getSubcategoryId(), new AuthAPIResponse<RankingResult>() {
				public void onSuccess(RankingResult result) {
					showVotingSubcategories(result.getSubcategories(), true, result.getFacebookShare(), result.getTwitterShare());
				}
			});
		} else {
        	Toast.makeText(this, "Rankings not found.", Toast.LENGTH_SHORT).show(); 
		}
	}
	
	/**
	 * Works the same way as saveEditClick, but for the sorter shown after a new vote rather than
	 * in edit mode.
	 */
	public void saveRankSortClick(View target) {
		RankSorter llRankings = (RankSorter)findViewById(R.id.llRankings);
		
		if (llRankings != null) {
	        List<Property> rankings = llRankings.getRankings();
	        
	        ArrayList<String> propertyIds = new ArrayList<String>(rankings.size());        
	        for (Property ranking : rankings) {
	        	propertyIds.add(ranking.getPropertyId());
	        }
	        
	        this.apiClient.rankAllProperties(propertyIds, this.locationId, this.selectedSubcategory.getSubcategoryId(), new AuthAPIResponse<RankingResult>() {
				public void onSuccess(RankingResult result) {
					showVotingSubcategories(result.getSubcategories(), true, result.getFacebookShare(), result.getTwitterShare());
				}
			});
		} else {
        	Toast.makeText(this, "Rankings not found.", Toast.LENGTH_SHORT).show(); 
		}
	}

	/**
	 * Turns the two-way choice into an order: the checked property's id goes to index 0 and the
	 * other's to index 1. Example: A checked and B not gives [A, B]. With neither checked, each
	 * button writes index 1 in turn, so it ends with the last button's id and index 0 stays null.
	 */
	public void saveRankBinarySortClick(View target) {
		RadioGroup rgBinarySort = (RadioGroup)findViewById(R.id.rgBinarySort);
		
		if (rgBinarySort != null) {
			// Arrays.asList of a two-element array gives a list of two nulls, so set(0) and set(1)
			// work. An empty ArrayList with capacity 2 has size 0, and set would throw
			// IndexOutOfBoundsException.
			ArrayList<String> propertyIds = new ArrayList<String>(Arrays.asList(new String[2]));        
	        for (int i = 0; i < rgBinarySort.getChildCount(); i++) {
	        	RadioButton rb = (RadioButton) rgBinarySort.getChildAt(i);
	        	PropertyRanking r = (PropertyRanking) rb.getTag();
	        	if (rb.isChecked()) {
	        		propertyIds.set(0, r.getPropertyId());
	        	} else {
	        		propertyIds.set(1, r.getPropertyId());
	        	}
	        }
	        
	        this.apiClient.rankAllProperties(propertyIds, this.locationId, this.selectedSubcategory.getSubcategoryId(), new AuthAPIResponse<RankingResult>() {
				public void onSuccess(RankingResult result) {
					showVotingSubcategories(result.getSubcategories(), true, result.getFacebookShare(), result.getTwitterShare());
				}
			});
		} else {
        	Toast.makeText(this, "Rankings not found.", Toast.LENGTH_SHORT).show(); 
		}
	}
	
	/**
	 * Posts the review text and the bar's rating cut to an int, so 3.5 stars send 3. On success
	 * the panel shows the completion message.
	 */
	public void submitReviewClick(View target) {
		final EditText etReviewText = (EditText) findViewById(R.id.etReviewText);
		RatingBar rbRating = (RatingBar) findViewById(R.id.rbRating);
		this.apiClient.postReview(this.locationId, this.propertyId, etReviewText.getText().toString(), (int) rbRating.getRating(), new AuthAPIResponse<ReviewResult>() {
			public void onSuccess(ReviewResult reviewResult) {
				showComplete();
			}
		});
	}
	
	// OTHER EVENT HANDLERS /////////////////////////////////////////////////////
	
	public void showReviews(View target) {
		Intent intent = new Intent(this, ReviewListActivity.class);
		// ReviewListActivity receives the ids under the keys "pid" and "lid".
		intent.putExtra("pid", this.propertyId);
		intent.putExtra("lid", this.locationId);
		startActivity(intent);
	}
	
	/**
	 * Strips dashes, spaces, parentheses and dots from the shown number, so "(555) 123-4567"
	 * becomes "5551234567". ACTION_DIAL only opens the dialer with that number filled in.
	 */
	public void phoneClick(View view) {
		String phone = ((TextView)view).getText().toString().trim()
				.replace("-","").replace(" ", "").replace("(", "")
				.replace(")", "").replace(".","");
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
	    callIntent.setData(Uri.parse("tel:"+phone));
	    startActivity(callIntent);
	}
	
	public void mapClick(View view) {
		Intent intent = new Intent(this, MapActivity.class);
		// MapActivity receives type "location" and the location id as typeId.
		intent.putExtra("type", "location");
		intent.putExtra("typeId", this.locationId);
		startActivity(intent);
	}
	
	/**
	 * container is non-null here because the button is visible only when loadData found a
	 * container.
	 */
	public void containerClick(View view) {
        Intent intent = new Intent(PropertyViewActivity.this, ContainerViewActivity.class);
        intent.putExtra("containerid", this.container.getContainerId());
        intent.putExtra("locationid", this.locationId);
        startActivity(intent);
	}
	/**
	 * These start empty so the pager handlers see empty lists, not null, before loadData finishes.
	 */
	List<String> urls=new ArrayList<String>();
	List<LocationImage> locationImages = new ArrayList<LocationImage>();
	
	/**
	 * Opens a property list for the subcategory id (getSid) read from the tapped rank row's tag,
	 * scoped to this location.
	 */
	public void subcategoryRankClick(View view) {
        AggregateRanking subcategory = (AggregateRanking)view.getTag();
		Intent intent = new Intent(PropertyViewActivity.this, BasicListActivity.class);
        intent.putExtra("listProvider", new PropertyRankingListProvider(subcategory.getSid(), this.locationId, R.layout.listitem_property));
        startActivity(intent);
	}
	/**
	 * Switches to image mode: it hides the info block and shows the mini buttons and the flag
	 * button. The delete button shows only when the current image has a deleteAllowed value of 1.
	 * With no images it does nothing, which keeps get() off an empty list.
	 */
	public void pvInfoClick(View view)
	{
		if(!locationImages.isEmpty())
		{	
			this.pvInfo.setVisibility(View.INVISIBLE);
			this.miniButtons.setVisibility(View.VISIBLE);
			this.btnFlag.setVisibility(View.VISIBLE);
			this.btnDelete.setVisibility(locationImages.get(this.imageScroller.getCurrentItem()).getDeleteAllowed() == 1 ? View.VISIBLE : View.INVISIBLE);
		}
	}
	
	/**
	 * Returns to info mode. The view is never read, which lets deleteButtonClick call this with
	 * null.
	 */
	public void miniButtonClick(View view)
	{
		this.pvInfo.setVisibility(View.VISIBLE);
		this.miniButtons.setVisibility(View.INVISIBLE);
		this.btnFlag.setVisibility(View.INVISIBLE);
		this.btnDelete.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Offers two items, where index 0 launches the camera and index 1 a gallery picker. Their
	 * results come back to onActivityResult under CAMERA_CAPTURE or GALLERY_CAPTURE.
	 */
	public void cameraButtonClick(View view)
	{
	    final String[] addPhoto = {"Camera","Gallery"};
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    dialog.setTitle("Upload Image");
	    dialog.setItems(addPhoto, new DialogInterface.OnClickListener()
	    {
	    	@Override
	        public void onClick(DialogInterface dialog, int id)
	        {
	            if (id == 0)
	            {
	            	Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        	    startActivityForResult(captureIntent, CAMERA_CAPTURE);
	            }
	            if (id == 1)
	            {
	                Intent intent = new Intent();
	                intent.setType("image/*");
	                intent.setAction(Intent.ACTION_GET_CONTENT);
	                startActivityForResult(Intent.createChooser(intent,"Select Picture"),GALLERY_CAPTURE);
	            }
	        }
	    });

	    dialog.setNeutralButton("cancel", new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();}});

	    dialog.show();
	}

	/**
	 * Steps back with wrap-around, so with 4 images, position 0 goes to 3. The delete button is
	 * then re-checked for the new image, which relies on the adapter count matching
	 * locationImages.
	 */
	public void leftButtonClick(View view)
	{
		if(imageScroller.getCurrentItem()==0)
			this.imageScroller.setCurrentItem(imageScroller.getAdapter().getCount()-1);
		else
			this.imageScroller.setCurrentItem(imageScroller.getCurrentItem()-1);
		this.btnDelete.setVisibility(locationImages.get(this.imageScroller.getCurrentItem()).getDeleteAllowed() == 1 ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Steps forward with wrap-around, so with 4 images, position 3 goes to 0, and then the delete
	 * button is re-checked.
	 */
	public void rightButtonClick(View view)
	{
		if(imageScroller.getCurrentItem()==imageScroller.getAdapter().getCount()-1)
			this.imageScroller.setCurrentItem(0);
		else
			this.imageScroller.setCurrentItem(imageScroller.getCurrentItem()+1);
		this.btnDelete.setVisibility(locationImages.get(this.imageScroller.getCurrentItem()).getDeleteAllowed() == 1 ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * After confirmation, it reports the image at the pager's current position by id and URL and
	 * hides the flag button on success. The position is read when the user confirms, not when the
	 * dialog opens.
	 */
	public void flagButtonClick(View view)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Report Image?");
	    dialog.setMessage("Are you sure you want to report this image for content?")
	    .setPositiveButton("Report Image", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		apiClient.flagPhotoforModeration(locationImages.get(imageScroller.getCurrentItem()).getLocationImageId(), locationImages.get(imageScroller.getCurrentItem()).getUrl(), new AuthAPIResponse<Boolean>() {
	    			public void onSuccess(Boolean param) {
	    				btnFlag.setVisibility(View.INVISIBLE);
	    			}
	    		});
	    	}})
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }});
	    dialog.show();
	}
	
	/**
	 * After confirmation, it deletes the current image on the server. On success it removes the
	 * same position locally, rebuilds urls and the adapter so the two lists stay aligned, and
	 * shows the first image again. When no images remain, it falls back to info mode.
	 */
	public void deleteButtonClick(View view)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("Delete Image?");
	    dialog.setMessage("Are you sure you want to delete this image?")
	    .setPositiveButton("Delete Image", new DialogInterface.OnClickListener() {
	    	public void onClick(DialogInterface dialog, int id) {
	    		apiClient.deletePhoto(locationImages.get(imageScroller.getCurrentItem()).getLocationImageId(), new AuthAPIResponse<Boolean>() {
	    			public void onSuccess(Boolean param) {
	    				locationImages.remove(imageScroller.getCurrentItem());
	    				urls=new ArrayList<String>();
	    				for (LocationImage image : locationImages) {
	    					urls.add(image.getUrl());
	    				}
	    				BasicImageGallery adapter = new BasicImageGallery(PropertyViewActivity.this, urls);
	    				imageScroller.setAdapter(adapter);
	    				imageScroller.setCurrentItem(0);
	    				if(locationImages.isEmpty())
	    					miniButtonClick(null);
	    				else
	    				{
		    				btnFlag.setVisibility(View.VISIBLE);
		    				btnDelete.setVisibility(locationImages.get(imageScroller.getCurrentItem()).getDeleteAllowed() == 1 ? View.VISIBLE : View.INVISIBLE);
	    				}
	    			}
	    		});
	    	}})
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	                    dialog.cancel();
	               }});
	    dialog.show();
	}
	
	/**
	 * Runs the image upload in steps: a camera or gallery reply carries an image Uri, which goes
	 * to performCrop. The crop reply is loaded as a bitmap from the crop file, encoded as PNG and
	 * uploaded to Cloudinary in the background, then registered with the server and put first in
	 * the gallery. Any result other than RESULT_OK, such as a cancel, is ignored.
	 */
	@Override	
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CAMERA_CAPTURE) {
                // Some camera apps return no Uri, and then the toast below reports it.
                picUri = data.getData();
                if (picUri != null) {
	        		try {
	        			android.provider.MediaStore.Images.Media.getBitmap(this.getContentResolver(), picUri);
	        		} catch (FileNotFoundException e) {
	        			e.printStackTrace();
	        		} catch (IOException e) {
	        			e.printStackTrace();
	        		}
                }
                if (picUri != null) {
                    performCrop();
                }
                else
                {
                	Toast.makeText(this, "Upload failed. Your camera app is not compatible.", Toast.LENGTH_SHORT).show();
                }
            }
            else if(requestCode == GALLERY_CAPTURE)
            {
                picUri = data.getData();
                if (picUri != null)
                {
                	performCrop();
                }
                else
                {
                	Toast.makeText(this, "Upload failed. Your gallery app is not compatible.", Toast.LENGTH_SHORT).show();
                }
            }
            else if (requestCode == PIC_CROP) {
                // picUri now names the crop output file that performCrop set.
                Bitmap bmp = null;
				try {
					bmp = android.provider.MediaStore.Images.Media.getBitmap(this.getContentResolver(), picUri);
				} catch (FileNotFoundException e) {
				    e.printStackTrace();
				} catch (IOException e) {
				    e.printStackTrace();
				}            
				if (bmp == null) {
					Toast.makeText(this, "Upload failed.", Toast.LENGTH_SHORT).show();
					return;
				}
				final Bitmap uploaded = bmp;

		        ByteArrayOutputStream stream = new ByteArrayOutputStream();
		        // PNG is lossless, so the quality value of 100 has no effect on the output.
		        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
		        byte[] byteArray = stream.toByteArray();
		        
		        // The upload reads from this in-memory copy of the encoded image.
		        ByteArrayInputStream input = new ByteArrayInputStream(byteArray);
		    
		        // The upload runs in the background, and onPostExecute hands on the Cloudinary
		        // response once it has ended.
		        new UploadImageTask(new JSONObject()) {
				@Override
				protected void onPostExecute(final JSONObject result) {
		        try {
					// the upload task yields null when the upload failed
					if (result != null) {
					// The image is registered with the server using the "public_id" and "url" from
					// Cloudinary's response and the bitmap's size. If either key is missing,
					// getString throws JSONException, which is caught below and shown as a failed
					// upload.
					apiClient.addLocationImage(locationId, result.getString("public_id"), result.getString("url"), uploaded.getHeight(), uploaded.getWidth(), new APIResponse<String>() {
						public void onSuccess(String response) {
							// Builds the local record with the server's new image id, marked
							// deletable (1) and not an admin image (0). It goes at index 0 so the
							// pager, reset to 0, shows it first.
							LocationImage img = new LocationImage();
							img.setDeleteAllowed(1);
							img.setAdminImage(0);
							img.setLocationImageId(response);
							img.setUrl(result.optString("url"));
							locationImages.add(0, img);
							urls=new ArrayList<String>();
		    				for (LocationImage image : locationImages) {
		    					urls.add(image.getUrl());
		    				}
							BasicImageGallery adapter = new BasicImageGallery(PropertyViewActivity.this, urls);
							imageScroller.setAdapter(adapter);
							imageScroller.setCurrentItem(0);
						}
					});
					} else
						Toast.makeText(PropertyViewActivity.this, "Upload failed.", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(PropertyViewActivity.this, "Upload failed.", Toast.LENGTH_SHORT).show();
				}
				}
		        }.execute(input);
		    }
        }
    }
	
    /**
     * Sends picUri to a crop activity and sends its output to crop.png in the app's external cache
     * directory. picUri is reassigned before the start, so the PIC_CROP branch reads the cropped
     * file. The crop is 320 by 200 pixels at that same aspect. If no activity handles the action,
     * a toast shows and the upload flow ends there.
     */
    private void performCrop()
    {
    //take care of exceptions
        try {
        //call the standard crop action intent
            Intent cropIntent = new Intent("com.android.camera.action.CROP");
        //indicate image type and Uri
            cropIntent.setDataAndType(picUri, "image/*");
        //set crop properties: the crop goes to a file of this app's, so a picked photo stays as it was
            picUri = Uri.fromFile(new File(getExternalCacheDir(), "crop.png"));
            cropIntent.putExtra("output",  picUri);
            cropIntent.putExtra("aspectX", 320);
            cropIntent.putExtra("aspectY", 200);
            cropIntent.putExtra("outputX", 320);
            cropIntent.putExtra("outputY", 200);
            cropIntent.putExtra("scale", true);
        //retrieve data on return
            cropIntent.putExtra("return-data", true);
        //start the activity - we handle returning in onActivityResult
            startActivityForResult(cropIntent, PIC_CROP);
        }
    //respond to users whose devices do not support the crop action
        catch (ActivityNotFoundException anfe) {
        //display an error message
            String errorMessage = "Your device doesn't support the crop action!";
            Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }
    
    /**
     * Uploads the first stream given to execute to Cloudinary on a background thread and yields
     * the response JSON, or null if anything throws. The anonymous subclass in onActivityResult
     * overrides onPostExecute and acts on that result on the main thread.
     */
    private class UploadImageTask
    extends AsyncTask<ByteArrayInputStream, Void, JSONObject>{
    	JSONObject result;
        public UploadImageTask(JSONObject result)
        {
        	this.result = result;
        }

        @Override
        protected JSONObject doInBackground(ByteArrayInputStream... streams) {
            ByteArrayInputStream bais = streams[0]; 
            JSONObject result = null; 
            // Any exception, from building the client or from the upload, leaves result null,
            // which the caller reports as a failed upload.
            try {
                Cloudinary cloudinary = new Cloudinary(getBaseContext());
                result = cloudinary.uploader().upload(bais, Cloudinary.emptyMap());
            } catch (Exception e) {
                Log.e("Error", e.getMessage());
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            this.result = result;
        }
    }
    
	/**
	 * A true tag means this location is the user's current center. A click then sends "0" to clear
	 * it; otherwise it sends this location's id to set it. On success the tag and look are
	 * swapped, and a null tag counts as not set.
	 */
	public void setLocationClick(View view) {
		final Button button = (Button)view;
		final Boolean locationSet = (Boolean)button.getTag();
		
		this.apiClient.setGeolocationToLocation(locationSet != null && locationSet ? "0" : this.locationId, new AuthAPIResponse<Boolean>() {
			public void onSuccess(Boolean success) {
				if (locationSet != null && locationSet) {
					button.setTag(Boolean.valueOf(false));
					button.setBackgroundColor(getResources().getColor(R.color.pv_button_action_background));
					button.setText(getResources().getString(R.string.pv_button_setlocation_notset));
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nearby), null);
				} else {
					button.setTag(Boolean.valueOf(true));
					button.setBackgroundColor(getResources().getColor(R.color.pv_button_locationset_background));
					button.setText(getResources().getString(R.string.pv_button_setlocation_set));
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_nearby_black), null);
				}
			}
		});
	}
	
	/**
	 * The server toggles the to-do entry and replies 1 when the property is now on the list. The
	 * button follows that reply rather than its own tag.
	 */
	public void addToListClick(View view) {
		final Button button = (Button)view;
		this.apiClient.toggleToDo(this.propertyId, this.locationId, new AuthAPIResponse<Integer>() {
			public void onSuccess(Integer addedToList) {
				if (addedToList.intValue() == 1) {
					button.setTag(Boolean.valueOf(true));
					button.setBackgroundColor(getResources().getColor(R.color.pv_button_addedtolist_background));
					button.setText(getResources().getString(R.string.pv_button_addtolist_set));
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add_to_list_black), null);
				} else {
					button.setTag(Boolean.valueOf(false));
					button.setBackgroundColor(getResources().getColor(R.color.pv_button_action_background));
					button.setText(getResources().getString(R.string.pv_button_addtolist_notset));
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add_to_list), null);
				}
			}
		});
	}
	/**
	 * Works like addToListClick: the server toggles the favorite and a reply of 1 means it is now
	 * a favorite.
	 */
	public void addToFavsClick(View view) {
		final Button button = (Button)view;
		this.apiClient.toggleFavorite(this.propertyId, this.locationId, new AuthAPIResponse<Integer>() {
			public void onSuccess(Integer addedToFavs) {
				if (addedToFavs.intValue() == 1) {
					button.setTag(Boolean.valueOf(true));
					button.setBackgroundColor(getResources().getColor(R.color.pv_button_addedtofavs_background));
					button.setText(getResources().getString(R.string.pv_button_addtofavs_set));
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_heart_black), null);
				} else {
					button.setTag(Boolean.valueOf(false));
					button.setBackgroundColor(getResources().getColor(R.color.pv_button_action_background));
					button.setText(getResources().getString(R.string.pv_button_addtofavs_notset));
					button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_heart), null);
				}
			}
		});
	}
	
	public void isYourBusinessClick(View view) {
		// Opens the dialog with this location's id under the "lid" key and the fragment tag
		// "YourBusiness".
		DialogFragment reportFragment = new YourBusinessDialogFragment();    
		Bundle args = new Bundle();
		args.putString("lid", this.locationId);
		reportFragment.setArguments(args);
		reportFragment.show(getSupportFragmentManager(), "YourBusiness");
	}
	
	public void reportIncorrectClick(View view) {
		// Opens the report dialog with the location id under "lid" and the fragment tag
		// "ReportIncorrect".
		DialogFragment reportFragment = new ReportIncorrectInfoDialogFragment();    
		Bundle args = new Bundle();
		args.putString("lid", this.locationId);
		reportFragment.setArguments(args);
		reportFragment.show(getSupportFragmentManager(), "ReportIncorrect");
	}
	
	/**
	 * A layout-callable wrapper for the inherited share, which uses the share info that
	 * showVotingSubcategories last stored; that info is null until a vote is saved.
	 */
	public void facebookShare(View arg0) {
		this.facebookShare();
	}
	
	public void twitterShare(View arg0) {
		this.twitterShare();
	}
}
