package com.solteren.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.solteren.casamentos.MainActivity;
import com.solteren.utils.PhotosLocalService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Stand-in for the phone that hosts the app under Robolectric, doing the system's part: it binds
 * the app's service, sets the network and the accounts, plays the camera and gallery apps and the
 * media provider behind the gallery, runs the activities the app starts for a result, waits for
 * background work and shows the screen. Its start() launches the app (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone
{
	private static ApiServer sServer;
	private static final List<File> sGallery = new ArrayList<File>();

	/** The API stand-in, started once on loopback; the app's API address setting points at it. */
	public static ApiServer server() throws Exception
	{
		if (sServer == null) {
			sServer = new ApiServer();
			System.setProperty("casamentos.api.url", sServer.url());
		}
		return sServer;
	}

	private static Application app()
	{
		return RuntimeEnvironment.getApplication();
	}

	public static void setWifi(boolean connected)
	{
		ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
		shadowOf(manager).setActiveNetworkInfo(connected ? wifi : null);
		shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
	}

	/** Creates the app's service, which bindService then connects as the system does. */
	public static PhotosLocalService installService()
	{
		PhotosLocalService service = Robolectric.buildService(PhotosLocalService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), PhotosLocalService.class), service.onBind(null));
		return service;
	}

	public static void addAccount(String name, String type)
	{
		shadowOf(AccountManager.get(app())).addAccount(new Account(name, type));
	}

	/** Installs a camera app and a gallery app, with the media provider the gallery answers through. */
	public static void installCameraAndGallery()
	{
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.gallery";
		info.activityInfo.name = "com.android.gallery.Camera";
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), info);
		Robolectric.setupContentProvider(MediaProvider.class, "media");
	}

	/** The camera app: writes the photo where it was asked to and answers RESULT_OK. */
	public static void takePhoto(Activity caller, File photo) throws Exception
	{
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		OutputStream out = app().getContentResolver().openOutputStream(output);
		Files.copy(photo.toPath(), out);
		out.close();
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, null);
	}

	/** The gallery app: answers with the URI of the picked photo in the media provider. */
	public static void pickPhoto(Activity caller, File photo)
	{
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		sGallery.add(photo);
		Uri uri = Uri.parse("content://media/external/images/media/" + (sGallery.size() - 1));
		shadowOf(caller).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	/** Starts the activity the caller started for a result, as the system does. */
	public static Activity launchStarted(Activity caller) throws Exception
	{
		Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** Waits until the started activity has finished, then hands its result to the caller. */
	public static void returnResult(Activity caller, final Activity started)
	{
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean()
			{
				return started.isFinishing();
			}
		});
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		shadowOf(caller).receiveResult(intent, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
		waitFor(null);
	}

	/**
	 * Runs the main thread, a frame each 20 ms drawn on the display, and lets background work go on
	 * until done holds (null: a short while).
	 */
	public static void waitFor(BooleanSupplier done)
	{
		long end = System.currentTimeMillis() + (done == null ? 300 : 20000);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
				View root = WindowManagerGlobal.getInstance().getRootView(name);
				if (root.getWidth() > 0 && root.getHeight() > 0)
					root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
			}
			if (done != null && done.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		if (done != null)
			throw new AssertionError("timed out waiting");
	}

	/** Draws what the activity shows into a PNG and returns the texts shown on screen. */
	public static List<String> screen(Activity activity, File png) throws Exception
	{
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		List<String> texts = new ArrayList<String>();
		collectTexts(decor, texts);
		return texts;
	}

	private static void collectTexts(View view, List<String> texts)
	{
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
			if (text != null && text.length() > 0)
				texts.add(text.toString());
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
	}

	/** Turns the phone on with Wi-Fi and launches the app, then shows its screen. */
	@Test
	public void start() throws Exception
	{
		server();
		setWifi(true);
		installService();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(null);
		File png = new File("target/screen.png");
		for (String text : screen(activity, png))
			System.out.println("screen: " + text);
		System.out.println("screen written to " + png.getAbsolutePath());
	}

	/** The media provider: the gallery's photos and scanned files by their index, with their file path. */
	public static class MediaProvider extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
		{
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { file(uri).getAbsolutePath() });
			return cursor;
		}

		/** The system scans a file handed to another app and hands on its URI here. */
		@Override
		public Bundle call(String method, String arg, Bundle extras)
		{
			sGallery.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (sGallery.size() - 1)));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode)
		{
			try {
				return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
		}

		private static File file(Uri uri)
		{
			return sGallery.get(Integer.parseInt(uri.getLastPathSegment()));
		}

		@Override
		public String getType(Uri uri)
		{
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
		{
			throw new UnsupportedOperationException();
		}
	}
}
