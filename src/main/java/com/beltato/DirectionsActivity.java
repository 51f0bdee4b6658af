/*
 * Shows step-by-step directions to one location. The location comes from the intent's "lid" extra,
 * and the travel type defaults to "driving". onCreateAuthenticated binds the header views and
 * blanks them, then loadSteps asks the API client for directions. On success it fills the header
 * and lists the steps of the first leg of the first route. That leg is kept in a field so the map
 * action can pass it to the map screen.
 */
package com.beltato;

import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.DirectionsResult;

import java.util.List;

public class DirectionsActivity extends APIActivity {
	private String locationId;
	private TextView tvLocationName, tvDistance, tvAddress;
	private ListView lvSteps;
	/**
	 * Set only when a route comes back; until then mapClickHandler passes null.
	 */
	DirectionsResult.Leg leg;

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		// getExtras() returns null when the intent carries no extras, so the caller must always
		// supply them.
		locationId = getIntent().getExtras().getString("lid");
		String type = getIntent().getExtras().getString("type");
		//if type = null, default to driving
		if(type == null)
			type = "driving";
		
		setContentView(R.layout.activity_directions);

		lvSteps = (ListView)findViewById(R.id.lvSteps);
		tvLocationName = (TextView)findViewById(R.id.tvLocationName);
		tvDistance = (TextView)findViewById(R.id.tvDistance);
		tvAddress = (TextView)findViewById(R.id.tvAddress);
		
		// Blanked so nothing stale shows before the response fills them.
		tvLocationName.setText(null);
		tvDistance.setText(null);
		tvAddress.setText(null);
		
		loadSteps(type);
	}
	
	private void loadSteps(String type) {
		apiClient.getDirections(locationId, type, new AuthAPIResponse<DirectionsResult>() {
			@Override
			public void onSuccess(DirectionsResult result) {
				DirectionsResult.Location loc = result.getLocation();
				tvLocationName.setText(loc.getName());
				// Shown with a fixed " mi" suffix, e.g. 3.2 becomes "3.2 mi".
				tvDistance.setText(loc.getLocationDistance()+" mi");
				tvAddress.setText(loc.getAddress());
				
				//only the first leg of the first route is listed
				DirectionsResult.Directions directions = result.getDirections();
				if(directions != null) {
					List<DirectionsResult.Route> routes = directions.getRoutes();
					if(routes.size() > 0) {
						// Assumes the first route has at least one leg; later routes and legs are
						// not shown.
						leg = routes.get(0).getLegs().get(0);
						
						lvSteps.setAdapter(new ArrayAdapter<DirectionsResult.Step>(DirectionsActivity.this,
								R.layout.listitem_directionsstep, R.id.ListItem_tvInstructions, leg.getSteps()) {
							@Override
							public View getView(int position, View convertView, ViewGroup parent) {
								// super.getView fills ListItem_tvInstructions with the step's
								// toString(), and the lines below overwrite it.
								View view = super.getView(position, convertView, parent);
								DirectionsResult.Step step = getItem(position);
								
								TextView tvItemNumber = (TextView)view.findViewById(R.id.ListItem_tvItemNumber);
								// Numbering starts at 1, so position 0 shows "1)".
								tvItemNumber.setText((position+1)+")");
								
								TextView tvInstructions = (TextView)view.findViewById(R.id.ListItem_tvInstructions);
								// The HTML-rendered instructions can end in whitespace such as
								// newlines, which is trimmed before display.
								tvInstructions.setText(trimTrailingWhitespace(Html.fromHtml(step.getHtml_instructions())));
								
								TextView tvDistance = (TextView)view.findViewById(R.id.ListItem_tvDistance);
								tvDistance.setText(step.getDistance().getText());
								
								TextView tvDuration = (TextView)view.findViewById(R.id.ListItem_tvDuration);
								tvDuration.setText(step.getDuration().getText());
								
								return view;
							}
						});
					}
					else {
						// An empty route list clears any earlier steps and shows a short toast.
						lvSteps.setAdapter(null);
						Toast.makeText(DirectionsActivity.this, "Directions not found for this type.", Toast.LENGTH_SHORT).show();
					}
				}
				else if(result.getDirectionsMessage() != null && result.getDirectionsMessage().length() > 0) {
					// With no directions object, a non-empty server message is shown instead;
					// otherwise nothing is shown.
					Toast.makeText(DirectionsActivity.this, result.getDirectionsMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	
	/**
	 * Returns the text up to its last non-whitespace character, keeping spans; null stays null.
	 * For "Turn left\n\n" i walks back from 10 to 8, the final 't', giving length 9. Input that is
	 * all whitespace ends with i = -1 and yields an empty sequence.
	 */
	public static CharSequence trimTrailingWhitespace(Spanned source) {
		if(source == null) return null;

		int i = source.length();

		// loop back to the first non-whitespace character
		while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
		}

		return source.subSequence(0, i+1);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.action_bar_standard_map, menu);
		return true;
	}
	
	/**
	 * Takes a View so it can be bound as a click handler, and opens the map in directions mode
	 * with the current leg.
	 */
	public void mapClickHandler(View target) {
		Intent intent = new Intent(this, MapActivity.class);
		intent.putExtra("type",  "directions");
		intent.putExtra("directions", leg);
		startActivity(intent);
	}
}
