/*
 * Supplies rows of newly added locations to the shared list code, using the new-property row
 * layout and no title row. queryData fetches the locations through the API client with a progress
 * dialog and maps each one to a BasicListItem. The location id stored in data1 is what handleClick
 * later uses to open the property screen.
 */
package com.beltato;

import android.content.Intent;

import com.beltato.api.APIClient;
import com.beltato.api.BasicListItem;
import com.beltato.api.NewLocation;

import java.util.ArrayList;
import java.util.List;

public class NewLocationsListProvider extends BasicListProvider {

	private static final long serialVersionUID = 1L;

	public NewLocationsListProvider() {
		super(R.layout.listitem_new_property);
		this.setIncludeTitleRow(false);
	}
	
	@Override
	protected void queryData(String sortBy) {
		
		// The API base URL comes from string resources and is passed with the application context
		// to getInstance to obtain the client.
		String baseUrl = this.getContext().getApplicationContext().getResources().getString(R.string.api_url);
		APIClient apiClient = APIClient.getInstance(baseUrl, this.getContext().getApplicationContext());
		apiClient.getNewLocations(new ProgressAPIResponse<List<NewLocation>>(this.getContext()) {
            @Override
            public void onSuccess(List<NewLocation> data) {
            	
            	if(data!=null){
	                // Sized to the response so the list does not grow while copying.
	                List<BasicListItem> listItems = new ArrayList<BasicListItem>(data.size());
	                for (NewLocation l : data) {
	                	BasicListItem listItem = new BasicListItem();
	                	listItem.setMainText(l.getName());
	                	// Subcategory text goes in info 1 and the month in info 2.
	                	listItem.setInfoText1(
	                			l.getSubcategoryDescription());
	                	listItem.setInfoText2(l.getMonth());
	                	listItem.setAddress(l.getAddress());
	                	listItem.setData1(l.getLocationId());
	                	listItems.add(listItem);
	                }
	
	                NewLocationsListProvider.this.setListItems(listItems);
            	}else{
            		// A null response becomes a title plus one placeholder row holding the
            		// no-new-locations text; that row has no data1, so handleClick ignores taps on
            		// it.
            		NewLocationsListProvider.this.setTitle(
            				NewLocationsListProvider.this.getContext().getString(
            						R.string.no_new_locations));
            		List<BasicListItem> listItems = new ArrayList<BasicListItem>();
                	BasicListItem listItem = new BasicListItem();
                	listItem.setMainText(NewLocationsListProvider.this.getContext().getString(
        						R.string.no_new_locations));
                	listItems.add(listItem);
        			NewLocationsListProvider.this.setListItems(listItems);
            	}
            }
        });
		
	}

	
	@Override
	public void handleClick(BasicListItem listItem) {

		// Only rows with a location id navigate, and only locationId is passed; no propertyId
		// extra is set here.
		if (listItem.getData1() != null) {
            Intent intent = new Intent(this.getContext(), PropertyViewActivity.class);
            intent.putExtra("locationId", (String)listItem.getData1());

            this.getContext().startActivity(intent);
		}
		
	}

}
