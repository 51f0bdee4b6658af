/*
 * Supplies the rows of a navigation drawer from the drawer_text string array, with the first row
 * replaced by a signed-in line built from the screen name. When hasChangePassword is false, the
 * count drops by one and getView shifts every position after 1 forward, skipping the array entry
 * at index 2. getView then maps the resulting row to a background color and an optional icon.
 * setScreenName updates the name and notifies registered observers so the list can redraw.
 */
package com.beltato;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class DrawerAdapter implements ListAdapter {
	private Context context;
	private String screenname;
	private ArrayList<DataSetObserver> observers;
	/**
	 * Labels indexed by row; the text at index 0 is never shown, since row 0 displays the
	 * signed-in line.
	 */
	String text[];
	boolean hasChangePassword;

	DrawerAdapter(Context context, String screenname, boolean hasChangePassword) {
		this.context = context;
		this.screenname = screenname;
		text = context.getResources().getStringArray(R.array.drawer_text);
		this.hasChangePassword = hasChangePassword;
	}

	@Override
	public int getCount() {
		// For example, with 11 labels there are 11 rows when the change-password row is shown and
		// 10 otherwise.
		if(hasChangePassword)
			return text.length;
		else
			return text.length-1;
	}

	@Override
	public Object getItem(int position) {
		// Returns a freshly built row view rather than a data object.
		return getView(position, null, null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view is refilled completely: rows 0 through 10 all set both background and
		// icon visibility, so old state does not carry over.
		if (convertView != null) {
			view = convertView;
		} else {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listitem_drawer, parent, false);
		}

		ImageView iv = (ImageView)view.findViewById(R.id.ivThumbnail);
		TextView tv = (TextView)view.findViewById(R.id.tvText);
		
		//Without the change-password row, positions after 1 are shifted
		//by one so that row is skipped.
		int row;
		// For example, without the change-password row position 2 shows row 3, and the last
		// position maps to the array's last index.
		if (hasChangePassword || position <= 1)
			row = position;
		else
			row = position + 1;

		if(row == 0) {
			tv.setText(context.getString(R.string.logged_in_as)+" "+screenname);
		}
		else tv.setText(text[row]);

		// Rows 0–2 and 8–10 are plain cells without icons, row 3 is red with a QR icon, and rows
		// 4–7 are blue with white icons.
		switch(row) {
		case 0:
		case 1:
		case 2:
		case 8:
		case 9:
		case 10:
			view.setBackgroundColor(context.getResources().getColor(R.color.basic_list_cell_background));
			iv.setVisibility(View.GONE);
			break;
		case 3:
			view.setBackgroundColor(context.getResources().getColor(R.color.theme_red));
			iv.setImageResource(R.drawable.icon_slide_qrcode);
			iv.setVisibility(View.VISIBLE);
			break;
		case 4:
			iv.setImageResource(R.drawable.icon_nearby_white);
			iv.setVisibility(View.VISIBLE);
			view.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
			break;
		case 5:
			iv.setImageResource(R.drawable.icon_my_rankings_white);
			iv.setVisibility(View.VISIBLE);
			view.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
			break;
		case 6:
			iv.setImageResource(R.drawable.icon_heart_white);
			iv.setVisibility(View.VISIBLE);
			view.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
			break;
		case 7:
			iv.setImageResource(R.drawable.icon_add_to_list_white);
			iv.setVisibility(View.VISIBLE);
			view.setBackgroundColor(context.getResources().getColor(R.color.theme_blue));
			break;
		}

		return view;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isEmpty() {
		return false;
	}

	/**
	 * The observer list is created lazily and guarded by this adapter's lock, which setScreenName
	 * also takes.
	 */
	@Override
	public synchronized void registerDataSetObserver(DataSetObserver observer) {
		if(observers == null)
			observers = new ArrayList<DataSetObserver>();
		observers.add(observer);
	}

	@Override
	public synchronized void unregisterDataSetObserver(DataSetObserver observer) {
		if(observers != null)
			observers.remove(observer);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	/**
	 * Each registered observer gets onChanged, which makes an attached list query its rows again
	 * and redraw the signed-in line.
	 */
	public synchronized void setScreenName(String screenName) {
		screenname = screenName;
		if(observers != null)
			for(DataSetObserver observer:observers) {
				observer.onChanged();
			}
	}
}
