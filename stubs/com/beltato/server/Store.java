// Stand-in for the data layer of the app's own API server (which cannot be had here): the seed data
// of seed.json plus everything the API changes, kept in memory for the server's life.
package com.beltato.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonReader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Store {

	static class Category { String typeid, name, label; List<String> includes = new ArrayList<String>(); }
	static class Subcategory { String subcategoryid, categoryid, name, smscode; }
	static class Neighborhood { String neighborhoodid, name; }
	static class Container { String containerid, name, locationid; List<String> types = new ArrayList<String>(); }
	static class Award { int year; String subcategoryid; }
	static class Image { String id, owner; }
	static class Location {
		String locationid, name, address, phone, neighborhoodid, containerid, opened;
		double lat, lng;
		List<Image> images = new ArrayList<Image>();
		transient Property property;
	}
	static class Property {
		String propertyid, name, smscode;
		List<String> subcategories = new ArrayList<String>();
		List<Award> awards = new ArrayList<Award>();
		List<Location> locations = new ArrayList<Location>();
	}
	static class User {
		String userid, email, password, screenname, fullname, fbid, fbusername, center;
		LinkedHashSet<String> todo = new LinkedHashSet<String>(), favorites = new LinkedHashSet<String>(), read = new LinkedHashSet<String>();
		LinkedHashMap<String, List<String>> ballots = new LinkedHashMap<String, List<String>>();
		LinkedHashMap<String, String> articlevotes = new LinkedHashMap<String, String>();
	}
	static class Article { String articleid, title, from, date, image, url, description, content; boolean notice; }
	static class Comment { String commentid, articleid, userid, date, text; }
	static class Review { String reviewid, locationid, userid, review, lastedit; int starvalue; }
	static class City { String name; double lat, lng; }

	static class Seed {
		JsonObject system, analytics;
		String legalText;
		City city;
		LinkedHashMap<String, String> tokens = new LinkedHashMap<String, String>();
		List<Category> categories = new ArrayList<Category>();
		List<Subcategory> subcategories = new ArrayList<Subcategory>();
		List<Neighborhood> neighborhoods = new ArrayList<Neighborhood>();
		List<Container> containers = new ArrayList<Container>();
		List<Property> properties = new ArrayList<Property>();
		List<User> users = new ArrayList<User>();
		List<Article> articles = new ArrayList<Article>();
		List<Comment> comments = new ArrayList<Comment>();
		List<Review> reviews = new ArrayList<Review>();
	}

	final Seed seed;
	final Map<String, Location> locations = new LinkedHashMap<String, Location>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	final JsonArray reports = new JsonArray();

	Store() {
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null)
			throw new IllegalStateException("seed.json not on the class path");
		try {
			JsonReader reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			reader.setLenient(true); // the file opens with a comment
			seed = new Gson().fromJson(reader, Seed.class);
			in.close();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Property p : seed.properties)
			for (Location l : p.locations) {
				l.property = p;
				locations.put(l.locationid, l);
			}
	}

	// ---- look-ups ---------------------------------------------------------------------------

	static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	Category category(String id) {
		for (Category c : seed.categories)
			if (c.typeid.equals(id))
				return c;
		return null;
	}

	Subcategory sub(String id) {
		for (Subcategory s : seed.subcategories)
			if (s.subcategoryid.equals(id))
				return s;
		return null;
	}

	Property prop(String id) {
		for (Property p : seed.properties)
			if (p.propertyid.equals(id))
				return p;
		return null;
	}

	Container container(String id) {
		for (Container c : seed.containers)
			if (c.containerid.equals(id))
				return c;
		return null;
	}

	Neighborhood hood(String id) {
		for (Neighborhood n : seed.neighborhoods)
			if (n.neighborhoodid.equals(id))
				return n;
		return null;
	}

	Article article(String id) {
		for (Article a : seed.articles)
			if (a.articleid.equals(id))
				return a;
		return null;
	}

	User user(String id) {
		for (User u : seed.users)
			if (u.userid.equals(id))
				return u;
		return null;
	}

	User userByToken(String token) {
		return token == null ? null : user(seed.tokens.get(token));
	}

	String newToken(User u) {
		String token = newId();
		seed.tokens.put(token, u.userid);
		return token;
	}

	/** The subcategories of a category, with those of the categories it includes. */
	List<Subcategory> subsOfCategory(Category c) {
		List<Subcategory> list = new ArrayList<Subcategory>();
		for (Subcategory s : seed.subcategories)
			if (s.categoryid.equals(c.typeid) || c.includes.contains(s.categoryid))
				list.add(s);
		return list;
	}

	List<Property> propsInSub(String sid) {
		List<Property> list = new ArrayList<Property>();
		for (Property p : seed.properties)
			if (p.subcategories.contains(sid))
				list.add(p);
		return list;
	}

	List<Location> locationsInContainer(String cid) {
		List<Location> list = new ArrayList<Location>();
		for (Location l : locations.values())
			if (cid.equals(l.containerid))
				list.add(l);
		return list;
	}

	/** Category of a place: that of its first subcategory. */
	Category categoryOf(Property p) {
		Subcategory s = p.subcategories.isEmpty() ? null : sub(p.subcategories.get(0));
		return s == null ? null : category(s.categoryid);
	}

	// ---- votes and rankings -----------------------------------------------------------------

	/** Points of each place in a subcategory over all ballots: 5 for a first place, 4, 3, 2, then 1. */
	Map<String, Integer> scores(String sid) {
		Map<String, Integer> scores = new HashMap<String, Integer>();
		for (User u : seed.users) {
			List<String> ballot = u.ballots.get(sid);
			if (ballot == null)
				continue;
			for (int i = 0; i < ballot.size(); i++) {
				Integer old = scores.get(ballot.get(i));
				scores.put(ballot.get(i), (old == null ? 0 : old) + Math.max(1, 5 - i));
			}
		}
		return scores;
	}

	/** Score of a place, in one subcategory or (sid null) summed over all of its subcategories. */
	int score(Property p, String sid) {
		int total = 0;
		for (String s : p.subcategories)
			if (sid == null || sid.equals(s)) {
				Integer v = scores(s).get(p.propertyid);
				total += v == null ? 0 : v;
			}
		return total;
	}

	/** Places with votes in a subcategory, best first. */
	List<Property> ranked(String sid) {
		final Map<String, Integer> scores = scores(sid);
		List<Property> list = new ArrayList<Property>();
		for (Property p : propsInSub(sid))
			if (scores.containsKey(p.propertyid))
				list.add(p);
		list.sort(new Comparator<Property>() {
			public int compare(Property a, Property b) {
				int c = scores.get(b.propertyid) - scores.get(a.propertyid);
				return c != 0 ? c : a.name.compareToIgnoreCase(b.name);
			}
		});
		return list;
	}

	/** 1-based rank of a place in a subcategory, 0 when nobody voted for it there. */
	int rank(Property p, String sid) {
		return ranked(sid).indexOf(p) + 1;
	}

	List<String> ballot(User u, String sid) {
		List<String> ballot = u.ballots.get(sid);
		if (ballot == null) {
			ballot = new ArrayList<String>();
			u.ballots.put(sid, ballot);
		}
		return ballot;
	}

	// ---- awards -----------------------------------------------------------------------------

	/** Latest year the place won (in one subcategory, or any when sid is null); 0 if never. */
	int winnerYear(Property p, String sid) {
		int year = 0;
		for (Award a : p.awards)
			if (sid == null || sid.equals(a.subcategoryid))
				year = Math.max(year, a.year);
		return year;
	}

	int awardCount(Property p, String sid) {
		int n = 0;
		for (Award a : p.awards)
			if (sid == null || sid.equals(a.subcategoryid))
				n++;
		return n;
	}

	// ---- reviews ----------------------------------------------------------------------------

	List<Review> reviewsOf(Location l) {
		List<Review> list = new ArrayList<Review>();
		for (Review r : seed.reviews)
			if (r.locationid.equals(l.locationid))
				list.add(r);
		return list;
	}

	Review review(String id) {
		for (Review r : seed.reviews)
			if (r.reviewid.equals(id))
				return r;
		return null;
	}

	// ---- geography --------------------------------------------------------------------------

	static double miles(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 3958.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Google's encoded polyline of the given lat/lng pairs. */
	static String polyline(double... latLng) {
		StringBuilder sb = new StringBuilder();
		long prevLat = 0, prevLng = 0;
		for (int i = 0; i + 1 < latLng.length; i += 2) {
			long lat = Math.round(latLng[i] * 1e5), lng = Math.round(latLng[i + 1] * 1e5);
			encode(lat - prevLat, sb);
			encode(lng - prevLng, sb);
			prevLat = lat;
			prevLng = lng;
		}
		return sb.toString();
	}

	private static void encode(long v, StringBuilder sb) {
		v = v < 0 ? ~(v << 1) : v << 1;
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}

	/** "3600 Las Vegas Blvd S, Las Vegas, NV" gives "Las Vegas Blvd S". */
	static String street(String address) {
		if (address == null)
			return null;
		String s = address.split(",")[0].trim();
		return s.replaceFirst("^[0-9]+\\s+", "");
	}

	// ---- photos -----------------------------------------------------------------------------

	boolean isSeedPhoto(String id) {
		for (Location l : locations.values())
			for (Image i : l.images)
				if (i.id.equals(id) && i.owner == null)
					return true;
		for (Article a : seed.articles)
			if (id.equals(a.image))
				return true;
		return false;
	}

	/** Stored bytes of an uploaded photo, or a generated solid-colour PNG for a seeded one. */
	byte[] photo(String id) {
		byte[] bytes = photos.get(id);
		if (bytes == null && isSeedPhoto(id)) {
			int rgb = Integer.parseInt(id.substring(0, 6), 16) | 0x404040;
			bytes = png(160, 120, rgb);
			photos.put(id, bytes);
		}
		return bytes;
	}

	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			DeflaterOutputStream z = new DeflaterOutputStream(raw);
			for (int y = 0; y < h; y++) {
				z.write(0);
				for (int x = 0; x < w; x++) {
					z.write(rgb >> 16);
					z.write(rgb >> 8);
					z.write(rgb);
				}
			}
			z.close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
			byte[] ihdr = { 0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0 };
			chunk(out, "IHDR", ihdr);
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		out.write(new byte[] { (byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length });
		out.write(t);
		out.write(data);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c });
	}

	static String lower(String s) {
		return s == null ? "" : s.toLowerCase(Locale.US);
	}
}
