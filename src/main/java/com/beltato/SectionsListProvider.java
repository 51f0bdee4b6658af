/*
 * Fills four list views (hotels, casinos, malls and categories) from a single sections request,
 * and opens a drill-down list when a row is tapped. load walks the views in that order, gives each
 * view it has not seen before a fresh adapter, and stops at the first null one; only when all four
 * are given does it go on to call queryData. queryData fetches the sections through APIClient,
 * turns each section item into a BasicListItem in its success callback, and hands each list to
 * setListItems together with its view. handleClick reads the data1 and data2 values set on those
 * items to build a PropertyListProvider for BasicListActivity. hotelsView also supplies the
 * context for the request and for most clicks, so it must be set before either of them runs.
 */
package com.beltato;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.beltato.api.APIClient;
import com.beltato.api.BasicListItem;
import com.beltato.api.Sections;
import com.beltato.helpers.WebImage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SectionsListProvider extends BasicListProvider {
	/**
	 * Version id used by Java serialization of this provider, which is a Serializable type only
	 * through its BasicListProvider superclass.
	 */
	private static final long serialVersionUID = 1L;

    /**
     * The four list views are set by load and compared there by identity, so repeat calls with the
     * same views keep their adapters. hotelsView is also the context source for queryData and for
     * non-category clicks.
     */
    private ListView hotelsView;
    private ListView casinosView;
    private ListView mallsView;
    private ListView categoriesView;
    private Context context;

	/**
	 * Passes the same row layout that every adapter in load inflates.
	 */
	public SectionsListProvider() {
		super(R.layout.listitem_property);
	}
	
	/**
	 * Requires hotelsView to be set, because it supplies the context for the resource lookup, the
	 * client and the callback. queryData is only called from load after all four views have been
	 * given.
	 */
	@Override
	protected void queryData(String sortBy) {
        // Retrieve API URL
        String apiURL = hotelsView.getContext().getApplicationContext().getResources().getString(R.string.api_url);

		// Load sections from the API
        APIClient apiClient = APIClient.getInstance(apiURL, hotelsView.getContext().getApplicationContext());
        // The four lists are filled inside this callback in a fixed order (hotels, casinos, malls,
        // categories), each from its own part of the same response.
        apiClient.getSections(new ProgressAPIResponse<Sections>(hotelsView.getContext()) {
            @Override
            public void onSuccess(Sections sections) {
                // A null response leaves all four lists exactly as they were before the request.
                if (sections == null) {
                    return;
                }

                // Each section item becomes one row: its name is the main text, its count is the
                // bubble text, and its type id goes into data1 for handleClick to pass on.
                List<Sections.SectionItem> items = sections.getHotelList();
                List<BasicListItem> listItems = new ArrayList<>(items.size());
                for (Sections.SectionItem s: items) {
                    BasicListItem listItem = new BasicListItem();
                    listItem.setMainText(s.getName());
                    // The count is always turned into a non-empty string. For example, a count of
                    // 12 shows as "12", and a count of 0 still shows as "0", because getView hides
                    // the bubble only when the text is null or empty.
                    listItem.setBubbleText(String.valueOf(s.getCount()));
                    listItem.setData1(s.getTypeId());
                    System.out.println("Yo Dawg : " + s.getTypeId());
                    listItems.add(listItem);
                }

                // Set the list items
                setListItems(hotelsView, listItems);

                // The casino rows are built the same way, into a new list sized to the casino
                // section list.
                items =  sections.getCasinoList();
                listItems = new ArrayList<>(items.size());
                for (Sections.SectionItem s: items) {
                    BasicListItem listItem = new BasicListItem();
                    listItem.setMainText(s.getName());
                    listItem.setBubbleText(String.valueOf(s.getCount()));
                    listItem.setData1(s.getTypeId());
                    listItems.add(listItem);
                }

                // Set the list items
                setListItems(casinosView, listItems);

                // The mall rows are built the same way; data2 is not set here either, so
                // handleClick treats them as containers.
                items =  sections.getMallList();
                listItems = new ArrayList<>(items.size());
                for (Sections.SectionItem s: items) {
                    BasicListItem listItem = new BasicListItem();
                    listItem.setMainText(s.getName());
                    listItem.setBubbleText(String.valueOf(s.getCount()));
                    listItem.setData1(s.getTypeId());
                    listItems.add(listItem);
                }

                // Set the list items
                setListItems(mallsView, listItems);


                // The category rows differ from the other three lists only by the data2 marker set
                // below.
                items =  sections.getCategoryList();
                listItems = new ArrayList<>(items.size());
                for (Sections.SectionItem s: items) {
                    BasicListItem listItem = new BasicListItem();
                    listItem.setMainText(s.getName());
                    listItem.setBubbleText(String.valueOf(s.getCount()));
                    listItem.setData1(s.getTypeId());
                    // This marker is what handleClick checks to open a subcategory list instead of
                    // a container list.
                    listItem.setData2("Categories");
                    listItems.add(listItem);
                }

                // Set the list items
                setListItems(categoriesView, listItems);
            }
        });
	}

	/**
	 * Attaches adapters to the hotel, casino, mall and category list views and loads the sections
	 * @param sortBy passed on to the data query
	 */
	public void load(final AdapterView<ListAdapter> hView, final AdapterView<ListAdapter> cView, final AdapterView<ListAdapter> msView, final AdapterView<ListAdapter> ctView ,String sortBy) {
		// stop when no view is given
		if (hView == null) {
			// A null hotel view clears the field and returns before any later view is looked at,
			// so no adapter is attached and no data is queried.
			this.hotelsView = null;
			return;
		}
		else {
			// A new adapter is attached only when the view differs from the stored one. Calling
			// load again with the same view keeps its adapter and the rows it already holds.
			if (this.hotelsView != hView) {
				this.hotelsView = (ListView)hView;
				// The adapter starts with an empty list; its rows arrive later, when the queryData
				// callback passes the hotel list to setListItems.
				hView.setAdapter(new ArrayAdapter<BasicListItem>(hView.getContext(), R.layout.listitem_property, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {

                    // Both overrides only delegate to ArrayAdapter and change nothing.
                    @Override
                    public BasicListItem getItem(int position) {
                        return super.getItem(position);
                    }

                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                    // A new row is inflated on every call and convertView is not reused, so each
                    // row starts from the layout's defaults before its fields are filled in.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Retrieve layout inflater
                        LayoutInflater inflater = (LayoutInflater)hView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        // attachToRoot is false because the ListView adds the row itself; passing
                        // parent still gives the row its layout params.
                        View view = inflater.inflate(R.layout.listitem_property, parent, false);
                        // Retrieve the list item
                        BasicListItem listItem = getItem(position);
                        // Retrieve resources
                        Resources resources = hView.getContext().getResources();

                        // Set main text
                        TextView tvMainText = view.findViewById(R.id.ListItem_tvMainText);
                        // Every lookup is null-checked, so a row layout without a given view just
                        // skips that field.
                        if (tvMainText != null) {
                            tvMainText.setText(listItem.getMainText());
                        }

                        // Set information text 1
                        TextView tvInfoText1 = view.findViewById(R.id.ListItem_tvInfoText1);
                        if (tvInfoText1 != null) {
                            // The info texts are hidden only when they are null. An empty string
                            // keeps the view visible but blank, whereas the pre text and the
                            // bubble are also hidden when empty.
                            if (listItem.getInfoText1() != null) {
                                tvInfoText1.setVisibility(View.VISIBLE);
                                tvInfoText1.setText(listItem.getInfoText1());
                            }
                            else {
                                tvInfoText1.setVisibility(View.GONE);
                            }
                        }

                        // Set information text 2
                        TextView tvInfoText2 = view.findViewById(R.id.ListItem_tvInfoText2);
                        if (tvInfoText2 != null) {
                            if (listItem.getInfoText2() != null) {
                                tvInfoText2.setVisibility(View.VISIBLE);
                                tvInfoText2.setText(listItem.getInfoText2());
                            }
                            else {
                                tvInfoText2.setVisibility(View.GONE);
                            }
                        }

                        // Set pre text
                        TextView tvPreText = view.findViewById(R.id.ListItem_tvPreText);
                        if (tvPreText != null) {
                            // The pre text is hidden on null or empty, e.g. "" gives GONE and "A"
                            // gives VISIBLE with "A". Section rows from queryData never set it.
                            if (listItem.getPreText() == null || listItem.getPreText().isEmpty()) {
                                tvPreText.setVisibility(View.GONE);
                            }
                            else {
                                tvPreText.setVisibility(View.VISIBLE);
                                tvPreText.setText(listItem.getPreText());
                            }
                        }

                        // Set inline image 1
                        ImageView ivThumbnail = view.findViewById(R.id.ivThumbnail);
                        if (ivThumbnail != null) {
                            // The cast requires the list view's context to be an Activity. The
                            // weak references leave the activity and the row view free to be
                            // garbage-collected while the image loads.
                            WeakReference<Activity> parentActivity = new WeakReference<>((Activity)hView.getContext());
                            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(ivThumbnail);
                            WebImage.load(parentActivity, listItem.getInlineImage1(), imageViewWeakReference);
                        }

                        // Set winner icon
                        ImageView ivWinnerIcon = view.findViewById(R.id.ListItem_ivWinnerIcon);
                        if (ivWinnerIcon != null) {
                            // The winner icon shows only for a non-empty year. queryData never
                            // sets one on section rows.
                            if (listItem.getWinnerYear() == null || listItem.getWinnerYear().isEmpty()) {
                                ivWinnerIcon.setVisibility(View.GONE);
                                // Resource id 0 means no drawable, so the hidden icon is also left
                                // without an image.
                                ivWinnerIcon.setImageResource(0);
                            }
                            else {
                                ivWinnerIcon.setVisibility(View.VISIBLE);
                                // The drawable name is built from the year string: a value V looks
                                // up icon_winner_V. If no drawable has that name, getIdentifier
                                // returns 0 and the icon stays empty.
                                ivWinnerIcon.setImageResource(resources.getIdentifier("com.beltato:drawable/icon_winner_" + listItem.getWinnerYear(), null, null));
                            }
                        }

                        // Set bubble text
                        TextView tvBubbleText = view.findViewById(R.id.ListItem_tvBubbleText);
                        // Rows built by queryData always carry a count string here, so the bubble
                        // shows whenever the layout has this view.
                        if (tvBubbleText != null) {
                            if (listItem.getBubbleText() == null || listItem.getBubbleText().isEmpty()) {
                                tvBubbleText.setVisibility(View.GONE);
                            }
                            else {
                                tvBubbleText.setVisibility(View.VISIBLE);
                                tvBubbleText.setText(listItem.getBubbleText());
                            }
                        }

                        return view;
                    }
                });
			}
		}
        // stop when no view is given
        if (cView == null) {
            this.casinosView = null;
            return;
        }
        else {
            // The identity check keeps an existing casino adapter when load is called again with
            // the same view.
            if (this.casinosView != cView) {
                this.casinosView = (ListView)cView;
                // This adapter is built like the hotel one; it only takes its inflater, resources
                // and Activity from the casino view's context.
                cView.setAdapter(new ArrayAdapter<BasicListItem>(cView.getContext(), R.layout.listitem_property, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {

                    @Override
                    public BasicListItem getItem(int position) {
                        return super.getItem(position);
                    }

                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Retrieve layout inflater
                        LayoutInflater inflater = (LayoutInflater) cView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.listitem_property, parent, false);
                        // Retrieve the list item
                        BasicListItem listItem = getItem(position);
                        // Retrieve resources
                        Resources resources = cView.getContext().getResources();

                        // Set main text
                        TextView tvMainText = view.findViewById(R.id.ListItem_tvMainText);
                        if (tvMainText != null) {
                            tvMainText.setText(listItem.getMainText());
                        }

                        // Set information text 1
                        TextView tvInfoText1 = view.findViewById(R.id.ListItem_tvInfoText1);
                        if (tvInfoText1 != null) {
                            if (listItem.getInfoText1() != null) {
                                tvInfoText1.setVisibility(View.VISIBLE);
                                tvInfoText1.setText(listItem.getInfoText1());
                            } else {
                                tvInfoText1.setVisibility(View.GONE);
                            }
                        }

                        // Set information text 2
                        TextView tvInfoText2 = view.findViewById(R.id.ListItem_tvInfoText2);
                        if (tvInfoText2 != null) {
                            if (listItem.getInfoText2() != null) {
                                tvInfoText2.setVisibility(View.VISIBLE);
                                tvInfoText2.setText(listItem.getInfoText2());
                            } else {
                                tvInfoText2.setVisibility(View.GONE);
                            }
                        }

                        // Set pre text
                        TextView tvPreText = view.findViewById(R.id.ListItem_tvPreText);
                        if (tvPreText != null) {
                            if (listItem.getPreText() == null || listItem.getPreText().isEmpty()) {
                                tvPreText.setVisibility(View.GONE);
                            } else {
                                tvPreText.setVisibility(View.VISIBLE);
                                tvPreText.setText(listItem.getPreText());
                            }
                        }

                        // Set inline image 1
                        ImageView ivThumbnail = view.findViewById(R.id.ivThumbnail);
                        if (ivThumbnail != null) {
                            WeakReference<Activity> parentActivity = new WeakReference<>((Activity)cView.getContext());
                            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(ivThumbnail);
                            WebImage.load(parentActivity, listItem.getInlineImage1(), imageViewWeakReference);
                        }

                        // Set winner icon
                        ImageView ivWinnerIcon = view.findViewById(R.id.ListItem_ivWinnerIcon);
                        if (ivWinnerIcon != null) {
                            if (listItem.getWinnerYear() == null || listItem.getWinnerYear().isEmpty()) {
                                ivWinnerIcon.setVisibility(View.GONE);
                                ivWinnerIcon.setImageResource(0);
                            }
                            else {
                                ivWinnerIcon.setVisibility(View.VISIBLE);
                                // The casino rows use the same icon_winner_V drawables as the
                                // hotel rows.
                                ivWinnerIcon.setImageResource(resources.getIdentifier("com.beltato:drawable/icon_winner_" + listItem.getWinnerYear(), null, null));
                            }
                        }

                        // Set bubble text
                        TextView tvBubbleText = view.findViewById(R.id.ListItem_tvBubbleText);
                        if (tvBubbleText != null) {
                            if (listItem.getBubbleText() == null || listItem.getBubbleText().isEmpty()) {
                                tvBubbleText.setVisibility(View.GONE);
                            } else {
                                tvBubbleText.setVisibility(View.VISIBLE);
                                tvBubbleText.setText(listItem.getBubbleText());
                            }
                        }

                        return view;
                    }
                });
            }
        }

        // stop when no view is given
        if (msView == null) {
            this.mallsView = null;
            return;
        }
        else {
            // A mall adapter is attached only for a view not seen before; an unchanged view keeps
            // its rows.
            if (this.mallsView != msView) {
                this.mallsView = (ListView)msView;
                // Same row binding as the hotel adapter, with the mall view's context for
                // inflation, resources and image loading.
                msView.setAdapter(new ArrayAdapter<BasicListItem>(msView.getContext(), R.layout.listitem_property, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {

                    @Override
                    public BasicListItem getItem(int position) {
                        return super.getItem(position);
                    }

                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Retrieve layout inflater
                        LayoutInflater inflater = (LayoutInflater) msView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.listitem_property, parent, false);
                        // Retrieve the list item
                        BasicListItem listItem = getItem(position);
                        // Retrieve resources
                        Resources resources = msView.getContext().getResources();

                        // Set main text
                        TextView tvMainText = view.findViewById(R.id.ListItem_tvMainText);
                        if (tvMainText != null) {
                            tvMainText.setText(listItem.getMainText());
                        }

                        // Set information text 1
                        TextView tvInfoText1 = view.findViewById(R.id.ListItem_tvInfoText1);
                        if (tvInfoText1 != null) {
                            if (listItem.getInfoText1() != null) {
                                tvInfoText1.setVisibility(View.VISIBLE);
                                tvInfoText1.setText(listItem.getInfoText1());
                            } else {
                                tvInfoText1.setVisibility(View.GONE);
                            }
                        }

                        // Set information text 2
                        TextView tvInfoText2 = view.findViewById(R.id.ListItem_tvInfoText2);
                        if (tvInfoText2 != null) {
                            if (listItem.getInfoText2() != null) {
                                tvInfoText2.setVisibility(View.VISIBLE);
                                tvInfoText2.setText(listItem.getInfoText2());
                            } else {
                                tvInfoText2.setVisibility(View.GONE);
                            }
                        }

                        // Set pre text
                        TextView tvPreText = view.findViewById(R.id.ListItem_tvPreText);
                        if (tvPreText != null) {
                            if (listItem.getPreText() == null || listItem.getPreText().isEmpty()) {
                                tvPreText.setVisibility(View.GONE);
                            } else {
                                tvPreText.setVisibility(View.VISIBLE);
                                tvPreText.setText(listItem.getPreText());
                            }
                        }

                        // Set inline image 1
                        ImageView ivThumbnail = view.findViewById(R.id.ivThumbnail);
                        if (ivThumbnail != null) {
                            WeakReference<Activity> parentActivity = new WeakReference<>((Activity)msView.getContext());
                            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(ivThumbnail);
                            WebImage.load(parentActivity, listItem.getInlineImage1(), imageViewWeakReference);
                        }

                        // Set winner icon
                        ImageView ivWinnerIcon = view.findViewById(R.id.ListItem_ivWinnerIcon);
                        if (ivWinnerIcon != null) {
                            if (listItem.getWinnerYear() == null || listItem.getWinnerYear().isEmpty()) {
                                ivWinnerIcon.setVisibility(View.GONE);
                                ivWinnerIcon.setImageResource(0);
                            }
                            else {
                                ivWinnerIcon.setVisibility(View.VISIBLE);
                                ivWinnerIcon.setImageResource(resources.getIdentifier("com.beltato:drawable/icon_winner_" + listItem.getWinnerYear(), null, null));
                            }
                        }

                        // Set bubble text
                        TextView tvBubbleText = view.findViewById(R.id.ListItem_tvBubbleText);
                        if (tvBubbleText != null) {
                            if (listItem.getBubbleText() == null || listItem.getBubbleText().isEmpty()) {
                                tvBubbleText.setVisibility(View.GONE);
                            } else {
                                tvBubbleText.setVisibility(View.VISIBLE);
                                tvBubbleText.setText(listItem.getBubbleText());
                            }
                        }

                        return view;
                    }
                });
            }
        }

        // stop when no view is given
        if (ctView == null) {
            this.categoriesView = null;
            return;
        }
        else {
            // The category view is the last one; the identity check works as it does for the other
            // three.
            if (this.categoriesView != ctView) {
                this.categoriesView = (ListView)ctView;
                // Same row binding again, using the category view's context.
                ctView.setAdapter(new ArrayAdapter<BasicListItem>(ctView.getContext(), R.layout.listitem_property, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {

                    @Override
                    public BasicListItem getItem(int position) {
                        return super.getItem(position);
                    }

                    @Override
                    public int getCount() {
                        return super.getCount();
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // Retrieve layout inflater
                        LayoutInflater inflater = (LayoutInflater) ctView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.listitem_property, parent, false);
                        // Retrieve the list item
                        BasicListItem listItem = getItem(position);
                        // Retrieve resources
                        Resources resources = ctView.getContext().getResources();

                        // Set main text
                        TextView tvMainText = view.findViewById(R.id.ListItem_tvMainText);
                        if (tvMainText != null) {
                            tvMainText.setText(listItem.getMainText());
                        }

                        // Set information text 1
                        TextView tvInfoText1 = view.findViewById(R.id.ListItem_tvInfoText1);
                        if (tvInfoText1 != null) {
                            if (listItem.getInfoText1() != null) {
                                tvInfoText1.setVisibility(View.VISIBLE);
                                tvInfoText1.setText(listItem.getInfoText1());
                            } else {
                                tvInfoText1.setVisibility(View.GONE);
                            }
                        }

                        // Set information text 2
                        TextView tvInfoText2 = view.findViewById(R.id.ListItem_tvInfoText2);
                        if (tvInfoText2 != null) {
                            if (listItem.getInfoText2() != null) {
                                tvInfoText2.setVisibility(View.VISIBLE);
                                tvInfoText2.setText(listItem.getInfoText2());
                            } else {
                                tvInfoText2.setVisibility(View.GONE);
                            }
                        }

                        // Set pre text
                        TextView tvPreText = view.findViewById(R.id.ListItem_tvPreText);
                        if (tvPreText != null) {
                            if (listItem.getPreText() == null || listItem.getPreText().isEmpty()) {
                                tvPreText.setVisibility(View.GONE);
                            } else {
                                tvPreText.setVisibility(View.VISIBLE);
                                tvPreText.setText(listItem.getPreText());
                            }
                        }

                        // Set inline image 1
                        ImageView ivThumbnail = view.findViewById(R.id.ivThumbnail);
                        if (ivThumbnail != null) {
                            WeakReference<Activity> parentActivity = new WeakReference<>((Activity)ctView.getContext());
                            WeakReference<ImageView> imageViewWeakReference = new WeakReference<>(ivThumbnail);
                            WebImage.load(parentActivity, listItem.getInlineImage1(), imageViewWeakReference);
                        }

                        // Set winner icon
                        ImageView ivWinnerIcon = view.findViewById(R.id.ListItem_ivWinnerIcon);
                        if (ivWinnerIcon != null) {
                            if (listItem.getWinnerYear() == null || listItem.getWinnerYear().isEmpty()) {
                                ivWinnerIcon.setVisibility(View.GONE);
                                ivWinnerIcon.setImageResource(0);
                            }
                            else {
                                ivWinnerIcon.setVisibility(View.VISIBLE);
                                ivWinnerIcon.setImageResource(resources.getIdentifier("com.beltato:drawable/icon_winner_" + listItem.getWinnerYear(), null, null));
                            }
                        }

                        // Set bubble text
                        TextView tvBubbleText = view.findViewById(R.id.ListItem_tvBubbleText);
                        if (tvBubbleText != null) {
                            if (listItem.getBubbleText() == null || listItem.getBubbleText().isEmpty()) {
                                tvBubbleText.setVisibility(View.GONE);
                            } else {
                                tvBubbleText.setVisibility(View.VISIBLE);
                                tvBubbleText.setText(listItem.getBubbleText());
                            }
                        }

                        return view;
                    }
                });
            }
            // This is reached only after all four views are non-null, and it runs on every such
            // call even when all adapters were kept, so each load fetches the sections again.
            queryData(sortBy);
        }
	}

    /**
     * Opens BasicListActivity with a provider built from the tapped row. The kind of list depends
     * on data2, which queryData sets only on category rows.
     */
    @Override
    public void handleClick(BasicListItem listItem) {
        // "Categories".equals tolerates a null data2, so hotel, casino and mall rows (data2 unset)
        // all take this branch.
        if(!"Categories".equals(listItem.getData2())){
            // Create intent for openning another the basic list activity
            Intent intent = new Intent(this.hotelsView.getContext(), BasicListActivity.class);
            // Builds a "container" provider from the row's type id (data1, cast back to String)
            // and its name, then passes it as the "listProvider" extra. The hotel view's context
            // is used even for casino and mall rows, so hotelsView must be set.
            PropertyListProvider containerList = new PropertyListProvider(R.layout.listitem_property, "container", (String) listItem.getData1(), listItem.getMainText());
            intent.putExtra("listProvider", containerList);
            this.hotelsView.getContext().startActivity(intent);
        } else {
            // Create intent for openning another the basic list activity
            Intent intent = new Intent(this.categoriesView.getContext(), BasicListActivity.class);
            // Category rows open a "subcategory" provider with the same type id and name values,
            // started from the category view's context.
            PropertyListProvider categoryList = new PropertyListProvider(R.layout.listitem_property, "subcategory", (String) listItem.getData1(), listItem.getMainText());
            intent.putExtra("listProvider", categoryList);
            this.categoriesView.getContext().startActivity(intent);
        }
    }
}
