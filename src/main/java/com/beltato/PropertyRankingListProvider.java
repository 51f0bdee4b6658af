/*
 * Shows one location's rankings within one subcategory, fetched from the API, through a custom
 * ArrayAdapter that mixes fixed rows with data rows. load installs the adapter on the given view
 * and calls queryData. The shared response callback then sets title, currentRank, rankingsCount
 * and visibleRankings and hands the base class one flat item list, with ranked entries first and
 * other-ranking entries after them. The adapter maps each screen position onto that list by
 * skipping a title header, a current-rank row, an optional show-next-5 row, a rank-it button and
 * an other-rankings header. handleClick either widens the visible window by five or opens another
 * screen.
 */
package com.beltato;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltato.api.APIClient;
import com.beltato.api.APIResponse;
import com.beltato.api.BasicListItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyRankingListProvider extends BasicListProvider {
    private static final long serialVersionUID = 1L;
    /**
     * Location and subcategory ids are sent together with every ranking-summary request; sid is
     * also passed to the sort screen by the rank-it button.
     */
    private String lid;
    private String sid;
    private String currentRank;
    /**
     * Number of ranked entries currently shown; 0 means not yet chosen, so the first response
     * picks min(rankingsCount, 5). It persists across reloads, so a window the user widened is
     * kept and only clamped to the new count.
     */
    private int visibleRankings = 0;
    private int rankingsCount = 0;
    /**
     * Transient because the provider travels as a Serializable intent extra; after deserialisation
     * it is null and queryData rebuilds it on demand.
     */
    private transient APIResponse<JSONObject> apiResponse;
    
    public PropertyRankingListProvider(String sid, String lid, int cellLayoutId) {
        super(cellLayoutId);
        this.sid = sid;
        this.lid = lid;
    }
    
    /**
     * Default deserialisation only, which leaves the transient apiResponse null; the lazy check in
     * queryData relies on that.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
    }
    
    /**
     * Needs adapterView to be set already, since the progress callback takes its Context; load
     * assigns adapterView before it calls queryData.
     */
    private void initApiResponse() {
        apiResponse = new ProgressAPIResponse<JSONObject>(adapterView.getContext()) {
            @Override
            public void onSuccess(final JSONObject response) {
            	// A null body leaves the previous title, counts and items as they were.
            	if (response==null) {
            		return;
            	}
                
                PropertyRankingListProvider.this.setTitle(response.optString("title"));
                PropertyRankingListProvider.this.currentRank = response.optString("currentRank");
                
                List<BasicListItem> listItems = new ArrayList<BasicListItem>();
                int i=0;
                
                JSONArray rankings = response.optJSONArray("rankings");
                PropertyRankingListProvider.this.rankingsCount = rankings.length();
                
                // Window rule: the first load shows min(count, 5) and later loads only clamp. E.g.
                // 12 rankings gives 5 visible, two show-next-5 clicks give 12 (15 clamped), and a
                // reload returning 8 clamps that to 8.
                if (PropertyRankingListProvider.this.visibleRankings == 0) {
                    if (PropertyRankingListProvider.this.rankingsCount < 5) {
                        PropertyRankingListProvider.this.visibleRankings = PropertyRankingListProvider.this.rankingsCount;
                    } else {
                        PropertyRankingListProvider.this.visibleRankings = 5;
                    }
                } else if (PropertyRankingListProvider.this.visibleRankings > PropertyRankingListProvider.this.rankingsCount) {
                    PropertyRankingListProvider.this.visibleRankings = PropertyRankingListProvider.this.rankingsCount;
                }
                
                for (i=0; i<rankings.length(); i++) {
                    JSONObject jobj = rankings.optJSONObject(i);
                    BasicListItem item = new BasicListItem();
                    item.setMainText(jobj.optString("ranking"));
                    
                    // Passing null as the fallback tells a missing distance, shown as "?", apart
                    // from a present one, shown with a mile suffix such as "2.3 mi".
                    String dist = jobj.optString("distance", null);
                    item.setBubbleText((dist==null ? "?" : dist + " mi"));
                    
                    item.setData1(jobj.optString("locationid"));
                    
                    listItems.add(item);
                }
                
                // Other rankings are appended after all ranked entries, hidden ones included, so
                // their list index starts at rankingsCount; getItem's offset arithmetic depends on
                // this order.
                JSONArray otherRankings = response.optJSONArray("otherRankings");
                
                for (i=0; i<otherRankings.length(); i++) {
                    JSONObject jobj = otherRankings.optJSONObject(i);
                    BasicListItem item = new BasicListItem();
                    item.setMainText(jobj.optString("name"));
                    item.setData1(jobj.optString("locationid"));
                    item.setData2(jobj.optString("subcategoryid"));
                    
                    listItems.add(item);
                }
                
                PropertyRankingListProvider.this.setListItems(listItems);
            }
        };
    }
    
    @Override
    public void load(AdapterView<ListAdapter> adapterView, final String sortBy) {
        if (adapterView == null) {
            this.adapterView = null;
        } else {
            // A new adapter is built only when the target view changes; a repeat load on the same
            // view just fetches again.
            if (this.adapterView != adapterView) {
                this.adapterView = adapterView;
                // getItem treats the backing list as ranked items followed by other-ranking items,
                // the order onSuccess builds; the fixed rows exist only in the position arithmetic
                // below.
                adapterView.setAdapter(new ArrayAdapter<BasicListItem>(adapterView.getContext(), this.cellLayoutId, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {
                    @Override
                    public BasicListItem getItem(int position) {
                        BasicListItem item = null;
                        
                        if (position < 2) {
                            item = null;
                        } else if (position < (PropertyRankingListProvider.this.visibleRankings + 2)) {
                            item = super.getItem(position - 2);
                        } else if (PropertyRankingListProvider.this.visibleRankings != PropertyRankingListProvider.this.rankingsCount && position == PropertyRankingListProvider.this.visibleRankings + 2) {
                            item = new BasicListItem();
                            item.setData1("ShowNext5");
                        } else if (position < (PropertyRankingListProvider.this.visibleRankings + (PropertyRankingListProvider.this.visibleRankings == PropertyRankingListProvider.this.rankingsCount ? 4 : 5))) {
                            item = null;
                        } else {
                            item = super.getItem(position - (PropertyRankingListProvider.this.visibleRankings != PropertyRankingListProvider.this.rankingsCount ? 5 : 4) + (PropertyRankingListProvider.this.rankingsCount - PropertyRankingListProvider.this.visibleRankings));
                        }
                        
                        return item;
                    }
                    
                    @Override
                    public int getCount() {
                        // Backing size plus the fixed rows, minus the hidden rankings. E.g. 12
                        // rankings, 3 others and 5 visible give 15 + 5 - 7 = 13 rows (header,
                        // current rank, 5 rankings, show next, button, header, 3 others); with all
                        // 12 visible it is 15 + 4 = 19.
                        return (PropertyRankingListProvider.this.rankingsCount == PropertyRankingListProvider.this.visibleRankings) ? super.getCount() + 4 : super.getCount() + 5 - (PropertyRankingListProvider.this.rankingsCount - PropertyRankingListProvider.this.visibleRankings);
                    }
                    
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        // convertView is never reused; every call inflates a new row, so header,
                        // button and cell layouts never get mixed up.
                        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view;
                        
                        if (position == 0) {
                            view = inflater.inflate(PropertyRankingListProvider.this.headerLayoutId, parent, false);
                            
                            TextView tvMainText = (TextView) view.findViewById(R.id.tvTitle);
                            tvMainText.setText(PropertyRankingListProvider.this.title);
                        } else if (position == 1) {
                            view = inflater.inflate(PropertyRankingListProvider.this.cellLayoutId, parent, false);
                            
                            TextView tvMainText = (TextView) view.findViewById(R.id.ListItem_tvMainText);
                            
                            if (tvMainText != null) {
                                tvMainText.setText(PropertyRankingListProvider.this.currentRank);
                            }
                            
                            View arrowView = view.findViewById(R.id.ListItem_ivArrow);
                            arrowView.setVisibility(View.GONE);
                        } else if (position < (PropertyRankingListProvider.this.visibleRankings + 2)) {
                            view = inflater.inflate(PropertyRankingListProvider.this.cellLayoutId, parent, false);
                            
                            BasicListItem listItem = getItem(position);
                            
                            TextView tvMainText = (TextView) view.findViewById(R.id.ListItem_tvMainText);
                            if (tvMainText != null) {
                                tvMainText.setText(listItem.getMainText());
                            }
                            
                            TextView tvBubbleText = (TextView) view.findViewById(R.id.ListItem_tvBubbleText);
                            if (tvBubbleText != null) {
                                // Null or empty bubble text hides the bubble instead of showing an
                                // empty badge.
                                if (listItem.getBubbleText() != null && !listItem.getBubbleText().equals("")) {
                                    tvBubbleText.setVisibility(View.VISIBLE);
                                    tvBubbleText.setText(listItem.getBubbleText());
                                } else {
                                    tvBubbleText.setVisibility(View.GONE);
                                }
                            }
                            
                        } else if (PropertyRankingListProvider.this.visibleRankings != PropertyRankingListProvider.this.rankingsCount && position == PropertyRankingListProvider.this.visibleRankings + 2) {
                            view = inflater.inflate(PropertyRankingListProvider.this.cellLayoutId, parent, false);
                            
                            TextView tvMainText = (TextView) view.findViewById(R.id.ListItem_tvMainText);
                            if (tvMainText != null) {
                                tvMainText.setText(R.string.show_next_5);
                            }
                            
                            View arrowView = view.findViewById(R.id.ListItem_ivArrow);
                            arrowView.setVisibility(View.GONE);
                        } else if (position == (PropertyRankingListProvider.this.visibleRankings + (PropertyRankingListProvider.this.visibleRankings == PropertyRankingListProvider.this.rankingsCount ? 2 : 3))) {
                            view = inflater.inflate(R.layout.listitem_rankit_button, parent, false);
                            
                            view.findViewById(R.id.click_rankit).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the sort screen for this subcategory and passes the
                                    // title loaded from the response.
                                    Intent intent = new Intent(getContext(), SortRankingsActivity.class);
                                    intent.putExtra("subcategoryId", PropertyRankingListProvider.this.sid);
                                    intent.putExtra("subcategoryName", PropertyRankingListProvider.this.title);
                                    getContext().startActivity(intent);
                                }
                            });
                        } else if (position == (PropertyRankingListProvider.this.visibleRankings + (PropertyRankingListProvider.this.visibleRankings == PropertyRankingListProvider.this.rankingsCount ? 3 : 4))) {
                            view = inflater.inflate(PropertyRankingListProvider.this.headerLayoutId, parent, false);
                            
                            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                            tvTitle.setText(R.string.other_rankings);
                        } else {
                            view = inflater.inflate(PropertyRankingListProvider.this.cellLayoutId, parent, false);
                            
                            BasicListItem listItem = getItem(position);
                            
                            TextView tvMainText = (TextView) view.findViewById(R.id.ListItem_tvMainText);
                            if (tvMainText != null) {
                            	if(listItem == null){
                            		tvMainText.setText("This one is null");
                            		return view;
                            	}
                                tvMainText.setText(listItem.getMainText());
                            }
                        }
                        
                        TextView tvBubbleText = (TextView) view.findViewById(R.id.ListItem_tvBubbleText);
                        if (tvBubbleText != null) {
                            // Only ranked-entry rows (positions 2 to visibleRankings+1) keep a
                            // bubble; on every other row that uses the shared cell layout it is
                            // hidden.
                            if (position > PropertyRankingListProvider.this.visibleRankings + 1 || position < 2) {
                                tvBubbleText.setVisibility(View.GONE);
                            }
                        }
                        
                        // The winner icon and pre-text are hidden on every row whose inflated
                        // layout contains them.
                        ImageView ivWinnerIcon = (ImageView) view.findViewById(R.id.ListItem_ivWinnerIcon);
                        if (ivWinnerIcon != null) {
                            ivWinnerIcon.setVisibility(View.GONE);
                        }
                        
                        TextView tvPreText = (TextView) view.findViewById(R.id.ListItem_tvPreText);
                        if (tvPreText != null) {
                            tvPreText.setVisibility(View.GONE);
                        }
                        
                        return view;
                    }
                });
            }
            
            queryData(sortBy);
        }
    }
    
    @Override
    protected void queryData(String sortBy) {
        // The client is looked up on each request from the API base URL resource. The one response
        // callback is created on first use and reused for every later query.
        String baseUrl = getContext().getApplicationContext().getResources().getString(R.string.api_url);
        APIClient apiClient = APIClient.getInstance(baseUrl, getContext().getApplicationContext());
        if (apiResponse == null) {
            initApiResponse();
        }
        apiClient.getRankingPropertySummary(lid, sid, apiResponse);
    }
    
    @Override
    public void handleClick(BasicListItem listItem) {
        // Row data picks the action. The ShowNext5 marker widens the window, a row without data2
        // opens the property view for data1, and a data2 value, which onSuccess sets only on
        // other-ranking rows, opens a new ranking list for that location and subcategory.
        String lid = (String) listItem.getData1();
        String sid = (String) listItem.getData2();
        
        if (lid != null) {
            if (lid.equals("ShowNext5")) {
                // Grows by five and then clamps, e.g. 10 of 12 becomes 12. notifyDataSetChanged
                // makes getCount and getItem recompute, and the expander row disappears once every
                // ranking is shown.
                this.visibleRankings += 5;
                
                if (this.visibleRankings > this.rankingsCount) {
                    this.visibleRankings = this.rankingsCount;
                }
                
                ((BaseAdapter) adapterView.getAdapter()).notifyDataSetChanged();
            } else if (sid == null) {
                Intent intent = new Intent(getContext(), PropertyViewActivity.class);
                intent.putExtra("locationId", lid);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), BasicListActivity.class);
                // The new provider starts with visibleRankings 0 and is serialized into the
                // intent.
                intent.putExtra("listProvider", new PropertyRankingListProvider(sid, lid, R.layout.listitem_property));
                getContext().startActivity(intent);
            }
        }
    }
}
