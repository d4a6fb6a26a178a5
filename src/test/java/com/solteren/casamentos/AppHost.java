/*
 * Base for the Robolectric tests. Before each test it clears the server object's lists and
 * switches, and it sets ContextSingleton's and MainActivity's statics back to their start values
 * by reflection. It then runs the application's onCreate again, turns Wi-Fi on and installs the
 * app's service. The static helpers drive the app as a user would: launch waits for the service
 * binding, login types the event code and runs the provider's login activity, and the others tap
 * the drawer, write photo files, read the stored login flag and read the title.
 */
package com.solteren.casamentos;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;
import android.support.v7.app.ActionBarActivity;
import android.widget.Button;
import android.widget.EditText;

import com.solteren.helpers.UserProfileHelper;
import com.solteren.stubs.ApiServer;
import com.solteren.stubs.Phone;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.PhotosLocalService;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test starts as a new app process does (the app's statics as the class loader leaves them),
 * on a phone with Wi-Fi, the app's service and the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost
{
	protected ApiServer server;
	protected PhotosLocalService service;

	@Before
	public void startProcess() throws Exception
	{
		// Clears the server's photos, users and answered lists, makes it answer again, and sets
		// its photo-length limit back to the value the tests use.
		server = Phone.server();
		server.photos.clear();
		server.users.clear();
		server.answered.clear();
		server.answering = true;
		server.maxPhotoLength = 2000000;
		// Every non-final static field of ContextSingleton that is not primitive is nulled;
		// primitive fields cannot take null, so the lines that follow give them their start
		// values.
		for (Field field : ContextSingleton.class.getDeclaredFields())
			if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive())
				setStatic(ContextSingleton.class, field.getName(), null);
		setStatic(ContextSingleton.class, "isUpdating", false);
		setStatic(ContextSingleton.class, "serviceIsBound", false);
		setStatic(ContextSingleton.class, "userIsLogged", false);
		setStatic(ContextSingleton.class, "mLastView", -1);
		// MainActivity keeps its drawer selection in statics, which would otherwise carry from one
		// test to the next in the same process.
		setStatic(MainActivity.class, "mPreviousSelectedIndex", -1);
		setStatic(MainActivity.class, "mPreviousStoredView", -1);
		setStatic(MainActivity.class, "mPreviousSelectedView", null);
		setStatic(MainActivity.class, "mItems", new ArrayList<Object>());
		MainActivity.viewEventPhoto = false;
		// Runs after the reset, so the stored profile is read again; a test that calls storeLogin
		// and then startProcess starts as a returning user.
		RuntimeEnvironment.getApplication().onCreate();
		Phone.setWifi(true);
		// The service is installed last, with Wi-Fi already on.
		service = Phone.installService();
	}

	/**
	 * setAccessible lets private fields be written; a static final field would make set throw,
	 * which is why the loop above skips final fields.
	 */
	private static void setStatic(Class<?> type, String name, Object value) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static MainActivity launch()
	{
		// setup runs create, start and resume; the wait then holds until serviceIsBound is true.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Phone.waitFor(() -> ContextSingleton.serviceIsBound);
		return activity;
	}

	/** Types the event code, taps the provider's button and lets its login activity run. */
	protected static void login(MainActivity activity, String eventCode, int button) throws Exception
	{
		((EditText) activity.findViewById(R.id.main_activity_event_code)).setText(eventCode);
		((Button) activity.findViewById(button)).performClick();
		// The tapped button has started a login activity for a result; that activity is run, and
		// its result is handed back to MainActivity.
		Activity loginActivity = Phone.launchStarted(activity);
		Phone.returnResult(activity, loginActivity);
	}

	/** A user of event 12 that logged in with Facebook earlier, as the login stores it. */
	protected static void storeLogin()
	{
		// Writes the profile through UserProfileHelper, so the keys match what the app reads.
		new UserProfileHelper(RuntimeEnvironment.getApplication(), "ana", null, null, "ana@example.com", "ana@example.com", false, true).setProfile();
		// Event description and id "12" are stored under the helper's keys; commit writes before
		// the next startProcess reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(UserProfileHelper.USER_PROFILE, 0).edit()
				.putString(UserProfileHelper.EVENT_DESCRIPTION, "Casamento Ana e Rui").putString(UserProfileHelper.EVENT_ID, "12").commit();
	}

	/** Taps the drawer's row at that position. */
	protected static void clickDrawer(MainActivity activity, int position)
	{
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// performItemClick needs the row's view, so the drawer must already have a child at that
		// position; the wait then lets the work the click starts finish.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		Phone.waitFor(null);
	}

	/** Waits for the drawer that a login opens, then closes it; the view's title then shows. */
	protected static void closeDrawer(final MainActivity activity)
	{
		final DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		// While the drawer is open, the title is the app's name; after closing, the wait holds
		// until the selected view's title replaces it.
		Phone.waitFor(() -> drawer.isDrawerOpen(GravityCompat.START));
		assertEquals("Casamentos", title(activity));
		drawer.closeDrawer(GravityCompat.START);
		Phone.waitFor(() -> !title(activity).equals("Casamentos"));
	}

	/** A JPEG of one colour, as a camera leaves it. */
	protected static File photoFile(File file, int width, int height, int color) throws Exception
	{
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// The file is written as a JPEG at quality 90, as camera output would be, so the helpers
		// decode real image files.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	protected static File eventFolder(String name)
	{
		// Event folders sit under the public Pictures directory; a name such as
		// "Festa_de_Verao__12" has the form the app builds from description and id.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Camera/Casamentos/" + name);
	}

	/** The stored login flag. */
	protected static boolean loggedIn()
	{
		// Reads the flag straight from shared preferences, so it shows what a logout wrote.
		return RuntimeEnvironment.getApplication().getSharedPreferences(UserProfileHelper.USER_PROFILE, 0).getBoolean(UserProfileHelper.USER_LOGGED_IN, false);
	}

	protected static String title(Activity activity)
	{
		return String.valueOf(((ActionBarActivity) activity).getSupportActionBar().getTitle());
	}
}
