/*
 * Supplies news article rows to the shared list code without a title row. queryData fetches the
 * article list with a progress dialog and turns each article into a row with its title, thumbnail
 * and id, marking unread ones with a prefix. handleClick fetches the full article by that id
 * before opening the article screen, passing both the article and its id.
 */
package com.beltato;

import android.content.Intent;

import com.beltato.api.APIClient;
import com.beltato.api.Article;
import com.beltato.api.BasicListItem;

import java.util.ArrayList;
import java.util.List;

public class NewsListProvider extends BasicListProvider {

	private static final long serialVersionUID = 1L;

	public NewsListProvider() {
		super(R.layout.listitem_news);
		this.setIncludeTitleRow(false);
	}
	
	@Override
	protected void queryData(String sortBy) {
		
		String baseUrl = this.getContext().getApplicationContext().getResources().getString(R.string.api_url);
		APIClient apiClient = APIClient.getInstance(baseUrl, this.getContext().getApplicationContext());
		apiClient.getArticles(new ProgressAPIResponse<List<Article>>(this.getContext()) {
            @Override
            public void onSuccess(List<Article> data) {
            	
                // data is used directly with no null check; an empty list yields no rows.
                List<BasicListItem> listItems = new ArrayList<BasicListItem>(data.size());
                for (Article article : data) {
                	BasicListItem listItem = new BasicListItem();
                	listItem.setMainText(article.getTitle());
                	listItem.setInlineImage1(article.getThumbnail());
                	listItem.setData1(article.getArticleId());
                	// Only unread articles get the new-article pre-text; read ones leave it unset.
                	if(!article.getHasRead()){
                		listItem.setPreText(NewsListProvider.this.getContext().getString(R.string.new_article));
                	}
                	listItems.add(listItem);
                }
                
                NewsListProvider.this.setListItems(listItems);

            }
        });
		
	}
	
	@Override
	public void handleClick(BasicListItem listItem) {
		
		String baseUrl = this.getContext().getApplicationContext().getResources().getString(R.string.api_url);
		final APIClient apiClient = APIClient.getInstance(baseUrl, this.getContext().getApplicationContext());
		// data1 holds the article id set in queryData; final so the callback can pass it on.
		final String articleId = (String)listItem.getData1();
		
		apiClient.getArticle(articleId, new ProgressAPIResponse<Article>(this.getContext()) {
            @Override
            public void onSuccess(Article article) {
            	Intent intent = new Intent(NewsListProvider.this.getContext(), NewsArticleActivity.class);
				intent.putExtra("article", article);
				// The id travels separately too, and NewsArticleActivity copies it onto the
				// article it receives.
				intent.putExtra("articleId", articleId);
				NewsListProvider.this.getContext().startActivity(intent);
            }
        });
	}

}
