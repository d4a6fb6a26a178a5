/*
 * An Android bound service that sends the app's requests to one API endpoint. Each public method
 * builds a body as single-quoted pseudo-JSON whose "type" is passed through returnEncodedCallType.
 * makeCallBodyEntity then turns the single quotes into double quotes and Base64-encodes the text,
 * and one of several HTTP paths posts it. Event, photo and profile calls run on a new Thread and
 * only log failures; the photo upload goes through uploadPhotoCall, which reports its outcome as
 * local broadcasts. makeCallFromTask, makeCallToGetAvatarFromTask and verifyIfEventExists run on
 * the caller's thread and return results. mRunning tracks an upload in flight, and mHandler,
 * created in onCreate, carries UI work back to the main thread.
 */
package com.solteren.utils;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.widget.Toast;

import com.solteren.casamentos.MainActivity;
import com.solteren.casamentos.TakePictureActivity;
import com.solteren.encription.EncryptionClass;
import com.solteren.helpers.UserProfileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PhotosLocalService extends Service {
	
	/**
	 * Read once, when the class loads, from a system property, falling back to the default; every
	 * request in this class posts to this single endpoint.
	 */
	private static final String API_URL = System.getProperty("casamentos.api.url", "http://www.photo-api.example/api/api.php");
	/**
	 * Set by the upload thread before it encodes the images, and cleared by uploadPhotoCall once
	 * it gets a response or an HTTP exception, so a client can poll it.
	 */
	public Boolean mRunning = false;
	/**
	 * Used by uploadPhotoCall to reach the main thread from its worker, so uploads must not start
	 * before onCreate has run.
	 */
	private Handler mHandler;
	
	MyBinder mBinder = new MyBinder();
	
	/**
	 * onBind returns this Binder, and getService gives a client bound in the same process this
	 * service instance so it can call its methods directly.
	 */
	public class MyBinder extends Binder {
        public PhotosLocalService getService() {
        	return PhotosLocalService.this;
        }
    }   
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	
	@Override
	public void onCreate() {
		// A service's onCreate runs on the main thread, so this Handler posts to the main looper,
		// which the upload toast needs.
		mHandler = new Handler();
		super.onCreate();
	}

	
	/**
	 * Always returns true; being able to call it at all shows that the client still holds a
	 * binding.
	 */
	public boolean isAlive() {
		return true;
	}
	
	
	public void getEventInfo() {

		new Thread() {
		   	public void run() {
		   		
		   		// ContextSingleton.CURRENT_EVENT_ID is read when the thread runs, not when
		   		// getEventInfo is called.
		   		makeCall("{'type':'" + returnEncodedCallType("event") + "', 'data':{'eventId':'" + ContextSingleton.CURRENT_EVENT_ID + "'}}");
		   		
		   	};
		}.start();
	}
	
	
	public void getEventPhotos() {

		new Thread() {
		   	public void run() {
		   		
		   		// Asks for the first page only, because offset is fixed at 0; the event and user
		   		// ids are read when the thread runs.
		   		makeCall("{'type':'" + returnEncodedCallType("download") + "', 'data':{'eventId':'" + ContextSingleton.CURRENT_EVENT_ID + "', 'userId':'" + ContextSingleton.profileUserId + "', 'offset':0}}");
		   		
		   	};
		}.start();
	}
	
	
	public void getLikeOnPhoto(final String photoId) {
		new Thread() {
		   	public void run() {
		   		
		   		// Goes through makeCall, which uses HttpURLConnection rather than the HttpClient
		   		// used by profileCall.
		   		makeCall("{'type':'" + returnEncodedCallType("get_like") + "', 'data':{'photoId':'" + photoId + "', 'userId':'" + ContextSingleton.profileUserId + "'}}");
		   		
		   	};
		}.start();
	}
	
	
	/**
	 * Like ou Unlike
	 */
	public void makeLikeOnPhoto(final String photoId, final int likeVote) {
		new Thread() {
		   	public void run() {
		   		
		   		// likeVote is written without quotes, so it arrives as a JSON number; for example,
		   		// 1 becomes 'like':1.
		   		profileCall("{'type':'" + returnEncodedCallType("make_like") + "', 'data':{'eventId':'" + ContextSingleton.CURRENT_EVENT_ID + "', 'userId':'" + ContextSingleton.profileUserId + "', 'photoId':'" + photoId + "', 'like':" + likeVote + "}}");
		   		
		   	};
		}.start();
	}
	
	
    public void uploadPhoto(final Bitmap photoHigh, final Bitmap photoLow, final String comment, final int type, final boolean save) {

    	// Both filters run on the calling thread before the worker starts, and both sizes get the
    	// same filter type.
    	final Bitmap photoHighFiltered = ImageFilters.applyFilterByType(getBaseContext(), type, photoHigh);
    	final Bitmap photoLowFiltered = ImageFilters.applyFilterByType(getBaseContext(), type, photoLow);
    	
    	new Thread() {
    		public void run() {
    			
    			mRunning = true;
    			
    			ByteArrayOutputStream stream = new ByteArrayOutputStream();
    	        // PNG is lossless, so Bitmap.compress ignores the quality values 30 and 90 for
    	        // this format.
    	        photoHighFiltered.compress(Bitmap.CompressFormat.PNG, 30, stream);
    	        byte[] byte_arr = stream.toByteArray();
    	        String convertedBitmapHigh = Base64.encodeToString(byte_arr, Base64.DEFAULT);
    			
    			ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
    			photoLowFiltered.compress(Bitmap.CompressFormat.PNG, 90, stream2);
    	        byte[] byte_arr2 = stream2.toByteArray();
    	        String convertedBitmapLow = Base64.encodeToString(byte_arr2, Base64.DEFAULT);
    	        
    	        // Unlike the other calls, eventId is not quoted here; only the title is escaped,
    	        // because a quote inside it would break the body once makeCallBodyEntity swaps the
    	        // quotes.
    	        String callBody = "{'type':'" + returnEncodedCallType("upload") + "', 'data':{'userId':'" + ContextSingleton.profileUserId + "', 'eventId':" + ContextSingleton.CURRENT_EVENT_ID + ", 'title':'" + escapeJsonValue(comment) + "', 'date':'" + getCurrentDate() + "', 'photo_high':'" + convertedBitmapHigh + "', 'photo_low':'" + convertedBitmapLow + "'}}";
    	        uploadPhotoCall(callBody);
    	        
    	        // uploadPhotoCall catches its own exceptions, so the filtered high-resolution
    	        // image is saved whenever save is true, whatever the upload's outcome.
    	        if (save) { TakePictureActivity.saveToInternalStorage(null, photoHighFiltered); }
    		};
    	}.start();
    }
	
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    
	public void registerUser(final String userId, final String username, final String avatarURL) {
		
		new Thread() {
		   	public void run() {
		   		
		   		// username and avatar pass through escapeJsonValue, but uid is inserted as it is.
		   		profileCall("{'type':'" + returnEncodedCallType("register_user") + "', 'data':{'username':'" + escapeJsonValue(username) + "', 'uid':'" + userId + "', 'avatar':'" + escapeJsonValue(avatarURL) + "'}}");
		   		
		   	};
		}.start();
	}
	
	
	public void updateProfile(final String userId, final String username, final String avatarURL) {
		
		new Thread() {
		   	public void run() {
		   		
		   		// Same body as registerUser; only the call type differs.
		   		profileCall("{'type':'" + returnEncodedCallType("update_user_profile") + "', 'data':{'username':'" + escapeJsonValue(username) + "', 'uid':'" + userId + "', 'avatar':'" + escapeJsonValue(avatarURL) + "'}}");
		   		
		   	};
		}.start();
	}
    
    
    // ----------------------------------------------------------------------------------------------------------------------------------------------------------
    
    
    /**
     * AUXILIARY FUNCTIONS
     */
    
    @SuppressWarnings("deprecation")
	private void uploadPhotoCall(String body) {
    	
    	// uploadPhotoCall runs on the upload worker, which has no looper, so the toast is posted
    	// to the main-thread Handler.
    	mHandler.post(new Runnable() {
			public void run(){
				Toast toast = Toast.makeText(PhotosLocalService.this, "A enviar, n\u00e3o saia da aplica\u00e7\u00e3o!", Toast.LENGTH_LONG);
				toast.show();
			}
		});
    	
    	HttpClient client = new DefaultHttpClient();  
		HttpPost post = new HttpPost(API_URL);
		// Turns off the Expect: 100-continue handshake, so the large body is sent straight after
		// the headers instead of waiting for an interim reply.
		post.getParams().setBooleanParameter("http.protocol.expect-continue", false);
		// If building the entity fails, the exception is only printed and the POST below is still
		// executed, without a body.
		try {
			StringEntity se = makeCallBodyEntity(body);
			post.setEntity(se);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		try {
		    HttpResponse response = client.execute(post);
		    int status = response.getStatusLine().getStatusCode();
		    
		    // Maps the status to a broadcast: 200 sends REFRESH_UPLOAD, 500 sends ERROR_UPLOAD,
		    // and any other status, for example 404, sends ERROR_SERVER.
		    if (status == 200) {
			    String line = "";
			    InputStream inputStream = response.getEntity().getContent();
			    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			    StringBuilder total = new StringBuilder();
			    // readLine strips line endings, so each one is added back.
			    while ((line = reader.readLine()) != null) {
			    	total.append(line + "\n");
			    }
			    inputStream.close();
			    
			    line = total.toString();
			    
			    mRunning = false;
			    
			    Intent broadcast = new Intent(MainActivity.REFRESH_UPLOAD);
			  	LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
			     
		    } else if (status == 500) {
		    	mRunning = false;
		    	Intent broadcast = new Intent(MainActivity.ERROR_UPLOAD);     	
		    	LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		    } else {
		    	mRunning = false;
		    	Intent broadcast = new Intent(MainActivity.ERROR_SERVER);
		    	LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
		    }
		    client.getConnectionManager().shutdown();
		    
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			mRunning = false;
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.ERROR_SERVER));
		} catch (IOException e) {
			e.printStackTrace();
			mRunning = false;
			LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(MainActivity.ERROR_SERVER));
		}
	}
    
    /**
	 * Posts the request, encoded as in the other calls, through HttpURLConnection and parses the response as JSON.
	 */
    private void makeCall(String body) {
    	
    	try {
    		
    		URL url = new URL(API_URL);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			// setDoOutput is what lets the POST carry the encoded body.
			urlConnection.setDoOutput(true);
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("User-Agent", "GYUserAgentAndroid");
			// The header says JSON, but the bytes written are the Base64 text from
			// makeCallBodyEntity.
			urlConnection.setRequestProperty("Content-Type", "application/json");
			urlConnection.setUseCaches(false);
			
			DataOutputStream wr =  new DataOutputStream( urlConnection.getOutputStream());
	        // writeTo copies the entity's bytes, the Base64 text, into the request stream.
	        makeCallBodyEntity(body).writeTo(wr);
	        wr.flush();
	        wr.close();
	        
	        InputStream in = new BufferedInputStream(urlConnection.getInputStream());
	        BufferedReader responseStreamReader = new BufferedReader(new InputStreamReader(in));
	        String line = "";
	        StringBuilder stringBuilder = new StringBuilder();
	        // Lines are joined without separators, which JSON parsing does not need.
	        while ((line = responseStreamReader.readLine()) != null) {
	        	stringBuilder.append(line);
	        }
	        responseStreamReader.close();
	        
	        String response = stringBuilder.toString();
	        // A body that is not valid JSON throws JSONException, which, like every other failure
	        // here, is only printed.
	        JSONObject resp = new JSONObject(response);
	        
    	} catch (Exception e) {
			e.printStackTrace();
		}
	}

    
    /**
	 * CALL TO API TO MAKE A IMMEDIATE REQUEST
	 */
	private void profileCall(String body) {
		
		try {
        	HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(API_URL);
	
	        StringEntity se = makeCallBodyEntity(body);
	        httpPost.setEntity(se);
    
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
	        // Only the first line of the response is read, so the server must return its JSON on
	        // one line.
	        String json = reader.readLine();
	        httpClient.getConnectionManager().shutdown();
	        JSONObject JSONresponse = new JSONObject(json);
	        
	        // A network, parse or missing-field error is caught and printed, and the caller's
	        // thread gets nothing back.
	        String status = JSONresponse.getString("status");
			
		} catch (Exception e) { e.printStackTrace(); }  
	}
	
	/**
	 * CALL TO API TO MAKE A IMMEDIATE REQUEST
	 */
	public JSONObject makeCallFromTask(String body) {
    	
    	// Stays null if posting, reading or parsing fails, so callers must check for null; the
    	// network call runs on the caller's thread, and Android forbids that on the main thread.
    	JSONObject JSONresponse = null;
    	
		try {
        	HttpClient httpClient = new DefaultHttpClient();
	        HttpPost httpPost = new HttpPost(API_URL);
	
	        StringEntity se = makeCallBodyEntity(body);
	        httpPost.setEntity(se);
    
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
	        String json = reader.readLine();
	        JSONresponse = new JSONObject(json);
	        String statusCode = reader.readLine();
	        httpClient.getConnectionManager().shutdown();
	            
		} catch (Exception e) { e.printStackTrace(); }
		
		return JSONresponse;
	}
	
	
    public Bitmap makeCallToGetAvatarFromTask(String src) {

    	// Returns null after an IOException, or when BitmapFactory cannot decode the downloaded
    	// bytes.
    	Bitmap result = null;
    	
	    try {
	    	// src is a complete image URL, not API_URL; a malformed src throws
	    	// MalformedURLException, an IOException, so null is returned.
	    	URL url = new URL(src);
	    	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    	connection.setDoInput(true);
	    	connection.connect();
	    	InputStream input = connection.getInputStream();
	    	result = BitmapFactory.decodeStream(input);
	    	input.close();
	    	connection.disconnect();
	    	
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    return result;
	}
    
    
    public Boolean verifyIfEventExists(final String id) {
    	
		boolean check = false;
		  
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(API_URL);
		
		// id is escaped before insertion.
		String body = "{'type':'" + returnEncodedCallType("event_exists") + "', 'data':{'eventId':'" + escapeJsonValue(id) + "'}}";
		  
		try {
	        StringEntity se = makeCallBodyEntity(body);
	        httpPost.setEntity(se);
	        
	        HttpResponse httpResponse = httpClient.execute(httpPost);
	        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
	        String json = reader.readLine();
	        httpClient.getConnectionManager().shutdown();
	        JSONObject JSONresponse = new JSONObject(json);
	        
	        String status = JSONresponse.getString("status");
	        // The status field arrives as a string; only "0" counts as found, and then the event
	        // description is stored together with id through UserProfileHelper.
	        int value = Integer.valueOf(status);
	        
	        if (value == 0) { 
	        	
		        JSONObject data = JSONresponse.getJSONObject("data");
		        
		        UserProfileHelper userProfileHelper = new UserProfileHelper(getBaseContext());
		        userProfileHelper.setCurrentEventDescription(data.getString("eventDescription"), id);
		        
		        check = true; 
	        }
	        
		} catch (Exception e) { e.printStackTrace(); check = false; }
	
		// False for any other status, or when any request, parse or field step throws.
		return check;
	}
	
	
	/**
	 * Turns the single-quoted body into JSON and Base64-encodes it.
	 * @throws UnsupportedEncodingException 
	 */
	private StringEntity makeCallBodyEntity(String data) throws UnsupportedEncodingException {
		
		// The replacement text is backslash then quote, which means a literal quote, so {'a':'b'}
		// becomes {"a":"b"}, and an escaped \' becomes \". Base64.DEFAULT also breaks the output
		// into lines.
		String JSONbody = Base64.encodeToString(data.replaceAll("\'", "\\\"").getBytes(), Base64.DEFAULT);	
        return new StringEntity(JSONbody);
	}

	/*
	 * Escapes a value placed inside a single-quoted body field; a quote becomes \' and
	 * so ends up as \" once makeCallBodyEntity swaps the quotes.
	 */
	private static String escapeJsonValue(String value) {
		// null is returned as it is, and string concatenation then writes the text null into the
		// body; for example, 'avatar':'null'.
		if (value == null) {
			return value;
		}
		// Backslashes are doubled first so the backslashes added for quotes are not doubled again;
		// it's becomes it\'s, then it\"s after the quote swap, which decodes to it's.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
				.replace("\n", "\\n").replace("\r", "\\r");
	}

    
    /**
     * If EncryptionClass throws, the exception is printed and the plain type name is returned, so
     * the request carries the unencoded type.
     */
    public static String returnEncodedCallType(String type) {
    	
    	String encodedType = type;
    	
    	try {
	    	EncryptionClass encryption = new EncryptionClass();
			encodedType = encryption.GetEncryptedString(type);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
    	
		return encodedType;
	}
	
	
	@SuppressLint("SimpleDateFormat") 
	private String getCurrentDate() {

		Calendar cal = Calendar.getInstance();
		Date currentLocalTime = cal.getTime();
		// Local time, 24-hour clock, with no time zone in the string.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String localTime = dateFormat.format(currentLocalTime);
			
		return localTime;
	} 
}
