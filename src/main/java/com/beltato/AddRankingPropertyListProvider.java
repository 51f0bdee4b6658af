/*
 * Lists the subcategory rankings of one type and lets the user switch, row by row, whether each
 * property is ranked. queryData fetches the rankings and turns each into a list item with the
 * name, the property id in data1 and the ranked flag in data2. handleClick calls the delete or the
 * rank endpoint according to that flag, and flips the flag on success. load installs an adapter
 * that wraps these items between a header row and a footer row whose button closes the hosting
 * activity, then queries again.
 */
package com.beltato;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltato.api.APIClient;
import com.beltato.api.BasicListItem;
import com.beltato.api.RankingResult;
import com.beltato.api.SubcategoryRanking;

import java.util.ArrayList;
import java.util.List;

public class AddRankingPropertyListProvider extends BasicListProvider {
    /**
     * Uses the ranking-property cell layout; typeId chooses which rankings are fetched and
     * changed.
     */
    public AddRankingPropertyListProvider(String typeId, String title) {
        super(R.layout.listitem_ranking_property);
        this.typeId = typeId;
        setTitle(title);
    }
    
    @Override
    protected void queryData(String sortKey) {
        APIClient apiClient = APIClient.getInstance(getContext().getString(R.string.api_url), getContext());
        apiClient.getAllSubcategoryRankings(typeId, new ProgressAPIResponse<List<SubcategoryRanking>>(getContext()) {
            @Override
            public void onSuccess(List<SubcategoryRanking> data) {
                // A ranking counts as ranked when getIsRanked() is above zero.
                List<BasicListItem> listItems = new ArrayList<BasicListItem>(data.size());
                for (SubcategoryRanking property : data) {
                    BasicListItem listItem = new BasicListItem();
                    listItem.setMainText(property.getName());
                    listItem.setData1(property.getPropertyId());
                    listItem.setData2(property.getIsRanked() > 0);
                    listItems.add(listItem);
                }
                setListItems(listItems);
            }
        });
    }

    @Override
    public void handleClick(final BasicListItem listItem) {
        APIClient apiClient = APIClient.getInstance(getContext().getString(R.string.api_url), getContext());
        // The id and flag were stored by queryData, and the flag decides between removing and
        // adding the ranking.
        final String pid = (String)listItem.getData1();
        final boolean isRanked = (Boolean)listItem.getData2();
        if (isRanked)
            apiClient.deleteRanking(pid, null, typeId, new ProgressAPIResponse<RankingResult>(getContext()) {
                @Override
                public void onSuccess(RankingResult data) {
                    // The flag is flipped only after the server succeeds. The whole adapter is
                    // then told to redraw, so the row switches to the layout for its new state.
                    listItem.setData2(!isRanked);
                    ((ArrayAdapter<BasicListItem>)adapterView.getAdapter()).notifyDataSetChanged();
                }
            });
        else
            apiClient.rankSingleProperty(pid, null, typeId, new ProgressAPIResponse<RankingResult>(getContext()) {
                @Override
                public void onSuccess(RankingResult data) {
                    listItem.setData2(!isRanked);
                    ((ArrayAdapter<BasicListItem>)adapterView.getAdapter()).notifyDataSetChanged();
                }
            });
    }

    @Override
    public void load(final AdapterView<ListAdapter> adapterView, String reloadKey)
    {
        // Passing null drops the held view and runs no query.
        if (adapterView == null) {
            this.adapterView = null;
        } else {
            // A new adapter is made only when the view changes. Reloading the same view keeps its
            // adapter and only queries again.
            if (this.adapterView != adapterView) {
                this.adapterView = adapterView;
                adapterView.setAdapter(new ArrayAdapter<BasicListItem>(adapterView.getContext(), cellLayoutId, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()) {
                    @Override
                    public BasicListItem getItem(int position) {
                        // Positions are shifted by one for the header. With 3 items, getCount is
                        // 5: position 0 is the header, 1 to 3 map to items 0 to 2, and 4, the
                        // footer, also returns null.
                        return position == 0 || position > super.getCount() ? null : super.getItem(position - 1);
                    }

                    @Override
                    public int getCount() {
                        // One extra row each for the header and the footer.
                        return super.getCount() + 2;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view;

                        if (position == 0)
                        {
                            view = inflater.inflate(headerLayoutId, parent, false);
                            TextView tvMainText = (TextView)view.findViewById(R.id.tvTitle);
                            tvMainText.setText(title);
                        }
                        else if (position + 1 == getCount()) {
                            // The last position is the footer. Its button casts the adapter's
                            // context to an Activity and finishes it.
                            view = inflater.inflate(R.layout.listitem_addrankings_footer, parent, false);
                            view.findViewById(R.id.click_rankings_sort).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View target) {
                                    ((Activity)getContext()).finish();
                                }});
                        }
                        else
                        {
                            final BasicListItem listItem = getItem(position);
                            // convertView is not reused; each row is inflated from the layout that
                            // matches its ranked flag.
                            if ((Boolean)listItem.getData2())
                                view = inflater.inflate(R.layout.listitem_ranking_property_ranked, parent, false);
                            else
                                view = inflater.inflate(cellLayoutId, parent, false);
                            TextView tvMainText = (TextView)view.findViewById(R.id.ListItem_tvMainText);
                            // If the inflated cell has no main text view, the row is shown without
                            // a name.
                            if (tvMainText != null)
                                tvMainText.setText(listItem.getMainText());
                        }
                        return view;
                    }
                });
            }
            
            // Runs whether or not the adapter was replaced.
            queryData(reloadKey);
        }
    }

    private static final long serialVersionUID = 1L;
}
