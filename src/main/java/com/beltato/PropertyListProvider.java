package com.beltato;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.beltato.api.APIClient;
import com.beltato.api.APIResponse;
import com.beltato.api.BasicListItem;
import com.beltato.api.NeighborhoodListItem;
import com.beltato.api.Property;
import com.beltato.api.PropertyListResult;
import com.beltato.helpers.WebImage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PropertyListProvider extends BasicListProvider {

    private static final long serialVersionUID = 1L;

    /**
     * Callbacks keep Context references and are not serialized; after deserialization they are
     * null until queryData or loadNeighborhoods calls initApiResponse again.
     */
    private transient APIResponse<PropertyListResult> apiResponse;
    private transient APIResponse<List<Property>> apiListResponse;
    private transient APIResponse<List<NeighborhoodListItem>> apiNeighborhoodResponse;
    private transient APIResponse<JSONArray> winnerResponse;


    /**
     * Search text, set only by the search constructor and reused by queryData and handleMapClick.
     */
    private String filter;
    /**
     * Winners pass it as the year to getWinnerProperties; neighborhood lists pass it to
     * getNeighborhoodProperties and send it to the map as typeId.
     */
    String yearOrNid; //year for winners, neighbhorhoodId for neighbhoods list

    public PropertyListProvider(String type, String typeId, String title) {
        this(R.layout.listitem_property, type, typeId, title);
    }

    /**
     * title may be null, as for the location lists opened from handleClick and from ad clicks; the
     * server page title can replace it later.
     */
    public PropertyListProvider(int cellLayoutId, String type, String typeId, String title) {
        super(cellLayoutId);

        this.type = type;
        this.typeId = typeId;
        setTitle(title);
    }

    /**
     * Only the winners type swaps in a header layout, which the title row of loadNeighborhoods
     * inflates when includeTitleRow is set.
     */
    public PropertyListProvider(int cellLayoutId, String type, String typeId, String title, String year) {
        this(cellLayoutId, type, typeId, title);
        yearOrNid = year;

        if(type.equals("winners")) {
            headerLayoutId = R.layout.title_winners;
        }
    }

    /**
     * typeId stays unset here, so search relies on filter alone; the title is the localized prefix
     * followed by the filter in single quotes.
     */
    public PropertyListProvider(Context ctx, String type, String filter) {
        super(R.layout.listitem_property);

        this.type = type;
        this.filter = filter;

        setTitle(ctx.getString(R.string.title_search_results) + " '" + this.filter + "'");
    }

    /**
     * srtBy is passed only to the subcategory and search calls; nearby always sorts by "distance"
     * and the other types take no sort.
     */
    @Override
    protected void queryData(String srtBy) {

        String api_url = getContext().getApplicationContext().getResources().getString(R.string.api_url);
        APIClient api = APIClient.getInstance(api_url, getContext().getApplicationContext());

        // Checking only these two fields is enough because initApiResponse always creates all four
        // callbacks together.
        if (apiResponse == null || apiListResponse == null)
            initApiResponse();

        if ("subcategory".equals(this.type)) {
            api.getPropertiesBySubcategory(this.typeId, srtBy, this.apiResponse);
        } else if ("property".equals(this.type)) {
            api.getPropertyLocations(this.typeId, this.apiResponse);
        } else if ("search".equals(this.type)) {
            api.getPropertiesBySearch(this.filter, srtBy, this.apiResponse);
        } else if ("nearby".equals(this.type)) {
            String center = api.getLocationCenter();
            // With no usable location center no request is sent; the dialog is shown instead, and
            // it needs the Context to be an APIActivity.
            if (center == null || "none".equalsIgnoreCase(center) || "pending-custom".equalsIgnoreCase(center)) {
                //show custom location setup dialog
                DialogFragment dlg = new ChangeLocationDialogFragment();
                dlg.show(((APIActivity) getContext()).getSupportFragmentManager(), "dialog_setlocation");
            } else {
                // A selected subcategory wins over a selected category, and only with neither does
                // the plain nearby call run, whose List result goes through apiListResponse
                // instead.
                if(api.getCurrentSubcategoryId() != null) {
                    api.getPropertiesBySubcategory(api.getCurrentSubcategoryId(),"distance", this.apiResponse);
                } else if(api.getCurrentCategoryId() != null) {
                    api.getPropertiesByCategory(api.getCurrentCategoryId(), "distance", this.apiResponse);
                } else {
                    api.getPropertiesNearby(this.apiListResponse);
                }
            }
        } else if("winners".equals(type)) {
            api.getWinnerProperties(this.typeId, this.yearOrNid, this.winnerResponse);
        } else if("todo".equals(type)) {
            api.getTodoProperties(this.apiResponse);
        } else if("favorites".equals(type)) {
            api.getFavoriteProperties(this.apiResponse);
        } else if("rankings".equals(type)) {
            api.getMyRankingsProperties(this.typeId, this.apiResponse);
        } else if("neighborhoodList".equals(type)) {
            api.getNeighborhoodProperties(this.typeId, this.yearOrNid, this.apiListResponse);
        } else if("container".equals(type)) {
            api.getContainerProperties(this.typeId, this.apiResponse);
        }
    }

    /**
     * Rows with a subitem count of 0 are ignored. Above 1 a nested list opens with a map button;
     * exactly 1 opens the single property view.
     */
    @Override
    public void handleClick(BasicListItem item) {
        if (item.getSubitemCount() >= 1) {
            if (item.getSubitemCount() > 1) {
                Intent intent = new Intent(getContext(), BasicListActivity.class);
                // Neighborhood rows come from loadNeighborhoods, where data1 is the neighborhood
                // id; the new list keeps this typeId as the subcategory and appends the row name
                // to the title after " @ ".
                if("neighborhood".equals(item.getData2())) {
                    PropertyListProvider listProvider = new PropertyListProvider(R.layout.listitem_property, "neighborhoodList", this.typeId, this.title + " @ " + item.getMainText(), (String) item.getData1());
                    intent.putExtra("listProvider", listProvider);
                } else {
                    // Other multi-location rows list the locations of the property whose id is in
                    // data1.
                    PropertyListProvider listProvider = new PropertyListProvider(R.layout.listitem_location, "property", (String) item.getData1(), null);
                    intent.putExtra("listProvider", listProvider);
                }
                intent.putExtra("enableMap", true);
                getContext().startActivity(intent);
            } else {
                Intent intent = new Intent(getContext(), PropertyViewActivity.class);
                // Winner rows set data1 and data2 to the same typeid, so both extras carry that
                // value.
                if(item.getData1() != null) {
                    intent.putExtra("propertyId", (String) item.getData1());
                }
                intent.putExtra("locationId", (String) item.getData2());
                getContext().startActivity(intent);
            }
        }
    }

    @Override
    public String getType() {
        return this.type;
    }

    /**
     * The map gets this list's type, its sort if any, and a type-specific key: the query for
     * search, a page count of 10 for nearby, and for neighborhood lists the neighborhood id and
     * the subcategory id under their own extras.
     */
    @Override
    public void handleMapClick() {
        Intent intent = new Intent(getContext(), MapActivity.class);
        intent.putExtra("type", this.type);
        if(this.sortBy != null) {
            intent.putExtra("sort", this.sortBy);
        }
        if ("search".equals(this.type)) {
            intent.putExtra("query", this.filter);
        } else if("nearby".equals(this.type)) {
            intent.putExtra("pages", 10);
        } else if ("neighborhoodList".equals(this.type)) {
            // Overwrites the "type" extra put above, so the map sees "neighborhood" rather than
            // "neighborhoodList".
            intent.putExtra("type", "neighborhood");
            intent.putExtra("typeId", this.yearOrNid);
            intent.putExtra("subcategoryId", this.typeId);
        } else {
            intent.putExtra("typeId", this.typeId);
        }
        getContext().startActivity(intent);
    }

    /**
     * Only default deserialization; the transient callbacks stay null, which is what the null
     * checks in queryData and loadNeighborhoods detect.
     */
    private void readObject(ObjectInputStream aInputStream) throws IOException, ClassNotFoundException {
        aInputStream.defaultReadObject();
    }


    /**
     * Numbers rows from 1 in API order, so the third property gets the pre-text "3 )".
     */
    private void populatePropertiesList(List<Property> listItemsFromAPI) {
        List<BasicListItem> listItems = new ArrayList<BasicListItem>(listItemsFromAPI.size());
        int i = 1;

        for (Property p : listItemsFromAPI) {
            BasicListItem li = new BasicListItem();
            // The location name is preferred; the property name is used only when it is null.
            li.setMainText(p.getLocationName() != null ? p.getLocationName() : p.getPropertyName());
            li.setWinnerYear(p.getBoWinnerYear());
            li.setPreText((i++) + " )");
            li.setSubitemCount(p.getLocationCount());
            li.setInfoText1(p.getAddress());
            // The bubble shows the location count only when there is more than one location; for
            // nearby lists it is overwritten below with the distance.
            li.setBubbleText(p.getLocationCount() > 1 ? String.valueOf(p.getLocationCount()) : null);
            li.setData1(p.getPropertyId());
            li.setData2(p.getLocationId());

            if(type.equals("nearby")) {
                // Distance is formatted with two decimals, for example 1.5 becomes "1.50 mi.".
                li.setBubbleText(new DecimalFormat("0.00").format(p.getDistance()) + " mi.");

            }

            listItems.add(li);
        }
        // For nearby lists the visible count starts at no more than 20 and is clamped to the item
        // count: 35 items show 20, 12 items show 12, and a previous 30 over 25 items drops to 25.
        if(type.equals("nearby")) {
            this.itemsCount = listItems.size();
            if(this.visibleItems == 0) {
                if(this.itemsCount < 20) {
                    this.visibleItems = this.itemsCount;
                } else {
                    this.visibleItems = 20;
                }
            } else if(this.visibleItems > this.itemsCount) {
                this.visibleItems = this.itemsCount;
            }
        }
        setListItems(listItems);
    }

    /**
     * Builds all four callbacks at once; each is a ProgressAPIResponse tied to the current Context
     * and passes its rows to setListItems.
     */
    private void initApiResponse() {
        this.apiResponse = new ProgressAPIResponse<PropertyListResult>(getContext()) {
            @Override
            public void onSuccess(final PropertyListResult data) {
                // A null result leaves the list, the title and the ad untouched.
                if (data != null) {
                    //show ad
                    if(data.getAd() != null) {
                        // The ad WebView is also handed to the BasicListActivity, so the Context
                        // must be that activity whenever the answer carries an ad.
                        PropertyListProvider.this.adView = new WebView(PropertyListProvider.this.getContext());
                        ((BasicListActivity)PropertyListProvider.this.getContext()).adView = PropertyListProvider.this.adView;

                        // Bridge exposed to page scripts; calls to it arrive off the UI thread,
                        // which is why unhide posts the visibility change to the UI thread with
                        // runOnUiThread.
                        class JSObject {
                            @JavascriptInterface
                            public void unhide() {
                                ((Activity)PropertyListProvider.this.getContext()).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        PropertyListProvider.this.adView.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }

                        adView.addJavascriptInterface(new JSObject(), "injectedObject");

                        // The ad stays hidden until the measuring script reports a non-zero
                        // height, and is hidden again on a load error.
                        adView.setVisibility(View.GONE);
                        adView.setWebViewClient(new WebViewClient() {

                            @Override
                            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                                super.onReceivedError(view, errorCode, description, failingUrl);
                                adView.setVisibility(View.GONE);
                            }

                            @Override
                            @TargetApi(Build.VERSION_CODES.KITKAT)
                            public void onPageFinished(WebView view, final String url) {
                                super.onPageFinished(view, url);

                                String adLoadedScript = "javascript:for(var i=0; i<document.getElementsByTagName('div').length; i++) document.getElementsByTagName('div')[i].style.backgroundColor='#232323';";
                                // The measure expression from the server is pasted straight into
                                // the script, so it must be a complete statement ending in its own
                                // semicolon.
                                String adMeasureScript = "javascript: var adHeight = " + data.getAdMeasureScript() + " if(adHeight != 0) injectedObject.unhide();" ;
                                // evaluateJavascript exists only from KitKat on; older devices run
                                // the same scripts as javascript: URLs.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                                    adView.loadUrl(adLoadedScript);
                                    adView.loadUrl(adMeasureScript);
                                } else {
                                    adView.evaluateJavascript(adLoadedScript, null);
                                    adView.evaluateJavascript(adMeasureScript, null);
                                }
                            }

                            @Override
                            public void onLoadResource(WebView view, final String url) {
                                Log.i("Google Ad URL", url);
                                if(url.toLowerCase().startsWith("http://googleads.g.doubleclick.net/aclk")) {
                                    if(url.contains("sample-guide.example")) {
                                        if(url.contains("lid%3D")) {
                                            // Takes the text from after the encoded "lid=" marker
                                            // up to 38 characters past the first "lid", which is
                                            // 32 characters when that first match is the marker.
                                            String lid = url.substring(url.indexOf("lid%3D") + 6, url.indexOf("lid") + 38);
                                            Intent intent = new Intent(PropertyListProvider.this.getContext(), PropertyViewActivity.class);
                                            intent.putExtra("locationId", lid);
                                            PropertyListProvider.this.getContext().startActivity(intent);
                                        } else if(url.contains("pid%3D")) {
                                            // Same slicing for a property id, which opens the
                                            // property's location list instead of a single
                                            // location.
                                            String pid = url.substring(url.indexOf("pid%3D") + 6, url.indexOf("pid") + 38);
                                            Intent intent = new Intent(PropertyListProvider.this.getContext(), BasicListActivity.class);
                                            PropertyListProvider listProvider = new PropertyListProvider(R.layout.listitem_location, "property", pid, null);
                                            intent.putExtra("listProvider", listProvider);
                                            PropertyListProvider.this.getContext().startActivity(intent);
                                        }
                                    } else {
                                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                        PropertyListProvider.this.getContext().startActivity(browserIntent);
                                    }

                                    view.stopLoading();
                                }
                            }
                        });
                        adView.getSettings().setJavaScriptEnabled(true);
                        Log.i("adlink", data.getAd());
                        adView.loadUrl(data.getAd());
                    }

                    // Nearby results keep the existing title and reuse populatePropertiesList so
                    // the distance bubbles and visible-item clamp apply.
                    if("nearby".equals(type)) {
                        // don't replace title, only update list
                        populatePropertiesList(data.getProperties());
                    } else {
                        if(data.getPageTitle() != null && !data.getPageTitle().isEmpty()) {
                            setTitle(data.getPageTitle());
                        }
                        // The flag passed to the row builder is true only when the current sort is
                        // "trending".
                        setListItems(data.getPropertiesAsListItems("trending".equals(sortBy)));
                        // Share texts are pushed only when the hosting activity supports sharing.
                        if(PropertyListProvider.this.getContext() instanceof ShareActivity) {
                            ShareActivity shareActivity = (ShareActivity) PropertyListProvider.this.getContext();
                            shareActivity.setFacebookShare(data.getFacebookShare());
                            shareActivity.setTwitterShare(data.getTwitterShare());
                        }
                    }
                }
            }
        };

        this.apiListResponse = new ProgressAPIResponse<List<Property>>(getContext()) {
            @Override
            public void onSuccess(final List<Property> data) {
                populatePropertiesList(data);
            }
        };

        this.apiNeighborhoodResponse = new ProgressAPIResponse<List<NeighborhoodListItem>>(getContext()) {
            @Override
            public void onSuccess(List<NeighborhoodListItem> list) {
                // Each neighborhood row stores its id in data1 and the marker "neighborhood" in
                // data2, which handleClick uses to open a neighborhood list rather than a location
                // list.
                List<BasicListItem> listItems = new ArrayList<BasicListItem>(list.size());
                for(NeighborhoodListItem n : list) {
                    BasicListItem li = new BasicListItem();
                    li.setMainText(n.getName());
                    li.setSubitemCount(n.getCount());
                    li.setBubbleText(String.valueOf(n.getCount()));
                    li.setData1(n.getNeighborhoodId());
                    li.setData2("neighborhood");
                    listItems.add(li);
                }
                setListItems(listItems);
            }
        };

        this.winnerResponse = new ProgressAPIResponse<JSONArray>(getContext()) {
            @Override
            public void onSuccess(JSONArray data) {
                // Missing or non-object array entries still add an empty row, so the row count
                // always equals data.length().
                List<BasicListItem> listItems = new ArrayList<BasicListItem>(data.length());
                for(int i = 0; i < data.length(); i++) {
                    BasicListItem li = new BasicListItem();
                    JSONObject jobj = data.optJSONObject(i);
                    if(jobj != null) {
                        li.setMainText(jobj.optString("name"));
                        li.setInfoText1(jobj.optString("description"));
                        li.setData1(jobj.optString("typeid"));
                        li.setData2(jobj.optString("typeid"));
                        // A "property" entry gets a count of 2 so handleClick opens its location
                        // list; any other entry gets 1 and opens the property view directly.
                        li.setSubitemCount("property".equals(jobj.optString("type")) ? 2 : 1);
                    }
                    listItems.add(li);
                }
                setListItems(listItems);
            }
        };
    }

    /**
     * A null view only clears adapterView and sends no request. A new view gets a fresh adapter;
     * the same view keeps its adapter. In both of the latter cases the neighborhoods are requested
     * again.
     */
    public void loadNeighborhoods(AdapterView<ListAdapter> listView) {
        if(listView == null) {
            this.adapterView = null;
            return;
        } else if(this.adapterView != listView) {
            this.adapterView = listView;

            if(this.apiNeighborhoodResponse == null) {
                initApiResponse();
            }

            // The adapter starts empty; rows arrive later through apiNeighborhoodResponse and
            // setListItems.
            listView.setAdapter(new ArrayAdapter<BasicListItem>(listView.getContext(), this.cellLayoutId, R.id.ListItem_tvMainText, new ArrayList<BasicListItem>()){
                @Override
                public BasicListItem getItem(int position) {
                    // With a title row every position is shifted down one, so position 3 reads
                    // stored item 2 and position 0 returns null.
                    return !includeTitleRow || position != 0
                            ? super.getItem(includeTitleRow ? position - 1 : position)
                            : null;
                }

                @Override
                public int getCount() {
                    // One extra slot is counted for the title row so the header does not push the
                    // last item out of the list.
                    return includeTitleRow
                            ? super.getCount() + 1
                            : super.getCount();
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    LayoutInflater inflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
                    View view;

                    // Position 0 is the header only when includeTitleRow is set; it shows the
                    // provider's title in the header layout.
                    if(position == 0 && includeTitleRow) {
                        view = inflater.inflate(headerLayoutId, parent, false);
                        TextView tvMainText = (TextView)view.findViewById(R.id.tvTitle);
                        tvMainText.setText(title);
                    } else {
                        // Each row is inflated anew and the optional views are looked up by id, so
                        // one adapter serves layouts that lack some of them.
                        view = inflater.inflate(cellLayoutId, parent, false);

                        BasicListItem listItem = getItem(position);
                        Resources res =  listView.getContext().getResources();
                        TextView tvMainText = (TextView) view.findViewById(R.id.ListItem_tvMainText);
                        if (tvMainText != null) {
                            tvMainText.setText(listItem.getMainText());
                        }
                        TextView tvInfoText1 = (TextView) view.findViewById(R.id.ListItem_tvInfoText1);
                        if (tvInfoText1 != null) {
                            if (listItem.getInfoText1() != null) {
                                tvInfoText1.setVisibility(View.VISIBLE);
                                tvInfoText1.setText(listItem.getInfoText1());
                            } else {
                                tvInfoText1.setVisibility(View.GONE);
                            }
                        }
                        TextView tvInfoText2 = (TextView) view.findViewById(R.id.ListItem_tvInfoText2);
                        if (tvInfoText2 != null) {
                            if (listItem.getInfoText2() != null) {
                                tvInfoText2.setVisibility(View.VISIBLE);
                                tvInfoText2.setText(listItem.getInfoText2());
                            } else {
                                tvInfoText2.setVisibility(View.GONE);
                            }
                        }
                        TextView tvPreText = (TextView) view.findViewById(R.id.ListItem_tvPreText);
                        if (tvPreText != null) {
                            if (listItem.getPreText() != null && !listItem.getPreText().isEmpty()) {
                                tvPreText.setVisibility(View.VISIBLE);
                                tvPreText.setText(listItem.getPreText());
                            } else {
                                tvPreText.setVisibility(View.GONE);
                            }
                        }
                        ImageView ivThumbnail = (ImageView) view.findViewById(R.id.ivThumbnail);
                        if (ivThumbnail != null) {
                            // Thumbnail loading gets weak references to the activity and the image
                            // view, so a slow load does not keep either alive.
                            WebImage.load(new WeakReference<Activity>((Activity) getContext()), listItem.getInlineImage1(), new WeakReference<ImageView>(ivThumbnail));
                        }
                        ImageView ivWinnerIcon = (ImageView) view.findViewById(R.id.ListItem_ivWinnerIcon);
                        if (ivWinnerIcon != null) {
                            if (listItem.getWinnerYear() != null && !listItem.getWinnerYear().isEmpty()) {
                                ivWinnerIcon.setVisibility(View.VISIBLE);
                                // The winner icon is looked up by a drawable name ending in the
                                // year; getIdentifier returns 0 when no such drawable exists.
                                ivWinnerIcon.setImageResource(res.getIdentifier("com.beltato:drawable/icon_winner_" + listItem.getWinnerYear(), null, null));
                            } else {
                                ivWinnerIcon.setVisibility(View.GONE); //TODO: check if GONE will still work when used with todo list
                                // Clearing the image resource also empties the icon that the same
                                // view showed for an earlier row.
                                ivWinnerIcon.setImageResource(0);
                            }
                        }
                        TextView tvBubbleText = (TextView) view.findViewById(R.id.ListItem_tvBubbleText);
                        if (tvBubbleText != null) {
                            if (listItem.getBubbleText() != null && !listItem.getBubbleText().isEmpty()) {
                                tvBubbleText.setVisibility(View.VISIBLE);
                                tvBubbleText.setText(listItem.getBubbleText());
                            } else {
                                tvBubbleText.setVisibility(View.GONE);
                            }
                        }
                    }
                    return view;
                }
            });
        }
        // The request goes out even when the adapter was already in place, so each call reloads
        // the neighborhoods for this subcategory.
        String api_url = getContext().getApplicationContext().getResources().getString(R.string.api_url);
        APIClient api = APIClient.getInstance(api_url, getContext().getApplicationContext());
        api.getSubcategoryNeighborhoods(this.typeId, this.apiNeighborhoodResponse);
    }
}
