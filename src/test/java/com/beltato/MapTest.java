/*
 * Drives MapActivity from every screen that offers a map, checking pins, the place info panel and
 * the directions flow against the test server. clickMapButton builds the options menu by hand and
 * clicks the map action, openMap turns the recorded intent into a running MapActivity, and loaded
 * waits for markers. Tests chain these as loaded(openMap(clickMapButton(screen))). Native graphics
 * mode lets pinColor read real pixels from marker bitmaps. rows and titles reduce a list and a map
 * to sorted name sets so the two can be compared regardless of order.
 */
package com.beltato;

import static com.beltato.PlaceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltato.api.APIResponse;
import com.beltato.api.BasicListItem;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapTest extends ServerTestBase {
	/**
	 * Passed as the subcategory id of the Best Steakhouse list in the first test.
	 */
	private static final String STEAK_SID = "929af804903cb28fa953c45e5934dec7";

	/**
	 * A MenuBuilder stands in for the action bar so onCreateOptionsMenu can be called directly.
	 * The map entry is an action view, so its view is clicked rather than the item selected.
	 * Returns the intent the screen tried to start, or null if it started none.
	 */
	private static Intent clickMapButton(Activity screen) {
		MenuBuilder menu = new MenuBuilder(screen);
		screen.onCreateOptionsMenu(menu);
		MenuItemCompat.getActionView(menu.findItem(R.id.action_map)).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	private static MapActivity openMap(Intent intent) {
		// Fails fast if the click started anything other than the map.
		assertEquals(MapActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
	}

	private static GoogleMap mapOf(MapActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	private static GoogleMap loaded(MapActivity screen) {
		GoogleMap map = mapOf(screen);
		// Markers appear only after data loads, so tests wait for at least one before indexing
		// into them.
		waitFor(() -> !map.getMarkers().isEmpty());
		return map;
	}

	private static int pinColor(Marker marker) {
		// Samples a single pixel at x 24, y 12. Tests compare only its red and blue channels,
		// never an exact colour.
		return marker.getIcon().getBitmap().getPixel(24, 12);
	}

	@Test
	public void subcategoryMapPinsOpenPlaceDirectionsAndSetLocation() {
		Intent listIntent = new Intent().putExtra("listProvider", new PropertyListProvider("subcategory", STEAK_SID, "Best Steakhouse"))
				.putExtra("enableMap", true).putExtra("enableSort", true);
		MapActivity screen = openMap(clickMapButton(startSignedIn(BasicListActivity.class, listIntent)));
		GoogleMap map = loaded(screen);
		List<Marker> markers = map.getMarkers();
		// Three places load. Pin 0 is red-dominant and pin 2 blue-dominant. The camera starts at
		// latitude 36.1417 and zoom 12, and the info panel stays hidden until a pin is tapped.
		assertEquals(3, markers.size());
		assertEquals("Red Rock Steakhouse", markers.get(0).getTitle());
		assertTrue(Color.red(pinColor(markers.get(0))) > Color.blue(pinColor(markers.get(0))));
		assertTrue(Color.blue(pinColor(markers.get(2))) > Color.red(pinColor(markers.get(2))));
		assertEquals(36.1417, map.getCameraPosition().target.latitude, 1e-6);
		assertEquals(12f, map.getCameraPosition().zoom, 0);
		assertEquals(View.GONE, screen.findViewById(R.id.container_map_location_info).getVisibility());

		// The original descriptor is kept so the test can check it is restored once another pin is
		// chosen.
		BitmapDescriptor own = markers.get(1).getIcon();
		// A consumed click returns true. The tapped pin switches to mapmarker_location_pin and the
		// panel fills with that place's name, address and phone.
		assertTrue(map.clickMarker(markers.get(1)));
		assertEquals(R.drawable.mapmarker_location_pin, markers.get(1).getIcon().getResourceId());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.container_map_location_info).getVisibility());
		assertEquals("Prime Cut Grill", text(screen, R.id.tvName));
		assertEquals("129 Fremont St, Las Vegas, NV 89101", text(screen, R.id.tvAddress));
		assertTrue(text(screen, R.id.tvPhone).startsWith("(702) "));
		// The detail button opens the place by its id. The directions button passes the same id as
		// lid, with driving as the type.
		screen.findViewById(R.id.ivPropertyDetail).performClick();
		Intent place = shadowOf(screen).getNextStartedActivity();
		assertEquals(PropertyViewActivity.class.getName(), place.getComponent().getClassName());
		assertEquals("7400bf130a80846a7034b714cf67b481", place.getStringExtra("locationId"));
		screen.findViewById(R.id.tvDirections).performClick();
		Intent directions = shadowOf(screen).getNextStartedActivity();
		assertEquals(DirectionsActivity.class.getName(), directions.getComponent().getClassName());
		assertEquals(place.getStringExtra("locationId"), directions.getStringExtra("lid"));
		assertEquals("driving", directions.getStringExtra("type"));

		map.clickMarker(markers.get(0));
		// assertSame requires the exact earlier descriptor back on marker 1, not merely an equal
		// one.
		assertSame(own, markers.get(1).getIcon());
		assertEquals("Red Rock Steakhouse", text(screen, R.id.tvName));
		// Use location makes the selected place the center, which the API then reports as custom.
		// The test waits for the toast first.
		screen.findViewById(R.id.tvUseLocation).performClick();
		waitFor(() -> screen.getString(R.string.location_is_set).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("custom", api().getLocationCenter());
	}

	private static Set<String> rows(BasicListActivity list) {
		ListView view = list.findViewById(R.id.lvBasicListItems);
		// Waits for more than one row so the list has loaded. Adapter items that are null are
		// skipped when collecting names.
		waitFor(() -> view.getAdapter().getCount() > 1);
		Set<String> texts = new TreeSet<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++)
			if (view.getAdapter().getItem(i) != null)
				texts.add(((BasicListItem) view.getAdapter().getItem(i)).getMainText());
		return texts;
	}

	private static Set<String> titles(GoogleMap map) {
		// A TreeSet collapses duplicates and ignores order, matching how rows builds its set.
		Set<String> texts = new TreeSet<String>();
		for (Marker m : map.getMarkers())
			texts.add(m.getTitle());
		return texts;
	}

	private static Intent mapped(PropertyListProvider provider) {
		return new Intent().putExtra("listProvider", provider).putExtra("enableMap", true);
	}

	@Test
	public void everyListKindMapsItsOwnPlaces() {
		// Search, neighborhood, favorites, a single place and nearby must each put exactly their
		// own places on the map.
		BasicListActivity search = startSignedIn(BasicListActivity.class, mapped(new PropertyListProvider(RuntimeEnvironment.getApplication(), "search", "steak")));
		assertEquals(rows(search), titles(loaded(openMap(clickMapButton(search)))));

		BasicListActivity hood = Robolectric.buildActivity(BasicListActivity.class,
				mapped(new PropertyListProvider(R.layout.listitem_property, "neighborhoodList", "c2e29a5067bb08a19031f15661dd533d", "Coffee @ Downtown", "e1e67a714a03e9ab153cb679205ce26d"))).setup().get();
		assertEquals(rows(hood), titles(loaded(openMap(clickMapButton(hood)))));

		MyFavoritesActivity favorites = Robolectric.buildActivity(MyFavoritesActivity.class).setup().get();
		// Favorites are compared with a fixed set of names rather than with list rows.
		assertEquals(new TreeSet<String>(Arrays.asList("Bean There Coffee - Fashion Square", "Pulse Nightclub", "Red Rock Steakhouse")),
				titles(loaded(openMap(clickMapButton(favorites)))));

		PropertyViewActivity place = Robolectric.buildActivity(PropertyViewActivity.class, new Intent().putExtra("locationId", "7400bf130a80846a7034b714cf67b481")).setup().get();
		// A place page opens the map through mapClick rather than the menu, so its intent comes
		// from the started activities.
		place.mapClick(null);
		assertEquals(Collections.singleton("Prime Cut Grill"), titles(loaded(openMap(shadowOf(place).getNextStartedActivity()))));

		api().setGeolocationToLocation("ffaa26154f4e77bb7c46aca9a4a0ec22", new APIResponse<Boolean>());
		// Waits until the API reports custom before building the nearby list, which then maps 27
		// places.
		waitFor(() -> "custom".equals(api().getLocationCenter()));
		BasicListActivity nearby = Robolectric.buildActivity(BasicListActivity.class,
				mapped(new PropertyListProvider(R.layout.listitem_property, "nearby", null, "Nearby"))).setup().get();
		assertEquals(27, loaded(openMap(clickMapButton(nearby))).getMarkers().size());
	}

	@Test
	public void directionsFromTheChosenLocationListStepsAndDrawTheRoute() {
		MapActivity screen = startSignedIn(MapActivity.class, new Intent().putExtra("type", "property").putExtra("typeId", "984634e8c437cb4d77f4e19c6c8e8eb7"));
		GoogleMap map = loaded(screen);
		// Marker 0 becomes the starting location and marker 3 the destination.
		Marker from = map.getMarkers().get(0), to = map.getMarkers().get(3);
		map.clickMarker(from);
		screen.findViewById(R.id.tvUseLocation).performClick();
		waitFor(() -> "custom".equals(api().getLocationCenter()));
		map.clickMarker(to);
		screen.findViewById(R.id.tvDirections).performClick();

		DirectionsActivity directions = Robolectric.buildActivity(DirectionsActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		ListView steps = directions.findViewById(R.id.lvSteps);
		// The step list gets an adapter only when a route is shown. The no-location test checks
		// that it stays null.
		waitFor(() -> steps.getAdapter() != null);
		assertEquals(to.getTitle(), text(directions, R.id.tvLocationName));
		// Distance must be miles with two decimals, for example 1.25 mi.
		assertTrue(text(directions, R.id.tvDistance).matches("\\d+\\.\\d\\d mi"));
		assertEquals(to.getSnippet(), text(directions, R.id.tvAddress));
		// Steps are numbered from 1, so the last of n rows reads n). The first step starts with
		// Head and the last with Arrive at plus the destination name.
		int last = steps.getAdapter().getCount() - 1;
		View first = steps.getAdapter().getView(0, null, steps);
		assertEquals("1)", ((TextView) first.findViewById(R.id.ListItem_tvItemNumber)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.ListItem_tvInstructions)).getText().toString().startsWith("Head "));
		assertTrue(((TextView) first.findViewById(R.id.ListItem_tvDuration)).getText().toString().contains(" min"));
		View arrive = steps.getAdapter().getView(last, null, steps);
		assertEquals((last + 1) + ")", ((TextView) arrive.findViewById(R.id.ListItem_tvItemNumber)).getText().toString());
		assertTrue(((TextView) arrive.findViewById(R.id.ListItem_tvInstructions)).getText().toString().startsWith("Arrive at " + to.getTitle()));

		// The route map holds two markers at the polyline's ends, each within 1e-4 degrees of the
		// from and to pins.
		GoogleMap route = mapOf(openMap(clickMapButton(directions)));
		List<LatLng> line = route.getPolylines().get(0).getPoints();
		assertEquals(2, route.getMarkers().size());
		assertEquals(line.get(0), route.getMarkers().get(0).getPosition());
		assertEquals(line.get(line.size() - 1), route.getMarkers().get(1).getPosition());
		assertEquals(from.getPosition().latitude, line.get(0).latitude, 1e-4);
		assertEquals(from.getPosition().longitude, line.get(0).longitude, 1e-4);
		assertEquals(to.getPosition().latitude, line.get(line.size() - 1).latitude, 1e-4);
		assertEquals(to.getPosition().longitude, line.get(line.size() - 1).longitude, 1e-4);
	}

	@Test
	public void directionsWithoutALocationSayWhy() {
		DirectionsActivity directions = startSignedIn(DirectionsActivity.class, new Intent().putExtra("lid", "7400bf130a80846a7034b714cf67b481").putExtra("type", "driving"));
		// With no location set, the screen still shows the place name and a toast, and leaves the
		// step list without an adapter.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Set your location first to get directions.", ShadowToast.getTextOfLatestToast());
		assertEquals("Prime Cut Grill", text(directions, R.id.tvLocationName));
		assertNull(((ListView) directions.findViewById(R.id.lvSteps)).getAdapter());
	}
}
