/*
 * Loads the subcategories of one category from the API and turns each one into a list row.
 * Clicking a row opens a new list screen of that subcategory's properties. queryData builds the
 * response callback on its first call, starts the request, and the callback hands the converted
 * rows to setListItems. The category id "rankings" is handled specially: it changes which API call
 * is made and which property list a click opens.
 */
package com.beltato;

import android.content.Intent;

import com.beltato.api.APIClient;
import com.beltato.api.APIResponse;
import com.beltato.api.BasicListItem;
import com.beltato.api.Subcategory;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * List provider for the subcategories of a category
 */
public class SubcategoryListProvider extends BasicListProvider
{
	private static final long serialVersionUID = 1L;

	private String categoryId;
	/**
	 * Transient, so it is not serialized and is null after deserialization until queryData
	 * rebuilds it.
	 */
	private transient APIResponse<List<Subcategory>> response;

	public SubcategoryListProvider(int cellLayoutId, String categoryId, String title)
	{
		super(cellLayoutId);
		this.categoryId = categoryId;
		this.type = categoryId;
		setTitle(title);
	}

	@Override
	protected void queryData(String sortBy)
	{
		String baseUrl = getContext().getApplicationContext().getResources().getString(R.string.api_url);
		APIClient apiClient = APIClient.getInstance(baseUrl, getContext().getApplicationContext());
		// Built lazily, so a provider restored from serialization gets a new callback tied to the
		// current context.
		if(response==null)
			initApiResponse();
		// String comparison puts the literal first, so a null categoryId takes the else branch and
		// is passed to getSubcategories.
		if("rankings".equals(categoryId))
			apiClient.getMyRankingsSubcategories(response);
		else
			apiClient.getSubcategories(categoryId, response);
	}

	@Override
	public void handleClick(BasicListItem listItem)
	{
		Intent intent = new Intent(getContext(), BasicListActivity.class);
		// Rankings rows open a plain "rankings" property list; only the other branch turns on the
		// map and sort extras.
		if("rankings".equals(categoryId))
			intent.putExtra("listProvider", new PropertyListProvider("rankings", (String)listItem.getData1(), listItem.getMainText()));
		else
		{
			intent.putExtra("enableMap", true);
			intent.putExtra("enableSort", true);
			// data1 is read back as the String subcategory id that the callback below stored.
			intent.putExtra("listProvider", new PropertyListProvider("subcategory", (String)listItem.getData1(), listItem.getMainText()));
		}
		getContext().startActivity(intent);
	}
	
	/**
	 * Reads only the default serialized state; response stays null here and is recreated on the
	 * next queryData.
	 */
	private void readObject(ObjectInputStream in) throws IOException,ClassNotFoundException
	{
		in.defaultReadObject();
	}
	
	private void initApiResponse()
	{
		response = new ProgressAPIResponse<List<Subcategory>>(getContext()){
			@Override
			public void onSuccess(List<Subcategory> subCategories)
			{
				// Each subcategory becomes one row: description as text, location count as both
				// count and bubble (for example 12 gives bubble "12"), and the id in data1 for
				// handleClick.
				List<BasicListItem> listItems = new ArrayList<BasicListItem>(subCategories.size());
				for(Subcategory s : subCategories)
				{
					BasicListItem listItem = new BasicListItem();
					listItem.setMainText(s.getDescription());
					listItem.setSubitemCount( s.getLocationCount());
					listItem.setBubbleText( String.valueOf( s.getLocationCount() ) );
					listItem.setData1(s.getSubcategoryId());
					listItems.add(listItem);
				}
				setListItems(listItems);
			}
		};
	}
}
