package com.solteren.stubs;

import com.solteren.encription.EncryptionClass;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's API server, which cannot be reached here: a small working replacement on
 * loopback, written from the calls of PhotosLocalService and the helpers. The events come from
 * events.json beside this file; users, photos, likes and flags are kept in memory. Every answer is
 * one JSON line, status 0 on success and non-zero otherwise.
 */
public class ApiServer
{
	private static final String[] TYPES = { "event_exists", "event", "register_user", "update_user_profile",
			"upload", "download", "download_photo", "get_like", "make_like" };
	private static final int PAGE = 10;

	/** Uploads whose photo_high is longer than this are refused with HTTP 500. */
	public int maxPhotoLength = 2000000;
	/** While false, the server closes each connection without an answer. */
	public boolean answering = true;
	/** The types of the calls answered with status 0, in order. */
	public final List<String> answered = new ArrayList<String>();

	private final HttpServer mServer;
	private final JSONObject mEvents;
	private final Map<String, String> mTypes = new HashMap<String, String>();
	public final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
	/** Photos in upload order; each holds the ids of the users who voted on it. */
	public final List<JSONObject> photos = new ArrayList<JSONObject>();
	private final Map<JSONObject, Set<String>> mVoters = new HashMap<JSONObject, Set<String>>();
	private int mNextPhotoId = 1;

	/** A call that fails: its status and HTTP code. */
	private static class Refused extends Exception
	{
		final int status, http;

		Refused(int status, int http, String message)
		{
			super(message);
			this.status = status;
			this.http = http;
		}
	}

	public ApiServer() throws Exception
	{
		mEvents = new JSONObject(new String(ApiServer.class.getResourceAsStream("events.json").readAllBytes(), "UTF-8"));
		// The call types arrive encrypted; the server encrypts the names it knows the same way.
		for (String type : TYPES)
			mTypes.put(new EncryptionClass().GetEncryptedString(type), type);
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", exchange -> handle(exchange));
		mServer.start();
	}

	public String url()
	{
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/api.php";
	}

	public void stop()
	{
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		if (!answering) {
			exchange.close();
			return;
		}
		String answer;
		int http = 200;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// The body is JSON in Base64, whose photo strings carry line breaks.
			JSONObject request = new JSONObject(new String(Base64.getMimeDecoder().decode(body), "UTF-8").replaceAll("[\r\n]", ""));
			String type = mTypes.get(request.optString("type"));
			synchronized (this) {
				answer = new JSONObject().put("status", 0).put("data", answer(type, request.getJSONObject("data"))).toString();
				answered.add(type);
			}
		} catch (Refused e) {
			answer = "{\"status\":" + e.status + ",\"message\":" + JSONObject.quote(e.getMessage()) + "}";
			http = e.http;
		} catch (Exception e) {
			answer = "{\"status\":9,\"message\":" + JSONObject.quote("bad request: " + e) + "}";
			http = 400;
		}
		byte[] bytes = (answer + "\n").getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(http, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private Object answer(String type, JSONObject data) throws Exception
	{
		if (type == null)
			throw new Refused(9, 400, "unknown call");
		switch (type) {
			case "event_exists":
				return new JSONObject().put("eventDescription", event(data).getString("name"));
			case "event": {
				JSONObject event = event(data);
				return new JSONObject().put("title", event.getString("name")).put("date", event.getString("date"))
						.put("description", event.getString("description")).put("coordinates", event.getJSONArray("coordinates"));
			}
			case "register_user":
			case "update_user_profile":
				users.put(data.getString("uid"), new JSONObject().put("username", data.getString("username"))
						.put("avatar", data.getString("avatar")));
				return new JSONObject();
			case "upload": {
				event(data);
				if (data.getString("photo_high").length() > maxPhotoLength)
					throw new Refused(2, 500, "photo too big");
				JSONObject photo = new JSONObject().put("photoId", String.valueOf(mNextPhotoId++))
						.put("eventId", data.getString("eventId")).put("userId", data.getString("userId"))
						.put("title", data.getString("title")).put("date", data.getString("date"))
						.put("photo_high", data.getString("photo_high")).put("photo_low", data.getString("photo_low"))
						.put("likes", 0).put("flags", 0);
				photos.add(photo);
				mVoters.put(photo, new HashSet<String>());
				return new JSONObject().put("photoId", photo.getString("photoId"));
			}
			case "download": {
				event(data);
				String eventId = data.getString("eventId");
				JSONArray page = new JSONArray();
				int skip = data.optInt("offset");
				// newest first
				for (int i = photos.size() - 1; i >= 0 && page.length() < PAGE; i--) {
					JSONObject photo = photos.get(i);
					if (!photo.getString("eventId").equals(eventId) || skip-- > 0)
						continue;
					JSONObject user = users.get(photo.getString("userId"));
					page.put(new JSONObject().put("photo", photo.getString("photo_low"))
							.put("username", user == null ? photo.getString("userId") : user.getString("username"))
							.put("avatar", user == null ? JSONObject.NULL : user.get("avatar"))
							.put("date", photo.getString("date")).put("title", photo.getString("title"))
							.put("photoId", photo.getString("photoId")));
				}
				return page;
			}
			case "download_photo": {
				JSONObject photo = photo(data);
				return new JSONObject().put("photo_high", photo.getString("photo_high")).put("title", photo.getString("title"))
						.put("likes_num", photo.getInt("likes")).put("photo_id", photo.getString("photoId"));
			}
			case "get_like":
				return new JSONObject().put("photoLike", mVoters.get(photo(data)).contains(data.getString("userId")) ? "YES" : "NO");
			case "make_like": {
				JSONObject photo = photo(data);
				if (!mVoters.get(photo).add(data.getString("userId")))
					throw new Refused(3, 200, "already voted");
				if (data.getInt("like") > 0) {
					photo.put("likes", photo.getInt("likes") + 1);
				} else {
					photo.put("flags", photo.getInt("flags") + 1);
					// the third flag removes the photo
					if (photo.getInt("flags") >= 3)
						photos.remove(photo);
				}
				return new JSONObject().put("likes_num", photo.getInt("likes"));
			}
			default:
				throw new Refused(9, 400, "unknown call");
		}
	}

	private JSONObject event(JSONObject data) throws Exception
	{
		JSONObject event = mEvents.optJSONObject(data.optString("eventId"));
		if (event == null)
			throw new Refused(1, 400, "no such event");
		return event;
	}

	private JSONObject photo(JSONObject data) throws Exception
	{
		for (JSONObject photo : photos)
			if (photo.getString("photoId").equals(data.optString("photoId")))
				return photo;
		throw new Refused(1, 400, "no such photo");
	}
}
