/*
 * Wraps a remote HTTP API for an Android app. Every request goes through one loopj
 * AsyncHttpClient, with session parameters (auth token, platform, version and, depending on the
 * location-center mode, coordinates) added by addSessionParams. Every success callback first feeds
 * the JSON envelope to parseAnalytics and usually parseUser, then reads its "response" member and
 * converts it with Gson into the type the caller's APIResponse expects. The auth token, user,
 * location-center mode, email-login flag and cached categories are stored in default
 * SharedPreferences, and the constructor reloads them. While the mode is "device", a
 * LocationListener keeps lat and lng current and notifies registered OnLocationChangedListeners,
 * and getInstance shares one instance per base URL.
 */
package com.beltato.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIClient  {
	/**
	 * One client per base URL. The synchronized map guards single get and put calls, and
	 * getInstance also locks on it for the check-then-create step.
	 */
	private static final Map<String,APIClient> instances = Collections.synchronizedMap(new HashMap<String, APIClient>()); 
	/**
	 * Minimum time between updates requested from each provider, in milliseconds. Every request
	 * also passes a 10-metre minimum distance.
	 */
	private static final long LOCATION_UPDATE_INTERVAL = 10 * 1000; // 10 seconds

	/**
	 * Callback for code that needs the coordinates sent with requests.
	 * fireOnLocationChangedListeners calls it with the stored lat and lng, either after an
	 * accepted fix moves them or after setGeolocationToLocation succeeds.
	 */
	public static interface OnLocationChangedListener {
		void onLocationChanged(double lat, double lng);
	};

	private String baseUrl;
	private Context context;
	/**
	 * A single HTTP client serves every request of this instance; each call supplies its own
	 * response handler.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * Filled only by parseUser from a response's "system" object, and null until some response
	 * carries one. It is never persisted.
	 */
	private SystemSettings systemSettings;
	/**
	 * Selection state kept for callers. getSubcategories, getPropertiesByCategory and
	 * getPropertiesBySubcategory also overwrite these as a side effect of sending their requests.
	 */
	private String currentCategoryId;
	private String currentSubcategoryId;
	/**
	 * Sent as the "authtoken" parameter on every request, and stored under the same preference key
	 * by setAuthToken.
	 */
	private String authToken;
	/**
	 * The last user returned by the server through parseUser, or the one restored from preferences
	 * at construction; null after logout.
	 */
	private User user;
	private boolean isEmailLogin;
	/**
	 * Created lazily on the first response that carries analytics data, using the account id from
	 * that response. Later responses reuse it.
	 */
	private Tracker tracker;
	/**
	 * The platform comes from application meta-data and defaults to "Android". The version joins
	 * versionName and versionCode with a dot, e.g. "2.1" and 14 give "2.1.14".
	 */
	private String platform;
	private String version;
	/**
	 * The mode decides which location keys are sent. "device" sends live coordinates, "none" sends
	 * zeros, and any other value, such as "custom" set by setGeolocationToLocation, sends no
	 * location keys. Defaults to "none" when nothing is stored.
	 */
	private String locationCenter;
	/**
	 * Held in a HashSet, so registering the same object twice has no effect and the notification
	 * order is unspecified.
	 */
	private HashSet<OnLocationChangedListener> onLocationChangedListeners = new HashSet<OnLocationChangedListener>();
	/**
	 * Time and accuracy radius of the last accepted fix. Both are reset when the mode leaves
	 * "device", so the next fix is treated as the first one.
	 */
	private Date lastLocationUpdate = null;
	private float lastAccuracy;
	private List<Category> categories;
	/**
	 * Coordinates sent in "device" mode. They start at 0 and are reset to 0 whenever another mode
	 * is chosen.
	 */
	private double lat;
	private double lng;
	private Gson gson = new Gson();
	/**
	 * Receives fixes from both the GPS and network providers and decides whether to adopt each
	 * one. Status and provider enable/disable callbacks are ignored.
	 */
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(android.location.Location location) {
			// we will decide to take the location update based on the
			// following rules:
			// - if the accuracy radius is smaller than the previous one (more precise)
			// - if never updated before
			// - if the provider is gps (most precise)
			// - if no update has been received in the last 5 minutes

			if (location.getAccuracy() < lastAccuracy
					|| lastLocationUpdate == null
					|| LocationManager.GPS_PROVIDER.equals(location
							.getProvider())
					|| lastLocationUpdate.getTime() < System
							.currentTimeMillis() - 1000 * 60 * 5) {
				
				// Compared before the fields are overwritten, so listeners hear only about real
				// moves. A fix accepted for better accuracy but with identical coordinates updates
				// the stored accuracy and time silently. The staleness test works in milliseconds:
				// 1000 * 60 * 5 = 300000, so a previous fix older than five minutes always lets
				// the new one through.
				boolean changed = lat != location.getLatitude() || lng != location.getLongitude();

				lat = location.getLatitude();
				lng = location.getLongitude();
				lastLocationUpdate = new Date();
				// The stored radius becomes the bar that the next non-GPS fix must beat while the
				// last fix is younger than five minutes.
				lastAccuracy = location.getAccuracy();

				// stop listening after we get a valid update
				LocationManager mgr =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
				// Unregistering removes the listener from both providers at once. After one
				// accepted fix, no further fixes arrive until requestUpdatedLocation,
				// updateLocationCenter("device") or a new constructor registers the listener
				// again.
				mgr.removeUpdates(this);

				// Listeners are called only after lat and lng already hold the new values.
				if (changed)
					fireOnLocationChangedListeners();
			}
		}
		
	};

	/**
	 * Returns the shared client for baseUrl, creating it with the given context on first use.
	 * Later calls ignore their context argument and get the instance built with the first one. The
	 * unlocked lookup is a fast path; the second lookup inside the lock keeps two threads from
	 * both constructing a client for the same URL.
	 */
	public static APIClient getInstance(String baseUrl,Context context){
		APIClient client = instances.get(baseUrl);
		if (client == null) {
			synchronized (instances) {
				client = instances.get(baseUrl);
				if (client == null) {
					client = new APIClient(baseUrl, context);
				}
				instances.put(baseUrl, client);
			}
		}
		
		return client;
	}
	
	/**
	 * Restores persisted state first, so the first request already carries the saved token and
	 * location mode. A missing "user" entry gives Gson a null string, which yields a null user.
	 * Cached categories are restored only when present.
	 */
	private APIClient(String baseUrl, Context context) {
		this.baseUrl = baseUrl;
		this.context = context;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		authToken = preferences.getString("authtoken", null);
		locationCenter = preferences.getString("locationCenter", "none");
		String userjson = preferences.getString("user", null);
		user = gson.fromJson(userjson, User.class);
		isEmailLogin = preferences.getBoolean("isEmailLogin", true);
		
		String categoriesJson = preferences.getString("categories", null);
		if (categoriesJson != null) {
			// The TypeToken carries the generic element type, so Gson builds Category objects
			// rather than plain maps.
			categories = gson.fromJson(categoriesJson, new TypeToken<List<Category>>(){}.getType());
		}

		// start listening for updates
		if ("device".equals(locationCenter)) {
			LocationManager mgr =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			// Both providers are registered with the same listener. Whichever delivers an
			// acceptable fix first sets the coordinates and unregisters both.
			mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 10, this.locationListener);
			mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL, 10, this.locationListener);
		}

		// A failed package lookup leaves version unset. Platform then falls back to "Android"
		// below.
		try {
			PackageManager pm = context.getPackageManager(); 
			PackageInfo pi = pm.getPackageInfo("com.beltato", 0);
			this.version = pi.versionName + "." + pi.versionCode;
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA); 
			// The platform name is read from the manifest meta-data of the running package.
			this.platform = ai.metaData.getString("com.beltato.platform");
		} catch (PackageManager.NameNotFoundException e) {
		}

		// Both a missing meta-data key and a failed lookup reach this default.
		if (platform == null)
			platform = "Android";
	}

	public String getAuthToken() {
		return authToken;
	}

	/**
	 * Keeps memory and preferences in step. A null token removes the stored key instead of storing
	 * null, so the constructor's null default is what returns on the next start. commit() writes
	 * synchronously before returning.
	 */
	public void setAuthToken(String authToken) {
		this.authToken = authToken;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		if (authToken != null)
			editor.putString("authtoken", authToken);
		else
			editor.remove("authtoken");
		editor.commit();
	}

	public User getUser() {
		return user;
	}

	public SystemSettings getSystemSettings() {
		return systemSettings;
	}

	public String getCurrentCategoryId() {
		return currentCategoryId;
	}

	public void setCurrentCategoryId(String currentCategoryId) {
		this.currentCategoryId = currentCategoryId;
		// Clearing the subcategory keeps one from another category from staying selected.
		this.currentSubcategoryId = null;
	}

	public String getCurrentSubcategoryId() {
		return currentSubcategoryId;
	}

	public void setCurrentSubcategoryId(String currentSubcategoryId) {
		this.currentSubcategoryId = currentSubcategoryId;		
	}

	/**
	 * Clears the in-memory user and removes the token from memory and preferences, so later
	 * requests carry no token value.
	 */
	public void logout() {
		this.user = null;
		setAuthToken(null);
	}

	/**
	 * Switching to "device" registers both providers again. Any other value unregisters the
	 * listener and zeroes the coordinates, accuracy and last-update time, so a later switch back
	 * treats the first fix as new. The mode is saved with apply(), which writes asynchronously,
	 * unlike the commit() calls elsewhere.
	 */
	public void updateLocationCenter(String locationCenter) {
		this.locationCenter = locationCenter;

		LocationManager mgr =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		if ("device".equals(locationCenter)) {
			mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 10, this.locationListener);
			mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL, 10, this.locationListener);
		} else {
			mgr.removeUpdates(this.locationListener);
			this.lastAccuracy = 0;
			this.lastLocationUpdate = null;
			lat = 0;
			lng = 0;
		}

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("locationCenter", this.locationCenter);
		editor.apply();
	}

	public String getLocationCenter() {
		return locationCenter;
	}

	/**
	 * Registers the listener again so one more acceptable fix can be taken after the previous one
	 * unregistered it. Does nothing unless the mode is "device".
	 */
	public void requestUpdatedLocation() {
		if ("device".equals(this.locationCenter)) {
			LocationManager mgr =  (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
			mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, LOCATION_UPDATE_INTERVAL, 10, this.locationListener);
			mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, LOCATION_UPDATE_INTERVAL, 10, this.locationListener);
		}
	}

	/**
	 * Not to be called from inside a listener callback: fireOnLocationChangedListeners iterates
	 * this unsynchronized set, and changing it during that loop throws
	 * ConcurrentModificationException.
	 */
	public void addOnLocationChangedListener(OnLocationChangedListener listener) {
		this.onLocationChangedListeners.add(listener);
	}

	public void removeOnLocationUpdateListener(OnLocationChangedListener listener) {
		this.onLocationChangedListeners.remove(listener);
	}

	/**
	 * Only fetches the list; nothing is cached here. Callers hand the result to setCategories to
	 * persist it. The list is the top-level "response" array because no responseField is given.
	 */
	public void loadCategories(APIResponse<List<Category>> response) {
		getList("list/categories", null, null, response, new TypeToken<List<Category>>(){}.getType());
	}
	
	/**
	 * Serializes with the same TypeToken the constructor uses to read the list back, so the cached
	 * list survives restarts.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		String categoriesJson = gson.toJson(categories, new TypeToken<List<Category>>(){}.getType());
		editor.putString("categories", categoriesJson);
		editor.commit();
	}
	
	public List<Category> getCategories() {
		return this.categories;
	}

	/**
	 * Records the category as current before the request is sent. Unlike setCurrentCategoryId, it
	 * does not clear the subcategory.
	 */
	public void getSubcategories(String categoryid, APIResponse<List<Subcategory>> response) {
		currentCategoryId = categoryid;
		
		RequestParams params = getSessionParams();
		params.put("categoryid", categoryid);
		getList("list/subcategories", params, null, response, new TypeToken<List<Subcategory>>(){}.getType());
	}

	/**
	 * The getPropertiesBy* helpers build a plain map with a "type" key and route it through
	 * getProperties, which adds the session parameters and parses a PropertyListResult. This one
	 * records the subcategory as current first.
	 */
	public void getPropertiesBySubcategory(String subcategoryId, String sortBy, APIResponse<PropertyListResult> response) {
		currentSubcategoryId = subcategoryId;
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("subcategoryid", subcategoryId);
		params.put("type","subcategory");
		params.put("sort", sortBy);
		getProperties(params, response);
	}
	
	/**
	 * Records the category as current before sending and leaves the subcategory untouched.
	 */
	public void getPropertiesByCategory(String categoryid, String sortBy, APIResponse<PropertyListResult> response) {
		currentCategoryId = categoryid;
		
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("categoryid", categoryid);
		params.put("type","category");
		params.put("sort", sortBy);
		getProperties(params, response);
	}

	/**
	 * A search does not change the current category or subcategory.
	 */
	public void getPropertiesBySearch(String searchText, String sortBy, APIResponse<PropertyListResult> response) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("search", searchText);
		params.put("type","search");
		params.put("sort", sortBy);
		getProperties(params, response);
	}

	/**
	 * Uses the "property" type with a propertyid. The to-do and favorites lists below use the same
	 * type with a "filter" key instead.
	 */
	public void getPropertyLocations(String propertyid, APIResponse<PropertyListResult> response) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("propertyid", propertyid);
		params.put("type","property");
		getProperties(params, response);
	}

	/**
	 * Returns the raw "winnerlist" array from the response object. The result is null when either
	 * the response object or the array is missing.
	 */
	public void getWinnerProperties(String categoryId, String year, APIResponse<JSONArray> response) {
		RequestParams params = getSessionParams();
		params.put("cid", categoryId);
		params.put("year", year);

		client.get(baseUrl + "list/winnerlocations/", params, new APIResponseHandler<JSONArray>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "list/winnerlocations/ : " + jobjResponse);

				JSONArray result = null;
				if (jobjResponse != null) {
					result = jobjResponse.optJSONArray("winnerlist");
				}

				response.onSuccess(result);
			}
		});
	}

	public void getTodoProperties(APIResponse<PropertyListResult> response) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("type","property");
		params.put("filter", "todo");
		getProperties(params, response);
	}

	public void getFavoriteProperties(APIResponse<PropertyListResult> response) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("type","property");
		params.put("filter", "favorites");
		getProperties(params, response);
	}

	/**
	 * Builds MyFavorites by hand because the "categories" object uses category names as keys. Each
	 * key whose value is an array becomes a map entry holding a FavoriteLocation list, and other
	 * values are skipped. Both share blocks are optional. A missing "response" object yields null
	 * rather than an empty MyFavorites.
	 */
	public void getMyFavorites(APIResponse<MyFavorites> response) {
		RequestParams params = getSessionParams();

		client.get(baseUrl + "list/myfavorites/", params, new APIResponseHandler<MyFavorites>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "list/myfavorites/ : " + jobjResponse);

				MyFavorites myFavorites = null;
				if (jobjResponse != null) {
					myFavorites = new MyFavorites();

					JSONObject jobjFBShare = jobjResponse.optJSONObject("facebookShare");
					if (jobjFBShare != null)
						myFavorites.setFacebookShare(gson.fromJson(jobjFBShare.toString(), ShareInfo.class));
					
					JSONObject jobjTWShare = jobjResponse.optJSONObject("twitterShare");
					if (jobjTWShare != null)
						myFavorites.setTwitterShare(gson.fromJson(jobjTWShare.toString(), ShareInfo.class));
					
					// Always set, even when the server sends no categories, so a non-null result
					// has a non-null (possibly empty) map.
					HashMap<String, List<MyFavorites.FavoriteLocation>> categories = new HashMap<String, List<MyFavorites.FavoriteLocation>>();
					
					JSONObject jobjCategories = jobjResponse.optJSONObject("categories");
					if (jobjCategories != null) {
						// iterate through categories
						Iterator<String> ci = jobjCategories.keys();
						while (ci.hasNext()) {
							String categoryName = ci.next();
							JSONArray jarrLocations = jobjCategories.optJSONArray(categoryName);
							if (jarrLocations != null) {
								List<MyFavorites.FavoriteLocation> locations = gson.fromJson(jarrLocations.toString(), new TypeToken<List<MyFavorites.FavoriteLocation>>(){}.getType());
								categories.put(categoryName, locations);
							}
						}
					}
					
					myFavorites.setCategories(categories);
				}

				response.onSuccess(myFavorites);
			}
		});
	}

	/**
	 * getList receives null params, so it builds a fresh session-parameter set. The list is read
	 * from the top-level "response" array.
	 */
	public void getMyRankingsSubcategories(APIResponse<List<Subcategory>> response) {
		RequestParams params = getSessionParams();
		getList("list/myrankings", null, null, response, new TypeToken<List<Subcategory>>(){}.getType());
	}

	/**
	 * Hits "list/myrankings/" with a trailing slash and a subcategoryid. The response is an object
	 * parsed as PropertyListResult, not an array.
	 */
	public void getMyRankingsProperties(String sid,
			APIResponse<PropertyListResult> response) {
		RequestParams params = getSessionParams();
		params.put("subcategoryid", sid);
		
		client.get(baseUrl + "list/myrankings/", params, new APIResponseHandler<PropertyListResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "list/myrankings/ : " + jobjResponse);

				PropertyListResult result = null;
				if (jobjResponse != null) {
					result = gson.fromJson(jobjResponse.toString(), PropertyListResult.class);
				}

				response.onSuccess(result);
			}
		});
	}

	/**
	 * Hands back the raw "response" object unparsed, or null when the envelope has none.
	 */
	public void getRankingPropertySummary(String lid, String sid, APIResponse<JSONObject> response) {
		RequestParams params = getSessionParams();
		params.add("lid", lid);
		params.add("sid", sid);


		client.get(baseUrl + "rankings/property/", params, new APIResponseHandler<JSONObject>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "rankings/property/ : " + jobjResponse);

				response.onSuccess(jobjResponse);
			}
		});
	}

	/**
	 * Results depend on the location keys that addSessionParams attaches, so they follow the
	 * current mode and the last accepted fix.
	 */
	public void getPropertiesNearby(APIResponse<List<Property>> response) {
		getList("list/nearby/", null, null, response, new TypeToken<List<Property>>(){}.getType());
	}
	
	/**
	 * Copies the caller's map into RequestParams first and adds the session keys afterwards. A
	 * caller key with the same name as a session key is therefore replaced by the session value.
	 */
	public void getProperties(Map<String,String> params, APIResponse<PropertyListResult> response) {
		RequestParams reqParams = new RequestParams(params);
		addSessionParams(reqParams);
		
		client.get(baseUrl + "property/list", reqParams, new APIResponseHandler<PropertyListResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "property/list : " + jobjResponse);

				PropertyListResult result = null;
				if (jobjResponse != null) {
					result = gson.fromJson(jobjResponse.toString(), PropertyListResult.class);
				}

				response.onSuccess(result);
			}
		});
	}

	public void getPropertyRankings(String subcategoryId, APIResponse<List<PropertyRanking>> response) {
		RequestParams params = getSessionParams();
		params.put("subcategoryid", subcategoryId);
		getList("list/rankedproperties", params, null, response, new TypeToken<List<PropertyRanking>>(){}.getType());
	}

	/**
	 * Gson fills the Location from the response object. The container is then set explicitly only
	 * when "container" is a JSON object; a string, number or JSON null skips that step.
	 */
	public void getLocation(String locationId, APIResponse<Location> response) {
		RequestParams params = getSessionParams();
		params.put("lid", locationId);
		client.get(baseUrl + "location/info", params, new APIResponseHandler<Location>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "location/info : " + jobjResponse);
				Location location = null;

				if (jobjResponse != null) {
					location = gson.fromJson(jobjResponse.toString(), Location.class);
					Object contObj = jobjResponse.opt("container");
					if (contObj != null && contObj instanceof JSONObject)
						location.setContainer(gson.fromJson(((JSONObject)contObj).toString(), Container.class));
				}

				response.onSuccess(location);
			}
		});
	}

	/**
	 * Called for its side effect: parseUser refreshes the user and system settings from the
	 * envelope, and the callback simply reports true.
	 */
	public void getUser(APIResponse<Boolean> response) {
		RequestParams reqParams = getSessionParams();
		client.get(baseUrl + "user/info", reqParams, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				response.onSuccess(true);
			}
		});
	}

	/**
	 * Reads the array under "locations" inside the response object.
	 */
	public void getNewLocations(APIResponse<List<NewLocation>> response) {
		getList("list/newlocations", null, "locations", response, new TypeToken<List<NewLocation>>(){}.getType());
	}

	/**
	 * Expects a response object. The whole envelope is logged, not only the response.
	 */
	public void getSections(APIResponse<Sections> response) {
		RequestParams params = getSessionParams();
		client.get(baseUrl + "list/sections", params, new APIResponseHandler<Sections>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "list/sections : " + jobj.toString());
				JSONObject jobjResp = jobj.optJSONObject("response");
				Sections sections = gson.fromJson(jobjResp.toString(), Sections.class);
				response.onSuccess(sections);
			}
		});
	}

	/**
	 * Returns the container's properties through the generic property list. The overload below
	 * calls a different endpoint and returns a ContainerList.
	 */
	public void getContainerProperties(String containerId, APIResponse<PropertyListResult> response) {
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("containerid", containerId);
		params.put("type","container");
		getProperties(params, response);
	}


	/**
	 * Sent as a POST, with locationid included only when one is given.
	 */
	public void getContainerProperties(String containerId, String locationId, APIResponse<ContainerList> response) {
		RequestParams params = getSessionParams();
		params.put("containerid", containerId);
		if (locationId != null)
			params.put("locationid", locationId);

		client.post(baseUrl + "list/containers", params, new APIResponseHandler<ContainerList>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "list/containers : " + jobjResponse);
				ContainerList result = null;

				if (jobjResponse != null) {
					result = gson.fromJson(jobjResponse.toString(), ContainerList.class);
				}

				response.onSuccess(result);
			}
		});
	}

	public void getSubcategoryNeighborhoods(String subcategoryId, APIResponse<List<NeighborhoodListItem>> response) {
		RequestParams params = getSessionParams();
		params.put("sid", subcategoryId);
		getList("list/neighborhoods", params, "neighborhoods", response, new TypeToken<List<NeighborhoodListItem>>(){}.getType());
	}

	public void getNeighborhoodProperties(String subcategoryId, String neighborhoodId, APIResponse<List<Property>> response) {
		RequestParams params = getSessionParams();
		params.put("sid", subcategoryId);
		params.put("nid", neighborhoodId);
		getList("list/neighborhoodsdetails", params, "locations", response, new TypeToken<List<Property>>(){}.getType());
	}

	public void getArticles(APIResponse<List<Article>> response) {
		getList("list/articles", null, null, response, new TypeToken<List<Article>>(){}.getType());
	}

	/**
	 * The count arrives as text in "bubbletext". It is parsed to an int, and anything missing or
	 * non-numeric gives 0: "3" gives 3, while "" or "9+" give 0. This handler does not call
	 * parseUser.
	 */
	public void getUnreadArticles(APIResponse<Integer> response) {
		RequestParams params = getSessionParams();

		client.post(baseUrl + "article/unreadarticles", params, new APIResponseHandler<Integer>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				Log.i("BOLVAPI", "article/unreadarticles : " + jobj.toString());
				JSONObject resp = jobj.optJSONObject("response");
				int count = 0;
				if (resp != null) {
					JSONObject articles = resp.optJSONObject("unreadArticles");
					if (articles != null) {
						String sCount = articles.optString("bubbletext");
						try {
							count = Integer.parseInt(sCount);
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
				response.onSuccess(count);
			}
		});
	}

	/**
	 * Notices are the "unreadNotices" array inside the response object.
	 */
	public void getNotices(APIResponse<List<Article>> response) {
		getList("article/unreadnotices", null, "unreadNotices", response, new TypeToken<List<Article>>(){}.getType());
	}

	/**
	 * Returns the server's "readcount", or 0 when it is absent.
	 */
	public void markNoticeRead(String articleId, APIResponse<Integer> response) {
		RequestParams params = getSessionParams();
		params.put("articleid", articleId);

		client.post(baseUrl + "article/marknoticeread", params, new APIResponseHandler<Integer>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "article/marknoticeread : " + jobjResponse.toString());

				int readCount = jobjResponse.optInt("readcount");

				response.onSuccess(readCount);
			}
		});
	}

	public void getAllSubcategoryRankings(String subcategoryId, APIResponse<List<SubcategoryRanking>> response) {
		RequestParams params = getSessionParams();
		params.put("sid", subcategoryId);
		getList("rankings/myrankings/", params, "properties", response, new TypeToken<List<SubcategoryRanking>>(){}.getType());
	}

	/**
	 * Comments are attached only when "commentdata.comments" is a non-empty array. Otherwise the
	 * article keeps whatever Gson set from the "article" object.
	 */
	public void getArticle(String articleId, APIResponse<Article> response) {
		RequestParams params = getSessionParams();
		params.put("articleid", articleId);

		client.get(baseUrl + "article/info", params, new APIResponseHandler<Article>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "article/info : " + jobjResponse);
				Article article = null;

				if (jobjResponse != null) {
					JSONObject jobjArticle = jobjResponse.optJSONObject("article");
					article = gson.fromJson(jobjArticle.toString(), Article.class);
					
					JSONObject jobjCommentData = jobjResponse.optJSONObject("commentdata");
					if (jobjCommentData != null) {
						// parse comments
						JSONArray jarrComments = jobjCommentData.optJSONArray("comments");
						if (jarrComments != null && jarrComments.length() > 0) {
							Type type = new TypeToken<List<Comment>>(){}.getType();
							List<Comment> comments = gson.fromJson(jarrComments.toString(), type);
							article.setComments(comments);
						}
					}
				}

				response.onSuccess(article);
			}
		});
	}

	/**
	 * Reports the server's "success" flag; a missing flag reads as false.
	 */
	public void changePassword(String currentPassword, String newPassword, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("currentpassword", currentPassword);
		params.put("newpassword", newPassword);

		client.post(baseUrl + "post/changepassword", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "post/changepassword : " + jobjResponse.toString());

				boolean result = jobjResponse.optBoolean("success");

				response.onSuccess(result);
			}
		});
	}

	/**
	 * Passes through the "onToDoList" integer the server returns after the toggle, or 0 when it is
	 * absent.
	 */
	public void toggleToDo(String propertyid, String locationid, APIResponse<Integer> response) {
		RequestParams params = getSessionParams();
		params.put("pid", propertyid);
		params.put("lid", locationid);

		client.post(baseUrl + "post/addtotodolist", params, new APIResponseHandler<Integer>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				int result = jobj.optJSONObject("response").optInt("onToDoList");

				response.onSuccess(result);
			}
		});
	}

	/**
	 * Passes through the "onFavoriteList" integer the server returns after the toggle, or 0 when
	 * it is absent.
	 */
	public void toggleFavorite(String propertyid, String locationid, APIResponse<Integer> response) {
		RequestParams params = getSessionParams();
		params.put("pid", propertyid);
		params.put("lid", locationid);

		client.post(baseUrl + "post/addtofavoriteslist", params, new APIResponseHandler<Integer>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				int result = jobj.optJSONObject("response").optInt("onFavoriteList");

				response.onSuccess(result);
			}
		});
	}

	/**
	 * On success the mode becomes "custom", so the device listener is removed and later requests
	 * carry no location keys. Listeners are then notified with lat and lng already reset to 0 by
	 * updateLocationCenter.
	 */
	public void setGeolocationToLocation(String locationId, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("lid", locationId);

		client.post(baseUrl + "post/setlocation", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				
				// set location center to custom
				updateLocationCenter("custom");
				fireOnLocationChangedListeners();
				response.onSuccess(true);
			}
		});
	}

	/**
	 * The vote value is sent as given, and the response object is parsed into a VoteResult.
	 */
	public void postVote(String id, String objectType, String value, APIResponse<VoteResult> response) {
		RequestParams params = getSessionParams();
		params.put("id", id);
		params.put("on", objectType);
		params.put("vote", value);

		Log.i("vote params", params.toString());

		client.post(baseUrl + "post/vote", params, new APIResponseHandler<VoteResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");
				VoteResult result = gson.fromJson(jobjResponse.toString(), VoteResult.class);

				response.onSuccess(result);
			}
		});
	}

	/**
	 * starValue is sent as decimal text, e.g. 4 becomes "4".
	 */
	public void postReview(String locationId, String propertyId, String review, int starValue, APIResponse<ReviewResult> response) {
		RequestParams params = getSessionParams();
		params.put("locationid", locationId);
		params.put("propertyid", propertyId);
		params.put("review", review);
		params.put("starvalue", String.valueOf(starValue));

		client.post(baseUrl + "post/review", params, new APIResponseHandler<ReviewResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				Log.i("BOLVAPI", "post/review : " + jobj.toString());

				JSONObject jobjResponse = jobj.optJSONObject("response");
				ReviewResult result = gson.fromJson(jobjResponse.toString(), ReviewResult.class);

				response.onSuccess(result);
			}
		});
	}

	public void deleteReview(String reviewId, APIResponse<ReviewResult> response) {
		RequestParams params = getSessionParams();
		params.put("reviewid", reviewId);

		client.post(baseUrl + "post/reviewdelete", params, new APIResponseHandler<ReviewResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				Log.i("BOLVAPI", "post/reviewdelete : " + jobj.toString());

				JSONObject jobjResponse = jobj.optJSONObject("response");
				ReviewResult result = gson.fromJson(jobjResponse.toString(), ReviewResult.class);

				response.onSuccess(result);
			}
		});
	}

	/**
	 * Returns only the nested "comment" object of the response.
	 */
	public void postComment(String id, String objectType, String comment, APIResponse<Comment> response) {
		RequestParams params = getSessionParams();
		params.put("id", id);
		params.put("on", objectType);
		params.put("comment", comment);

		client.post(this.baseUrl + "post/comment", params, new APIResponseHandler<Comment>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "post/comment : " + jobj.toString());

				JSONObject jobjResponse = jobj.optJSONObject("response");
				Comment comment = gson.fromJson(jobjResponse.optJSONObject("comment").toString(), Comment.class);

				response.onSuccess(comment);
			}
		});

	}

	/**
	 * Both ranking calls go through postRanking. They differ only in sending a single propertyid
	 * or a list under propertyidlist.
	 */
	public void rankSingleProperty(String propertyId, String locationId, String subcategoryId, APIResponse<RankingResult> response) {
		RequestParams params = getSessionParams();
		params.put("subcategoryid", subcategoryId);
		params.put("propertyid", propertyId);
		params.put("locationid", locationId);

		postRanking(params, response);
	}

	public void rankAllProperties(List<String> propertyIds, String locationId, String subcategoryId, APIResponse<RankingResult> response) {
		RequestParams params = getSessionParams();
		params.put("subcategoryid", subcategoryId);
		params.put("propertyidlist", propertyIds);
		params.put("locationid", locationId);

		postRanking(params, response);
	}

	private void postRanking(RequestParams params, APIResponse<RankingResult> response) {
		Log.i("BOLVAPI", "Calling post/ranking : " + params.toString());

		client.post(this.baseUrl + "post/ranking", params, new APIResponseHandler<RankingResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "post/ranking result : " + jobj.toString());

				JSONObject jobjResponse = jobj.optJSONObject("response");
				RankingResult result = gson.fromJson(jobjResponse.toString(), RankingResult.class);

				response.onSuccess(result);
			}
		});
	}
	
	/**
	 * Takes the same parameters as rankSingleProperty but posts them to the removal endpoint.
	 */
	public void deleteRanking(String propertyId, String locationId, String subcategoryId, APIResponse<RankingResult> response) {
		RequestParams params = getSessionParams();
		params.put("subcategoryid", subcategoryId);
		params.put("propertyid", propertyId);
		params.put("locationid", locationId);

		Log.i("BOLVAPI", "Calling post/rankingremove : " + params.toString());

		client.post(this.baseUrl + "post/rankingremove", params, new APIResponseHandler<RankingResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "post/rankingremove result : " + jobj.toString());

				JSONObject jobjResponse = jobj.optJSONObject("response");
				RankingResult result = gson.fromJson(jobjResponse.toString(), RankingResult.class);

				response.onSuccess(result);
			}
		});
	}

	/**
	 * Both suggestion kinds go through postReport and differ only in the action string.
	 */
	public void suggestCategory(String name, String email, String comments, APIResponse<Boolean> response) {
		postReport("isSuggestCategory", name, email, comments, response);
	}

	public void suggestBusiness(String name, String email, String comments, APIResponse<Boolean> response) {
		postReport("isSuggestLocation", name, email, comments, response);
	}

	/**
	 * Only the HTTP success matters here. The body is checked for analytics and user data but not
	 * for a result, so this callback always reports true.
	 */
	private void postReport(String action, String fullName, String email, String comments, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("action", action);
		params.put("full_name", fullName);
		params.put("email", email);
		params.put("comments", comments);

		client.post(this.baseUrl + "post/report", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				response.onSuccess(true);
			}
		});
	}

	public void postSaveReportAbuse(String commentId, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("commentid", commentId);

		client.post(this.baseUrl + "post/savereportabuse", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				response.onSuccess(true);
			}
		});
	}

	/**
	 * Dimensions are sent as decimal text under imageh and imagew. The callback gets the
	 * server-assigned "locationimageid", or an empty string when it is absent.
	 */
	public void addLocationImage(String locationId, String imageId, String imageUrl, int imageHeight, int imageWidth, APIResponse<String> response) {
		RequestParams params = getSessionParams();
		params.put("locationid", locationId);
		params.put("imageid", imageId);
		params.put("imageurl", imageUrl);
		params.put("imageh", String.valueOf(imageHeight));
		params.put("imagew", String.valueOf(imageWidth));

		Log.i("DEBUG", "Add location image params : " + params.toString());

		client.post(this.baseUrl + "post/locationimagesave", params, new APIResponseHandler<String>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);

				JSONObject jobjResponse = jobj.optJSONObject("response");

				response.onSuccess(jobjResponse.optString("locationimageid"));
			}
		});
	}

	/**
	 * Uses the same report endpoint as postReport, with action "isBadLocationInfo" plus the
	 * location id and title.
	 */
	public void reportIncorrect(String locationId, String title, String fullName, String email, String comments, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("action", "isBadLocationInfo");
		params.put("full_name", fullName);
		params.put("email", email);
		params.put("comments", comments);
		params.put("title", title);
		params.put("lid", locationId);

		client.post(this.baseUrl + "post/report", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				response.onSuccess(true);
			}
		});
	}

	/**
	 * Uses the same report endpoint with action "isMyListing", adding a phone number to the usual
	 * report fields.
	 */
	public void reportMyListing(String locationId, String title, String name, String phone, String email, String comments, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("action", "isMyListing");
		params.put("full_name", name);
		params.put("email", email);
		params.put("lid", locationId);
		params.put("title", title);
		params.put("phone", phone);
		params.put("comments", comments);

		client.post(this.baseUrl + "post/report", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				response.onSuccess(true);
			}
		});
	}

	/**
	 * Does not read the body or call parseUser; the HTTP success alone yields true.
	 */
	public void flagPhotoforModeration(String imageId, String imageUrl, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("imageid", imageId);
		params.put("imageurl", imageUrl);

		client.post(this.baseUrl + "location/flagphotoformoderation", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				response.onSuccess(true);
			}
		});
	}

	/**
	 * Posts the image id under "locationimageid" and, as with flagging, reports true on any HTTP
	 * success.
	 */
	public void deletePhoto(String imageId, APIResponse<Boolean> response) {
		RequestParams params = getSessionParams();
		params.put("locationimageid", imageId);

		client.post(this.baseUrl + "location/deleteuserphoto", params, new APIResponseHandler<Boolean>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				response.onSuccess(true);
			}
		});
	}

	/**
	 * type is forwarded unchanged, and the response object is parsed into a DirectionsResult.
	 */
	public void getDirections(String locationId, String type, APIResponse<DirectionsResult> response) {
		RequestParams params = getSessionParams();
		params.put("lid", locationId);
		params.put("type", type);

		client.get(this.baseUrl + "map/directions", params, new APIResponseHandler<DirectionsResult>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "map/directions : " + jobj.toString());
				JSONObject jobjResp = jobj.optJSONObject("response");

				DirectionsResult results = gson.fromJson(jobjResp.toString(), DirectionsResult.class);
				response.onSuccess(results);
			}
		});
	}

	public void getReviewList(String propertyId, String locationId, APIResponse<ReviewList> response) {
		RequestParams params = getSessionParams();
		params.put("pid", propertyId);
		params.put("lid", locationId);

		client.get(this.baseUrl + "property/reviews", params, new APIResponseHandler<ReviewList>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "property/reviews : " + jobj.toString());
				JSONObject jobjResp = jobj.optJSONObject("response");

				ReviewList results = gson.fromJson(jobjResp.toString(), ReviewList.class);
				response.onSuccess(results);
			}
		});
	}

	/**
	 * Maps the result to a string. An error code of 0, or no code at all, gives "", and any other
	 * code gives the server's message, so an empty string means success.
	 */
	public void postScreenName(String screenName, APIResponse<String> response) {
		RequestParams params = getSessionParams();
		params.put("screenname", screenName);

		client.post(this.baseUrl + "post/screenname", params, new APIResponseHandler<String>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				Log.i("BOLVAPI", "user/settings : " + jobj.toString());

				JSONObject jobjResp = jobj.optJSONObject("response");
				int errorCode = jobjResp.optInt("error");
				response.onSuccess(errorCode == 0 ? "" : jobjResp.optString("message"));
			}
		});
	}

	/**
	 * Each public map query fills only its own type-specific keys and delegates to the private
	 * getMap, which parses MapLocations.
	 */
	public void getMapLocationsForSearch(String searchText, APIResponse<MapLocations> response) {
		RequestParams params = getSessionParams();
		params.put("type", "search");
		params.put("query", searchText);
		getMap(params, response);
	}

	public void getMapLocationsNearby(int pages, APIResponse<MapLocations> response) {
		RequestParams params = getSessionParams();
		params.put("type", "nearby");
		// The page count is sent as decimal text, e.g. 2 becomes "2".
		params.put("pages", String.valueOf(pages));
		getMap(params, response);
	}

	public void getMapLocationsForNeighborhood(String neighborhoodId, String subcategoryId, APIResponse<MapLocations> response) {
		RequestParams params = getSessionParams();
		params.put("type", "neighborhood");
		params.put("typeid", neighborhoodId);
		params.put("secondaryid", subcategoryId);
		getMap(params, response);
	}

	public void getMap(String type, String typeId, String sortBy,
			APIResponse<MapLocations> response) {
		RequestParams params = getSessionParams();
		params.put("type", type);
		params.put("typeid", typeId);
		// sort is added only when the caller supplies one.
		if (sortBy != null)
			params.put("sort", sortBy);
		getMap(params, response);
	}

	private void getMap(RequestParams params,
			APIResponse<MapLocations> response) {
		client.get(this.baseUrl + "map/locations", params, new APIResponseHandler<MapLocations>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "map/locations : " + jobj.toString());
				JSONObject jobjResp = jobj.optJSONObject("response");

				MapLocations results = gson.fromJson(jobjResp.toString(), MapLocations.class);
				response.onSuccess(results);
			}
		});
	}
	
	

	/**
	 * Stores "gentoken" as the auth token when present, before the callback runs, so the caller's
	 * follow-up requests already carry it. The callback receives the whole envelope, not just the
	 * response. This handler does not call parseUser.
	 */
	public void authWithFacebook(String fbname,String fbusername, String fbemail, String fbid,APIResponse<Object> response){
		RequestParams params = getSessionParams();
		params.put("fbname", fbname);
		params.put("fbusername", fbusername);
		params.put("fbemail", fbemail);
		params.put("fbid", fbid);
		
		client.get(baseUrl + "authenticate/withfacebook/", params, new APIResponseHandler<Object>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				JSONObject jobjResponse = jobj.optJSONObject("response");
				Log.i("BOLVAPI", "authenticate/withfacebook : " + jobjResponse);
				if (jobjResponse != null) {
					String token = jobjResponse.optString("gentoken", null);
					if (token != null) {
						setAuthToken(token);
						Log.i("MSG", "AUTHENTICATED");
					}

					JSONObject responseDetailed = jobjResponse.optJSONObject("socialuser");
					if (responseDetailed != null) {
						String fullName = responseDetailed.optString("fullname", "");
						String email = responseDetailed.optString("email", "");
						String screenName = responseDetailed.optString("screenname", "");
					}
				}
				
				response.onSuccess(jobj);
			}
		});

	}
	
	
	/**
	 * parseUser runs before the token is stored, so both the user and the token are current by the
	 * time the callback receives the full envelope.
	 */
	public void authWithEmail(String email, String password, APIResponse<Object> response){
		RequestParams params = getSessionParams();
		params.put("email", email);
		params.put("password", password);
		
		client.get(baseUrl + "authenticate/withemail/", params, new APIResponseHandler<Object>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				JSONObject jobjResponse = jobj.optJSONObject("response");
				if (jobjResponse != null) {
					String token = jobjResponse.optString("gentoken", null);
					if (token != null)
						setAuthToken(token);
				}
				
				response.onSuccess(jobj);
			}
		});
	}
	
	/**
	 * Reads "legalText" from the settings response. A missing response gives null, and a missing
	 * field gives an empty string.
	 */
	public void getLegalText(APIResponse<String> response) {
		RequestParams params = getSessionParams();

		client.get(this.baseUrl + "user/settings", params, new APIResponseHandler<String>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				Log.i("BOLVAPI", "user/settings : " + jobj.toString());

				JSONObject jobjResp = jobj.optJSONObject("response");
				if (jobjResp != null) {
					String legalText = jobjResp.optString("legalText");
					response.onSuccess(legalText);
				} else
					response.onSuccess(null);
			}
		});
	}

	/**
	 * Shared path for list endpoints. With responseField null, the list is the "response" member
	 * itself, read as an array; otherwise it is the named array inside the "response" object. A
	 * missing container or array gives a null list, never an empty one. type must describe T, e.g.
	 * new TypeToken<List<Category>>(){}.getType() for List<Category>, because generics are erased
	 * at runtime.
	 */
	private <T extends List<?>> void getList(final String command, RequestParams params,
			final String responseField, final APIResponse<T> response, final Type type) {
		// Null params mean session parameters only. Non-null params come from the callers'
		// getSessionParams, so they already hold the session keys.
		RequestParams requestParams = params == null ? getSessionParams() : params;

		client.get(this.baseUrl + command, requestParams, new APIResponseHandler<T>(response) {
			public void onSuccess(JSONObject jobj) {
				parseUser(jobj);
				parseAnalytics(jobj);
				Log.i("BOLVAPI", command + " : " + jobj.toString());
				JSONArray jarr;
				
				// parse data
				if (responseField != null) {
					JSONObject jobjResp = jobj.optJSONObject("response");
					jarr = jobjResp == null ? null : jobjResp.optJSONArray(responseField);
				} else {
					jarr = jobj.optJSONArray("response");
				}
				T items = null;
				
				if (jarr != null) {
					items = gson.fromJson(jarr.toString(), type);
				}
				
				response.onSuccess(items);
			}
		});
	}

	/**
	 * Starts each request's parameter set; callers put their own keys on top.
	 */
	private RequestParams getSessionParams() {
		RequestParams params = new RequestParams();
		return addSessionParams(params);
	}

	/**
	 * Percent-encodes a value as UTF-8 and turns the form-encoding "+" for spaces into "%20", e.g.
	 * "a b" becomes "a%20b". String.valueOf turns null into the text "null".
	 */
	private static String encodeUrlValue(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * The location keys depend on the mode. "device" sends the stored lat and lng as text ("0.0"
	 * until a fix arrives), "none" sends explicit zeros, and any other mode sends no location
	 * keys. Returns the same object it was given.
	 */
	private RequestParams addSessionParams(RequestParams params) {
		params.put("authtoken", authToken);
		params.put("platform", platform);
		params.put("version", version);
		if ("device".equals(locationCenter)) {
			params.put("locationcenter", locationCenter);
			params.put("locationlat", String.valueOf(lat));
			params.put("locationlon", String.valueOf(lng));
		} else if ("none".equals(locationCenter)) {
			params.put("locationcenter", locationCenter);
			params.put("locationlat", "0.0");
			params.put("locationlon", "0.0");
		}
		return params;
	}
	
	/**
	 * A "user" object replaces the current user and is saved synchronously so the constructor can
	 * restore it. A "system" object replaces systemSettings in memory only. Absent or non-object
	 * values leave both unchanged.
	 */
	private void parseUser(JSONObject jobj) {
		if (jobj.has("user")) {
			JSONObject jobjUser = jobj.optJSONObject("user");
			if (jobjUser != null) {
				// store the user in shared prefs
				this.user = gson.fromJson(jobjUser.toString(), User.class);
				
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("user", jobjUser.toString());
				editor.commit();
			}
		}
		if (jobj.has("system")) {
			JSONObject jobjSystem = jobj.optJSONObject("system");
			if (jobjSystem != null) {
				this.systemSettings = gson.fromJson(jobjSystem.toString(), SystemSettings.class);
			}
		}
	}

	/**
	 * Sends one app-view hit for each response that has an "analytics" object. Dimension and
	 * metric keys are index numbers written as strings, e.g. {"2":"x"} sets custom dimension 2 to
	 * "x". A non-numeric key makes Integer.valueOf throw NumberFormatException inside the success
	 * callback.
	 */
	private void parseAnalytics(JSONObject jobj) {
		JSONObject jobjAnalytics = jobj.optJSONObject("analytics");

		if (jobjAnalytics != null) {
			String analyticsaccount = jobjAnalytics.optString("analyticsaccount");
			if (analyticsaccount != null) {
				String pagename = jobjAnalytics.optString("pagename");
				if (pagename != null) {
					if (tracker == null) {
						GoogleAnalytics ga = GoogleAnalytics.getInstance(context);
						tracker = ga.newTracker(analyticsaccount);
					}
					// The screen name stays set on the shared tracker until the next analytics
					// response replaces it.
					tracker.setScreenName(pagename);

					HitBuilders.AppViewBuilder hit = new HitBuilders.AppViewBuilder();
					JSONObject jobjDimensions = jobjAnalytics.optJSONObject("dimensions");
					if (jobjDimensions != null) {
						Iterator<String> keys = jobjDimensions.keys();
						while (keys.hasNext()) {
							String nextKey = keys.next();
							String dimension = jobjDimensions.optString(nextKey);
							hit.setCustomDimension(Integer.valueOf(nextKey), dimension);
						}
					}

					JSONObject jobjMetrics = jobjAnalytics.optJSONObject("metrics");
					if (jobjMetrics != null) {
						Iterator<String> keys = jobjMetrics.keys();
						while (keys.hasNext()) {
							String nextKey = keys.next();
							float metric = (float) jobjMetrics.optDouble(nextKey);
							hit.setCustomMetric(Integer.valueOf(nextKey), metric);
						}
					}

					tracker.send(hit.build());
				}
			}
		}
	}

	/**
	 * Saved synchronously. The constructor defaults to true when nothing has been stored.
	 */
	public void setEmaiLogin(boolean emailLogin) {
		isEmailLogin=emailLogin;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isEmailLogin", emailLogin);
		
		editor.commit();
	}

	public boolean getEmaiLogin() {
		return isEmailLogin;
	}

	/**
	 * Passes the stored coordinates to every registered listener, and does nothing when none are
	 * registered.
	 */
	private void fireOnLocationChangedListeners(){
		if (onLocationChangedListeners.size() > 0){
			for(OnLocationChangedListener listener : this.onLocationChangedListeners){
				listener.onLocationChanged(this.lat, this.lng);
			}
		}
	}

	/**
	 * Returns the raw response object for the given pcode and scode, or null when the envelope has
	 * none.
	 */
	public void getSmsCodeInfo(String pcode, String scode, APIResponse<JSONObject> response) {
		RequestParams params = getSessionParams();
		params.put("pcode", pcode);
		params.put("scode", scode);

		client.get(this.baseUrl + "property/smscodeinfo", params, new APIResponseHandler<JSONObject>(response) {
			public void onSuccess(JSONObject jobj) {
				parseAnalytics(jobj);
				parseUser(jobj);
				Log.i("BOLVAPI", "property/smscodeinfo : " + jobj.toString());

				JSONObject jobjResp = jobj.optJSONObject("response");
				response.onSuccess(jobjResp);
			}
		});

	}
}
