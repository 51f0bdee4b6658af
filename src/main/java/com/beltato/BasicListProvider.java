package com.beltato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.beltato.api.BasicListItem;
import com.beltato.helpers.WebImage;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of <code>BasicListItems</code>. Handles sorting and paging.
 */
public abstract class BasicListProvider implements Serializable {

	private static final long serialVersionUID = 1L;
	String title;
	protected int cellLayoutId;
	int headerLayoutId;
	/**
	 * Transient, so it is dropped when the provider travels as the "listProvider" Intent extra; it
	 * stays null until load() attaches a view again.
	 */
	transient protected AdapterView<ListAdapter> adapterView;
	FrameLayout adFrame = null;
	WebView adView = null;
	
	/** Should we pad the list with an extra first row? <br>
	 * This allows the inclusion of a title row.
	 */
	boolean includeTitleRow = true; 
	/**
	 * Paging state for "nearby" lists: a "load more" footer is shown while visibleItems differs
	 * from itemsCount.
	 */
	int visibleItems = 0;
	int itemsCount = 0;
	
	String type;
	String typeId;
	String sortBy;
	
	public BasicListProvider(int cellLayoutId) {
		this.cellLayoutId = cellLayoutId;
		// Default header layout if not specified by derived class.
		this.headerLayoutId = R.layout.title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
	
	public String getType() {
		return type;
	}

	public void setIncludeTitleRow(boolean includeTitleRow) {
		this.includeTitleRow = includeTitleRow;
	}
	
	public boolean getIncludeTitleRow() {
		return includeTitleRow;
	}
	
	/**
	 * Convenience method to get the context. Only valid after <code>load()</code> has been called.
	 * @return the <code>Context</code> of the attached adapter view
	 */
	public Context getContext() {
		return adapterView != null ? adapterView.getContext() : null;
	}

	/**
	 * Replace the <code>BasicListItems</code> in the list. Call from main thread only.
	 * @param listItems objects to be shown
	 */
	protected void setListItems(List<BasicListItem> listItems) {
		// Unchecked cast: only works once load() has installed its ArrayAdapter on adapterView;
		// before that adapterView is null and this throws.
		ArrayAdapter<BasicListItem> arrayAdapter = ((ArrayAdapter<BasicListItem>) adapterView.getAdapter());
		arrayAdapter.clear();
		for (BasicListItem listItem : listItems) {
			arrayAdapter.add(listItem);
		}
	}
	
	/**
	 * Same as above, but fills the given view's adapter rather than the attached one; that view
	 * must also carry an ArrayAdapter.
	 */
	protected void setListItems(AdapterView<ListAdapter> adapterView, List<BasicListItem> listItems) {
		ArrayAdapter<BasicListItem> arrayAdapter = ((ArrayAdapter<BasicListItem>) adapterView.getAdapter());
		arrayAdapter.clear();
		for (BasicListItem listItem : listItems) {
			arrayAdapter.add(listItem);
		}
	}
	
	/**
	 * Called by framework to attach the <code>BasicListProvider</code> to a UI component, and populate
	 * the UI component with data. Inits data structures, calls <code>queryData()</code> to populate
	 * components. <code>null</code> is a signal the provider should detach from the UI 
	 * component and release references.
	 * @param adapterView the list view to receive data
	 */
	public void load(AdapterView<ListAdapter> adapterView) {
		// by default, sort by order given
		load(adapterView, null);
	}
	
	
	/**
	 * A null view detaches without touching the old view's adapter. The same view keeps its
	 * adapter and is only re-queried. A different view gets a fresh, empty adapter.
	 */
	public void load(AdapterView<ListAdapter> adapterView, String sortBy) {
		// remember sort order
		this.sortBy = sortBy;
		// reset
		if (adapterView == null) { 
			this.adapterView = null;
		// new
		} else if (this.adapterView != adapterView) {		
			this.adapterView = adapterView;
			// Setup the adapter
			adapterView.setAdapter(new ArrayAdapter<BasicListItem>(adapterView.getContext(), cellLayoutId, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {
				// Maps list rows to array indexes past the inserted rows, e.g. with a title row
				// and an ad, row 2 is item 0. Title, ad and footer rows give null.
				public BasicListItem getItem(int position) {
					// Decrement the position because of the rows we insert into the list.
					int arrayPosition = position;
					if (includeTitleRow) {
						arrayPosition -= 1;
					}
					if (adView != null) arrayPosition -= 1;
					return arrayPosition < 0 || arrayPosition >= super.getCount() ? null : super.getItem(arrayPosition);
				}
				
				// Adds the inserted rows to the item count, e.g. 10 items with a title row, an ad
				// and a "bestof" footer give 13 rows.
				public int getCount() {
					// Increment the size because of the rows we insert into the list.
					int rowCount = 0;
					if (includeTitleRow) {
						rowCount += 1;
					}
					if (adView != null) rowCount += 1;
					
					// One footer row goes last. The class test uses == rather than instanceof, so
					// subclasses of SubcategoryListProvider get no footer.
					if ("bestof".equals(BasicListProvider.this.sortBy) || "trending".equals(BasicListProvider.this.sortBy)
							|| "rankings".equals(type) || "trending".equals(type)
							|| BasicListProvider.this.getClass() == SubcategoryListProvider.class) {
						rowCount += 1;
					}
					
					if ("nearby".equals(type)) {
						if (visibleItems != itemsCount) rowCount += 1;
						return Math.min(super.getCount(), visibleItems) + rowCount;
					}
					
					return super.getCount() + rowCount;
				}

				// convertView is ignored and every row is inflated fresh. Header, ad, footer and
				// item rows use different layouts, and no view types are reported, so a recycled
				// view could have the wrong layout.
				public View getView(final int position, View convertView, ViewGroup parent) {
					View view;
					
					// first row is the title
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					// Branch order must match getCount(): title at 0, ad right after it, footers
					// at the last position, items otherwise.
					if (position == 0 && includeTitleRow) {
						view = inflater.inflate(headerLayoutId, parent, false);
						TextView tvMainText = (TextView)view.findViewById(R.id.tvTitle);
						tvMainText.setText(title);
						
						if ("winners".equals(type)) {
							TextView tvSupertitle = (TextView)view.findViewById(R.id.tvSupertitle);
							// The cast assumes every "winners" provider is a PropertyListProvider,
							// as BestCategoriesActivity creates them.
							tvSupertitle.setText(getContext().getString(R.string.best_categories_header) + " " + ((PropertyListProvider) BasicListProvider.this).yearOrNid);
						}
					} else if ((includeTitleRow && adView != null && position == 1) || (!includeTitleRow && adView != null && position == 0)) {
						// The frame is built once and reused so adView is only ever given one
						// parent; adding a view that already has a parent throws.
						if (adFrame == null) {
							adFrame = new FrameLayout(getContext());
							adFrame.addView(adView);
						}
						view = adFrame;
					} else if ("nearby".equals(type) && visibleItems != itemsCount && position + 1 == getCount()) {
						view = inflater.inflate(R.layout.listitem_nearby_footer, parent, false);
						view.findViewById(R.id.click_load_more).setOnClickListener(new View.OnClickListener() {
							@Override 
							public void onClick(View target) {
								// Reveals 20 more, capped at itemsCount; the refresh lets
								// getCount() drop the footer once everything is visible.
								visibleItems += 20;
								if (BasicListProvider.this.visibleItems > BasicListProvider.this.itemsCount) BasicListProvider.this.visibleItems = BasicListProvider.this.itemsCount;
								((BaseAdapter)adapterView.getAdapter()).notifyDataSetChanged();
							}
						});
					} else if ("rankings".equals(type) && typeId != null && position + 1 == getCount()) {
						view = inflater.inflate(R.layout.listitem_rankings_footer, parent, false);
						view.findViewById(R.id.click_rankings_add_remove).setOnClickListener(new View.OnClickListener() {
							@Override 
							public void onClick(View target) {
								Intent intent = new Intent(getContext(), BasicListActivity.class);
				            	intent.putExtra("listProvider", new AddRankingPropertyListProvider(typeId, title));
				            	getContext().startActivity(intent);
							}
						});
						view.findViewById(R.id.click_rankings_sort).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View target) {
								Intent intent = new Intent(getContext(), SortRankingsActivity.class);
								intent.putExtra("subcategoryId", typeId);
								intent.putExtra("subcategoryName", title);
								getContext().startActivity(intent);
							}
						});
						view.findViewById(R.id.click_suggest_category).setOnClickListener(new View.OnClickListener() {
							@Override 
							public void onClick(View target) {
								DialogFragment submitFragment = new SuggestDialogFragment();
				        		Bundle args = new Bundle();
				        		args.putBoolean("isCategory", true);
				        		submitFragment.setArguments(args);
				            	// Requires the hosting context to be a FragmentActivity.
				            	submitFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "submit_dialog");
							}
						});
		        		// code for sharing content on FB and Twitter
						view.findViewById(R.id.ivFBShare).setOnClickListener(new View.OnClickListener() {
							@Override 
							public void onClick(View target) {
								// Sharing only works when hosted by a ShareActivity; otherwise the
								// tap does nothing.
								if(getContext() instanceof ShareActivity) {
									((ShareActivity) getContext()).facebookShare();
								}
							}
						});
						view.findViewById(R.id.ivTWShare).setOnClickListener(
								new View.OnClickListener() {
									@Override
									public void onClick(View target) {
										if(getContext() instanceof ShareActivity) {
											((ShareActivity) getContext()).twitterShare();
										}
									}
								});
					} else if (BasicListProvider.this.getClass() == SubcategoryListProvider.class && position + 1 == getCount()) {
						view = inflater.inflate(R.layout.listitem_subcategories_footer, parent, false);
						view.findViewById(R.id.click_suggest_category).setOnClickListener(new View.OnClickListener() {
							@Override 
							public void onClick(View target) {
								DialogFragment submitFragment = new SuggestDialogFragment();
				        		Bundle args = new Bundle();
				        		args.putBoolean("isCategory", true);
				        		submitFragment.setArguments(args);
				            	submitFragment.show(((FragmentActivity) getContext()).getSupportFragmentManager(), "submit_dialog");
							}
						});
					} else if (("bestof".equals(BasicListProvider.this.sortBy) || "trending".equals(BasicListProvider.this.sortBy) || "trending".equals(type)) && position + 1 == getCount()) {
						view = inflater.inflate(R.layout.listitem_ranked_order_footer, parent, false);
						view.findViewById(R.id.click_show_all).setOnClickListener(new View.OnClickListener() {
							@Override 
							public void onClick(View target) {
								// "Show all" resets the sort spinner to its first entry; the
								// context must be a BasicListActivity.
								@SuppressWarnings("unused")
								Spinner spinner = (Spinner) ((BasicListActivity) getContext()).findViewById(R.id.spinSortBy);
								((Spinner) ((BasicListActivity) getContext()).findViewById(R.id.spinSortBy)).setSelection(0);
							}
						});
					} else {
						view = inflater.inflate(cellLayoutId, parent, false);

						// fill in the content
						BasicListItem listItem = getItem(position);
						Resources resources = adapterView.getContext().getResources();
						TextView tvMainText = (TextView)view.findViewById(R.id.ListItem_tvMainText);
						if (tvMainText != null) {
							tvMainText.setText(listItem.getMainText());
						}
						TextView tvAddress = (TextView)view.findViewById(R.id.ListItem_tvAddress);
						if (tvAddress != null) {
							if (listItem.getAddress() == null || listItem.getAddress().length() == 0) {
								tvAddress.setVisibility(View.GONE);
							} else {
								tvAddress.setVisibility(View.VISIBLE);
								tvAddress.setText(listItem.getAddress());
							}
						}
						TextView tvInfoText1 = (TextView)view.findViewById(R.id.ListItem_tvInfoText1);
						if (tvInfoText1 != null) {
							if (listItem.getInfoText1() == null || listItem.getInfoText1().length() == 0) {
								tvInfoText1.setVisibility(View.GONE);
							} else {
								tvInfoText1.setVisibility(View.VISIBLE);
								tvInfoText1.setText(listItem.getInfoText1());
							}
						}
						TextView tvInfoText2 = (TextView)view.findViewById(R.id.ListItem_tvInfoText2);
						if (tvInfoText2 != null) {
							if (listItem.getInfoText2() == null) {
								tvInfoText2.setVisibility(View.GONE);
							} else {
								tvInfoText2.setVisibility(View.VISIBLE);
								tvInfoText2.setText(listItem.getInfoText2());
							}
						}
						TextView tvPreText = (TextView)view.findViewById(R.id.ListItem_tvPreText);
						if (tvPreText != null) {
							if (listItem.getPreText() == null || listItem.getPreText().equals("") || "favorites".equals(type) || "todo".equals(type)) {
								tvPreText.setVisibility(View.GONE);
							} else {
								tvPreText.setVisibility(View.VISIBLE);
								tvPreText.setText(listItem.getPreText());
							}
						}
						
						ImageView ivThumbnail = (ImageView)view.findViewById(R.id.ivThumbnail);
						if (ivThumbnail != null) {
							// Weak references stop a pending image load from holding the activity
							// or row alive; the context must be an Activity.
							WebImage.load(new WeakReference<Activity>((Activity)getContext()), listItem.getInlineImage1(), new WeakReference<ImageView>(ivThumbnail));
						}

						ImageView ivWinnerIcon = (ImageView)view.findViewById(R.id.ListItem_ivWinnerIcon);
						if (ivWinnerIcon != null) {
							if (listItem.getWinnerYear() == null || listItem.getWinnerYear().equals("")) {
								ivWinnerIcon.setVisibility(View.GONE);
								ivWinnerIcon.setImageResource(0);
							} else {
								ivWinnerIcon.setVisibility(View.VISIBLE);
								// The drawable is found by name, e.g. winner year 2014 looks up
								// icon_winner_2014. A year with no such drawable gives identifier
								// 0, which leaves the icon empty.
								ivWinnerIcon.setImageResource(resources.getIdentifier("com.beltato:drawable/icon_winner_"+listItem.getWinnerYear(), null, null));
							}
						}
						
						TextView tvBubbleText = (TextView)view.findViewById(R.id.ListItem_tvBubbleText);
						if (tvBubbleText != null) {
							if (listItem.getBubbleText() == null || listItem.getBubbleText().equals("")) {
								tvBubbleText.setVisibility(View.GONE);
							} else {
								tvBubbleText.setVisibility(View.VISIBLE);
								tvBubbleText.setText(listItem.getBubbleText());
							}
						}
					}
					
					return view;
				}
			});
		}
		// set sort order and fill the list with data
		if (adapterView != null) {
			queryData(sortBy);
		}
	}
	
	/**
	 * No-op by default; subclasses may override.
	 */
	public void handleMapClick() {
	}
	
	/**
	 * Override by subclasses to handle taps on list items.
	 * @param listItem the BasicListItem which was tapped
	 */
	abstract public void handleClick(BasicListItem listItem);
	
	/**
	 * Override by subclasses to populate the list with data.
	 */
	abstract protected void queryData(final String inSortBy);
	

}
