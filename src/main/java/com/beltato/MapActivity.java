/*
 * Shows a map of locations or a driving route, chosen by the "type" extra of the launching intent.
 * For location types an API call returns MapLocations, and one shared handler draws a tinted,
 * labelled pin for each point, recording marker, icon and point data so they can be found again.
 * Tapping a pin swaps it to a selected icon, restores the previous one and fills an info panel
 * whose buttons open details, set the user's location or ask for directions. For "directions",
 * step polylines from the intent are decoded into one route line with markers at its ends and taps
 * ignored.
 */
package com.beltato;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.beltato.api.APIResponse;
import com.beltato.api.DirectionsResult;
import com.beltato.api.MapLocations;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapActivity extends APIActivity {

	private GoogleMap map;

	/**
	 * Point data by marker id, so a tapped Marker leads back to the location it was drawn for.
	 */
	private HashMap<String, MapLocations.PointData> data = new HashMap<String, MapLocations.PointData>();
	/**
	 * Index into markers and icons of the selected pin, or -1 before any pin is tapped.
	 */
	private int lastMarker = -1;
	/**
	 * Parallel to icons: entry n of icons is the unselected icon of marker n, both added together
	 * in the response handler.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	private ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

	@Override
	protected void onCreateAuthenticated(boolean newSession) {
		String type = getIntent().getExtras().getString("type");
		String typeId = getIntent().getExtras().getString("typeId");
		String sortBy = getIntent().getExtras().getString("sort");

		setContentView(R.layout.activity_map);

		map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		// Fixed start view at zoom 8 until a response recenters the camera.
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.175, -115.1363889), 8.0f));

		map.setMyLocationEnabled(true);
		map.getUiSettings().setZoomControlsEnabled(false);
		if (!"directions".equals(type)) {
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					final MapLocations.PointData pd = data.get(marker.getId());
					
					//If we had previously selected a marker, revert its icon.
					if(lastMarker >= 0) {
						// Restores the unselected icon stored at the same index, which relies on
						// markers and icons staying in step.
						markers.get(lastMarker).setIcon(icons.get(lastMarker));
					}
					//Set icon for selected marker.
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.mapmarker_location_pin));
					
					//Save currently selected marker index so that we can revert it 
					//when a new marker is selected.
					lastMarker = markers.indexOf(marker);
					
					// These listeners are replaced on every tap and each captures this tap's pd,
					// so the panel buttons act on the last selected location.
					findViewById(R.id.ivPropertyDetail).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MapActivity.this, PropertyViewActivity.class);
							i.putExtra("locationId", pd.getLocationId());
							startActivity(i);
						}
					});
					
					findViewById(R.id.tvUseLocation).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							apiClient.setGeolocationToLocation(pd.getLocationId(), new AuthAPIResponse<Boolean>() {

								@Override
								public void onSuccess(Boolean isChanged) {
									Toast.makeText(MapActivity.this, R.string.location_is_set,Toast.LENGTH_SHORT).show();
								}
							});
						}
					});
					
					findViewById(R.id.tvDirections).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent i = new Intent(MapActivity.this, DirectionsActivity.class);
							i.putExtra("lid", pd.getLocationId());
							i.putExtra("type", "driving");
							startActivity(i);
						}
					});
					
					TextView tvName = (TextView)findViewById(R.id.tvName);
					tvName.setText(marker.getTitle());
					TextView tvAddress = (TextView)findViewById(R.id.tvAddress);
					tvAddress.setText(marker.getSnippet());
					TextView tvPhone = (TextView)findViewById(R.id.tvPhone);
					tvPhone.setText(pd.getPhone());
					
					findViewById(R.id.container_map_location_info).setVisibility(View.VISIBLE);
					
					map.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					
					// Returning true consumes the tap, so the map's default info window and camera
					// move do not run; the animateCamera above recenters instead.
					return true;
				}
			});
		}


		APIResponse<MapLocations> responseHandler = new AuthAPIResponse<MapLocations>() {

			@Override
			public void onSuccess(MapLocations mapLocations) {
				// Counts every point, winners included, so a plain pin's number is its 1-based
				// position in the full list.
				int i = 0;
				// One 48x48 bitmap and canvas are redrawn for every point. eraseColor clears
				// them to transparent before each pin is drawn.
				Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				
				Bitmap mapPin = BitmapFactory.decodeResource(getResources(), R.drawable.map_pin);
				Paint iconText = new Paint();
				iconText.setColor(Color.WHITE);
				iconText.setTextSize(24f);
				iconText.setSubpixelText(true);
				
				for (MapLocations.PointData pd : mapLocations.getLocationPoints()) {
					BitmapDescriptor bmd;
					if (pd.isWinner()) { 
						canvas.setBitmap(icon);
						icon.eraseColor(Color.TRANSPARENT);						
						
						//Tint a map pin with the point's color
						Paint iconFill = new Paint();							
						// The "ff" prefix sets full alpha: pin color "3366cc" becomes 0xff3366cc.
						// That exceeds Integer.MAX_VALUE, so BigInteger parses it and intValue
						// keeps the low 32 bits as a negative int; MULTIPLY then tints the pin by
						// that color.
						iconFill.setColorFilter(new PorterDuffColorFilter(new BigInteger("ff" + pd.getPinColor(), 16).intValue(), PorterDuff.Mode.MULTIPLY));
						
						// A null source rectangle draws the whole pin scaled into the clip bounds,
						// the full 48x48 bitmap.
						canvas.drawBitmap(mapPin, null, canvas.getClipBounds(), iconFill);
						
						// Drops the first two characters and adds an apostrophe, so "2014" shows
						// as "'14".
						String label = "'" + pd.getWinnerYear().substring(2);
						canvas.drawText(label, 8f, 30f, iconText);
						
						bmd = BitmapDescriptorFactory.fromBitmap(icon);
						
					} else {
						canvas.setBitmap(icon);
						icon.eraseColor(Color.TRANSPARENT);					
						
						//Tint a map pin with the point's color
						Paint iconFill = new Paint();
						
						iconFill.setColorFilter(new PorterDuffColorFilter(new BigInteger("ff"+pd.getPinColor(), 16).intValue(), PorterDuff.Mode.MULTIPLY));
						
						canvas.drawBitmap(mapPin, null, canvas.getClipBounds(), iconFill);
						
						// The x offset moves left as digits grow: i = 0 draws "1" at 18, i = 11
						// draws "12" at 10, i = 99 draws "100" at 4.
						if((i+1) > 99) {
							canvas.drawText((i+1) + "", 4f, 30f, iconText);    						
						} else if((i+1) > 9) {
	    					canvas.drawText((i+1) + "", 10f, 30f, iconText);
						} else {
	    					canvas.drawText((i+1) + "", 18f, 30f, iconText);
						}
						bmd = BitmapDescriptorFactory.fromBitmap(icon);
					}

					LatLng pt = new LatLng(pd.getLat(), pd.getLng());
					Marker marker = map.addMarker(new MarkerOptions().icon(bmd).position(pt).title(pd.getName()).snippet(pd.getAddress()));
					
					icons.add(bmd);
					markers.add(marker);
					data.put(marker.getId(), pd);

					i++;
				}
				
				LatLng centerLatLng = new LatLng(mapLocations.getCenterLat(), mapLocations.getCenterLon());
				// Replaces the fixed start view with the center and zoom sent by the server.
				map.animateCamera(CameraUpdateFactory.newLatLngZoom(centerLatLng, mapLocations.getUseZoom()));
			}
		};

		// These five types share one call keyed by type, type id and sort; a type matched by no
		// branch loads nothing and keeps the start view.
		if ("location".equals(type) || "property".equals(type) || "subcategory".equals(type) || "container".equals(type) || "favorites".equals(type)) {
			Log.d("debug", "type:" + type + " " + "typeid:" + typeId);
			apiClient.getMap(type, typeId, sortBy, responseHandler);
		} else if ("search".equals(type)) {
			String query = getIntent().getExtras().getString("query");
			apiClient.getMapLocationsForSearch(query, responseHandler);
		} else if ("nearby".equals(type)) {
			// Bundle.getInt returns 0 when the extra is absent.
			int pages = getIntent().getExtras().getInt("pages");
			apiClient.getMapLocationsNearby(pages, responseHandler);
		} else if ("neighborhood".equals(type)) {
			String subcategoryId = getIntent().getExtras().getString("subcategoryId");
			apiClient.getMapLocationsForNeighborhood(typeId, subcategoryId, responseHandler);
		} else if ("directions".equals(type)) {
			// Expects a DirectionsResult.Leg stored under "directions"; no API call is made for
			// this type.
			DirectionsResult.Leg leg = (DirectionsResult.Leg) getIntent().getExtras().get("directions");
			PolylineOptions rectOptions = new PolylineOptions().width(6).color(getResources().getColor(R.color.map_route_color));
			
			List<DirectionsResult.Step> steps = leg.getSteps();
			for (DirectionsResult.Step s : steps) {
				// Steps are appended in order, so the line runs through all of them end to end.
				ArrayList<DirectionsResult.Point> points = decodePolyLine(s.getPolyline().getPoints());
				for (DirectionsResult.Point point : points) {
					rectOptions.add(new LatLng(point.getLat(), point.getLng()));
				}
			}
			
			List<LatLng> points = rectOptions.getPoints();
			// get(0) needs at least one decoded point; an empty route throws here.
			LatLng start = rectOptions.getPoints().get(0);			
			LatLng end = rectOptions.getPoints().get(points.size()-1);
			
			
			map.addPolyline(rectOptions);
			
			map.addMarker(new MarkerOptions().position(start));
			map.addMarker(new MarkerOptions().position(end));
			
			map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker marker) {
					return true;
				}
			});
			
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(start, 8.0f));
		}
	}
	
	/**
	 * Decodes each chunked value as an unsigned number stored as a Float, without the sign step or
	 * running sum of decodePolyLine, after collapsing doubled backslashes; "?" gives 0.0 and "A"
	 * gives 2.0.
	 */
	public ArrayList<Object> decodePolyLineLevel(String encoded) {
	    encoded = encoded.replace("\\\\","\\");

	    int len = encoded.length();
	    int index = 0;
	    int b_l;
	    
	    ArrayList<Object> array=new ArrayList<Object>();

	    while (index < len) {
	        int shift_l = 0, result_l = 0;
	        do {            
	            // Each char minus 63 carries 5 data bits plus 0x20 as a continue flag, with chunks
	            // placed low bits first.
	            b_l = encoded.charAt(index++) - 63;
	            result_l |= (b_l & 0x1f) << shift_l;
	            shift_l += 5;
	        } while (b_l >= 0x20);
	        float d=result_l;
        	array.add(d);
	    }
	    return array;
	}

	/**
	 * Decodes the encoded polyline format: each point is a latitude delta then a longitude delta,
	 * each added to a running total and scaled by 1e-5 to degrees.
	 */
	public ArrayList<DirectionsResult.Point> decodePolyLine(final String poly)
	{
	    byte[] bytes;
	    try {
	        // UTF-8 is a charset every Java platform must support, so the null return below is not
	        // reached in practice.
	        bytes = poly.getBytes("UTF-8");
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	        return null;
	    }
	    int len = bytes.length;
	    
	    int index = 0;
	    float lat = 0;
	    float lng = 0;
	    ArrayList<DirectionsResult.Point>array=new ArrayList<DirectionsResult.Point>();
	    float pointLat=0;
	    float pointLng=0;

	    while (index < len) {
	        int b;
	        char shift = 0;
	        int result = 0;
	        do {
	            // Same chunk scheme as decodePolyLineLevel; the string must hold whole lat/lng
	            // pairs or indexing runs past the array and throws.
	            b = bytes[index++] - 0x3F;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        // The low bit is the sign: result 4 gives 2, result 5 gives ~2 = -3.
	        int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lat += dlat;

	        shift = 0;
	        result = 0;
	        do {
	            b = bytes[index++] - 0x3F;
	            result |= (b & 0x1f) << shift;
	            shift += 5;
	        } while (b >= 0x20);
	        int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
	        lng += dlng;

	        // Totals are in units of 1e-5 degrees, so a running lat of 3850000 becomes 38.5.
	        pointLat=(float)(lat*0.00001);
	        pointLng=(float)(lng*0.00001);
	        DirectionsResult.Point loc=new DirectionsResult.Point(pointLat, pointLng);
	        array.add(loc);

	    }
	    return array;
	}

}
