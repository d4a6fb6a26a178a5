package com.solteren.casamentos;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.MediaStore;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solteren.helpers.AllMyEventsPhotosHelper;
import com.solteren.helpers.EventPhotosHelper;
import com.solteren.helpers.FragmentHelper;
import com.solteren.helpers.MyNextEventHelper;
import com.solteren.helpers.MyPhotosHelper;
import com.solteren.helpers.NavDrawerListAdapter;
import com.solteren.helpers.PhotosHelper;
import com.solteren.helpers.UserProfileHelper;
import com.solteren.utils.ContextSingleton;
import com.solteren.utils.MenuItems;
import com.solteren.utils.PhotosLocalService;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * This class loads MainActivity and the drawermenu with its corresponding
 * fragments
 */

public class MainActivity extends ActionBarActivity implements ServiceConnection
{

	/* Constants */
	// BroadcastReceiver's messages
	public static final String	ERROR_SERVER	= "ERROR SERVER";
	public static final String	ERROR_UPLOAD	= "ERROR UPLOAD";
	public static final String	REFRESH_UPLOAD	= "REFRESH UPLOAD";

	// options menu view indexes
	private static final int	VIEW_MY_EVENT_PHOTOS_ID	= 2;
	private static final int	VIEW_EVENT_PHOTOS_ID	= 3;
	private static final int	VIEW_EVENTS_ID			= 5;
	private static final int	VIEW_DETAILS_ID			= 6;
	private static final int	VIEW_PROFILE_ID			= 9;

	/* Variables */
	// activity
	private static Activity				mActivity				= null;
	private static Context 				mContext 				= null;

	// titles
	private static CharSequence			mTitle;
	private CharSequence				mDrawerTitle;
	private static String[]				mViewsTitles;

	// drawer menu and layout
	private static DrawerLayout			mDrawerLayout;
	private static ListView				mDrawerList;
	private static int					mPreviousSelectedIndex	= -1;
	private static View					mPreviousSelectedView;
	private static int					mPreviousStoredView		= -1;
	private boolean						mDrawerOpen				= false;
	private ActionBarDrawerToggle		mDrawerToggle;
	private Menu						mMenu;
	private static ArrayList<MenuItems>	mItems					= new ArrayList<MenuItems>(10);
	private boolean						mDrawerMenuIsLoaded		= false;
	private static FragmentHelper		mFragmentHelper;
	private boolean						mFirstView				= true;

	private String						mCapturedImageName		= "";
	private static Bitmap				mBitmap					= null;

	// user session
	public String						cookieString;

	// service
	private static PhotosLocalService	mService;

	public static boolean				viewEventPhoto			= false;


	/* Life cycle methods */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mActivity = this;

		// register broadcast receivers
		LocalBroadcastManager bManager = LocalBroadcastManager
				.getInstance(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(REFRESH_UPLOAD);
		intentFilter.addAction(ERROR_UPLOAD);
		intentFilter.addAction(ERROR_SERVER);
		bManager.registerReceiver(bReceiver, intentFilter);

		// get default menu titles from string.xml
		mFragmentHelper = new FragmentHelper();
		mTitle = getTitle();
		mViewsTitles = getResources().getStringArray(R.array.titles_array);
		// Shown in the action bar while the drawer is open. onDrawerOpened and onDrawerClosed swap
		// it with mTitle.
		mDrawerTitle = mViewsTitles[mFragmentHelper.mapIndexToTitle(8)];

		// get the drawer layout
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		mContext = getBaseContext();
		// set a custom shadow that overlays the main content when the drawer
		// opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
				GravityCompat.START);

		// A logged-out user sees no drawer or action bar. Only a successful login result unlocks
		// them again through setMenusStatus(true).
		if (ContextSingleton.userIsLogged == false) {
			setMenusStatus(this, false);
		}

		// set up the drawer's list view with items and click listener
	    if (!mDrawerMenuIsLoaded) {
			// mItems is static and filled in drawer order, so list positions are fixed. The click
			// listener's position checks, the back handler's index 1 and the refresh check for
			// index 2 all rely on this order. A recreated activity fills it again from empty.
			mItems.clear();
			MenuItems m0 = new MenuItems(NavDrawerListAdapter.PHOTOS);
			mItems.add(m0);
			MenuItems m1 = new MenuItems(NavDrawerListAdapter.MYPHOTOS);
			mItems.add(m1);
			MenuItems m2 = new MenuItems(NavDrawerListAdapter.MYPHOTOSEVENT);
			mItems.add(m2);
			MenuItems m3 = new MenuItems(NavDrawerListAdapter.SEPARATOR);
			mItems.add(m3);
			MenuItems m4 = new MenuItems(NavDrawerListAdapter.EVENT);
			mItems.add(m4);
			MenuItems m5 = new MenuItems(NavDrawerListAdapter.EVENTS);
			mItems.add(m5);
			MenuItems m6 = new MenuItems(NavDrawerListAdapter.CONTEST);
			mItems.add(m6);
			MenuItems m7 = new MenuItems(NavDrawerListAdapter.SEPARATOR);
			mItems.add(m7);
			MenuItems m8 = new MenuItems(NavDrawerListAdapter.QUIT);
			mItems.add(m8);
			NavDrawerListAdapter adapter = new NavDrawerListAdapter(this, mItems);
			mDrawerList.setAdapter(adapter);
			mDrawerList.setBackgroundColor(getResources().getColor(
					android.R.color.black));
			mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
			mDrawerMenuIsLoaded = true;
	    }

		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		// ActionBarDrawerToggle ties together the proper interactions
		// between the sliding drawer and the action bar app icon
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer, /* nav drawer image to replace 'Up' caret */
		R.string.drawer_open, /* "open drawer" description for accessibility */
		R.string.drawer_close /* "close drawer" description for accessibility */
		) {
			@Override
			public void onDrawerClosed(View view) {
				getSupportActionBar().setTitle(mTitle);
				mDrawerOpen = false;
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				mDrawerOpen = true;
				supportInvalidateOptionsMenu(); // creates call to
												// onPrepareOptionsMenu()
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// On a fresh start the login screen is selected. On recreation the fragment manager
		// restores the content, and only the session cookie is read back.
		if (savedInstanceState != null) {
			// get previous user session
			String cookieData = savedInstanceState
					.getString("CookieData");
			if (!TextUtils.isEmpty(cookieData)) {
				this.cookieString = cookieData;
			}
			// the camera may still be writing the captured photo
			mCapturedImageName = savedInstanceState.getString("capturedImageName", "");
		} else {
			selectItem(0); // select home (login) screen
		}

		// bind photos service
		Intent intentService = new Intent(MainActivity.this,
				PhotosLocalService.class);
		bindService(intentService, this, Context.BIND_AUTO_CREATE);


		// A logged-in user starts on the photos view. Storing VIEW_MY_PHOTOS makes onResume
		// count this as home, so back then moves the task to the background.
		if (ContextSingleton.userIsLogged == true) {
			mPreviousStoredView = ContextSingleton.VIEW_MY_PHOTOS;
			mPreviousSelectedIndex = 1;
			selectItem(VIEW_MY_EVENT_PHOTOS_ID);
		}

	}


	// show or hide the drawer menu and the action bar
	public static void setMenusStatus(Activity context, boolean show)
	{
		if (show == false)
		{
			// disable drawer menu
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			((ActionBarActivity) mActivity).getSupportActionBar().hide();

		} else
		{
			// enable drawer menu
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			((ActionBarActivity) mActivity).getSupportActionBar().show();
		}
	}


	// back button handler -> back to main screen unless is already on main
	// screen
	@Override
	public void onBackPressed()
	{
		// Checked in this order: the full-screen photo viewer blocks back; any non-home view
		// simulates a drawer click on position 1 (home); an upload in progress asks for
		// confirmation; otherwise the task goes to the background.
		if (viewEventPhoto == true)
		{
			Toast.makeText(mContext, "Toque na imagem para voltar", Toast.LENGTH_SHORT).show();

		} else if (mFirstView == false)
		{
			// go back
			mDrawerList.performItemClick(mDrawerList.getAdapter().getView(1, null, null), 1, mDrawerList.getAdapter().getItemId(1));

		} else if (ContextSingleton.service.mRunning == true)
		{
			// alert user leaving will kill the upload action
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

			builder.setMessage("Est\u00e1 a efecutar o envio de uma fotografia. Tem a certeza que deseja sair? O envio ser\u00e1 cancelado.")
					.setTitle("A enviar fotografia")
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{}

			}).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Moves the task to the background instead of finishing the activity, so the
					// activity and its bound service stay alive.
					moveTaskToBack(true);
				}

			});
			AlertDialog dialog = builder.create();
			dialog.show();

		} else
		{
			// move the app to the background
			moveTaskToBack(true);
		}
	}


	public void setCurrentView(int currentView)
	{
		ContextSingleton.setCurrentView(currentView);
	}
	
	public void getPreviousView()
	{
		
	}


	@Override
	protected void onResume()
	{
		getPreviousView();

		// check if there is a network connection, otherwise send the user the
		// option to enable wi-fi
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connManager.getActiveNetworkInfo();
		if (netInfo == null
			|| !netInfo.isConnected())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Deseja ligar o Wi-Fi?")
					.setTitle("Liga\u00e7\u00e3o Wi-Fi")
					.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// do nothing on cancel
						}
					}).setPositiveButton("OK", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							Intent intent = new Intent(
									"android.net.wifi.PICK_WIFI_NETWORK");
							startActivity(intent);
						}
					});
			AlertDialog dialog = builder.create();

			dialog.show();
		}
		// -1 means no view was stored. Stored view ids map to view constants here. Only home sets
		// mFirstView, so back from home leaves the app instead of navigating.
		if (mPreviousStoredView != -1)
		{
			switch (ContextSingleton.getPreviousView())
			{
				case ContextSingleton.VIEW_MY_PHOTOS: // home
					selectItem(VIEW_MY_EVENT_PHOTOS_ID);
					mFirstView = true;
					break;
				case ContextSingleton.VIEW_EVENT_PHOTOS: // my event photos
					selectItem(VIEW_EVENT_PHOTOS_ID);
					mFirstView = false;
					break;
				case ContextSingleton.VIEW_PAST_EVENTS: // all my events
					selectItem(VIEW_EVENTS_ID);
					mFirstView = false;
					break;
				case ContextSingleton.VIEW_FUTURE_EVENTS: // next events
					selectItem(VIEW_DETAILS_ID);
					mFirstView = false;
					break;
				// Returning from the camera or gallery selects nothing, so the current fragment is
				// not replaced while TakePictureActivity opens.
				case ContextSingleton.VIEW_TAKE_PICTURE: // take picture
					mFirstView = false;
					break;
				case ContextSingleton.VIEW_MY_PROFILE: // profile
					selectItem(VIEW_PROFILE_ID);
					mFirstView = false;
					break;
				default:
					break;
			}
		}
		super.onResume();
		
	}


	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("capturedImageName", mCapturedImageName);
	}


	@Override
	protected void onDestroy()
	{
		// a recreated activity registers its own
		LocalBroadcastManager.getInstance(this).unregisterReceiver(bReceiver);
		super.onDestroy();
	}


	@Override
	protected void onPause()
	{
		
		// The last stored view is handed to ContextSingleton so the switch in onResume can restore
		// it.
		ContextSingleton.setCurrentView(mPreviousStoredView);

		super.onPause();
	}


	/* Methods */

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The bound binder must be a PhotosLocalService.MyBinder. The service is also published
		// through ContextSingleton for other screens.
		mService = ((PhotosLocalService.MyBinder) service).getService();
		ContextSingleton.service = mService;
		ContextSingleton.serviceIsBound = true;
	}


	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Only the flag is cleared. mService and ContextSingleton.service still hold the last
		// reference.
		ContextSingleton.serviceIsBound = false;
		
	}

	/**
	 * handle menu creation
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		// add actionbar buttons
		MenuItem menuItem = menu.getItem(0);
		// R.menu.main must define at least two items. Their index order is also assumed by
		// onPrepareOptionsMenu.
		MenuItemCompat.setShowAsAction(menuItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
		MenuItem menuItem2 = menu.getItem(1);
		MenuItemCompat.setShowAsAction(menuItem2,
				MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

		mMenu = menu;

		return super.onCreateOptionsMenu(menu);
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(mDrawerList);
		// While the drawer is open, item 0 becomes a profile shortcut and item 1 is hidden.
		// Closing the drawer invalidates the menu, and the menu is inflated again from
		// R.menu.main.
		if (drawerOpen)
		{
			// write menu adjustments for open drawer view
			mMenu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_settings));
			mMenu.getItem(0).setTitle("Ver Perfil");
			mMenu.getItem(1).setVisible(false);
		}
		return super.onPrepareOptionsMenu(menu);
	}


	/**
	 * handle menu item selection, including menu button clicks
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home/up action should open or close the drawer.
		// mDrawerToggle will take care of this.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		// Handle item action clicks
		switch (item.getItemId()) {
			case R.id.sel_photo:
				// The same button picks a gallery photo when the drawer is closed and opens the
				// profile when it is open, matching the relabelling in onPrepareOptionsMenu.
				if (mDrawerOpen == false)
				{
					Intent intentGal = new Intent(Intent.ACTION_PICK);
					intentGal.setType("image/*");

					// With no app to handle the pick, nothing happens, but the click still counts
					// as handled.
					if (intentGal.resolveActivity(getPackageManager()) != null)
					{
						// Stored as the take-picture view so that onResume, on return from the
						// picker, leaves the content unchanged.
						mPreviousStoredView = ContextSingleton.VIEW_TAKE_PICTURE;
						startActivityForResult(intentGal, 6);
					}
					return true;
				}
				mPreviousStoredView = ContextSingleton.VIEW_MY_PROFILE;
				selectItem(VIEW_PROFILE_ID);
				break;
			case R.id.take_photo:

				// start intent to open the native camera APP
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

				PhotosHelper photosHelper = new PhotosHelper();
				// The camera writes straight to this URI. Only the file name is kept, and request
				// code 4 in onActivityResult uses it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photosHelper.newPictureUri());
				mCapturedImageName = photosHelper.getPictureName();

				// If there is a camera
				if (intent.resolveActivity(getPackageManager()) != null)
				{
					mPreviousStoredView = ContextSingleton.VIEW_TAKE_PICTURE;
					startActivityForResult(intent, 4);
				}
				return true;
			default:
				break;
		}

		return super.onOptionsItemSelected(item);
	}


	/**
	 * The click listener for ListView in the navigation drawer
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Only these positions act. All other positions, including the separators at 3 and 7,
			// are ignored, so the drawer stays open.
			if (position == 1 || position == 2 || position == 5 || position == 6
					|| position == 8)
			{
				if (position != 1)
				{
					mFirstView = false;

				} else
				{
					mFirstView = true;
				}

				// Clicking the already highlighted item only closes the drawer. The exception is
				// when the profile was opened from the action bar (stored view VIEW_MY_PROFILE),
				// because the content then no longer matches the highlighted item.
				if (mPreviousSelectedIndex == position && mPreviousStoredView != ContextSingleton.VIEW_MY_PROFILE)
				{
					// click doesn't do anything
					mDrawerLayout.closeDrawer(mDrawerList);

				} else
				{
					// switch selected and unselected background images
					if (mPreviousSelectedIndex != -1) // deselect previous
					{
						// fall back to the initial view if the previous one
						// can't be updated
						try
						{
							// mPreviousSelectedView is null after a login, or may be a row the
							// list has since recycled. Any failure falls back to restyling
							// ContextSingleton.INITIAL_VIEW, which the login handlers depend on by
							// setting the index to 1 and the view to null.
							mPreviousSelectedView.setBackgroundColor(getResources().getColor(
									android.R.color.black));
							ImageView previousIconView = (ImageView) mPreviousSelectedView
									.findViewById(R.id.drawer_list_item_icon);
							previousIconView
									.setImageResource(mItems.get(mPreviousSelectedIndex)
											.getUnselectedDrawable());
						} catch (Exception e)
						{
							ContextSingleton.INITIAL_VIEW.setBackgroundColor(getResources().getColor(
									android.R.color.black));
							ImageView previousIconView = (ImageView) ContextSingleton.INITIAL_VIEW
									.findViewById(R.id.drawer_list_item_icon);
							previousIconView
									.setImageResource(mItems.get(mPreviousSelectedIndex)
											.getUnselectedDrawable());
						}
					}
					// log out
					if (position == 8)
					{
						new UserProfileHelper.logoutUserInProfile().execute();
					}
					view.setBackgroundColor(getResources().getColor(
							R.color.drawer_menu_division));
					ImageView iconView = (ImageView) view
							.findViewById(R.id.drawer_list_item_icon);
					iconView.setImageResource(mItems.get(position).getSelectedDrawable());

					// Index and stored view both take the position, so onResume's cases 1, 2, 5
					// and 6 follow drawer positions. Position 8 falls to default.
					mPreviousSelectedIndex = position;
					mPreviousStoredView = position;
					mPreviousSelectedView = view;
					view.setSelected(true);

					// The fragment is chosen by the item's type, not by its list position.
					selectItem(mItems.get(position).getType());

					if (position == 8)
					{
						setMenusStatus(mActivity, false);
					}
					// **** different code path for < API 16 ****
					if (Build.VERSION.SDK_INT < 16)
					{
						NavDrawerListAdapter adapter = (NavDrawerListAdapter) mDrawerList
								.getAdapter();
						adapter.selectItem(position);
						mDrawerList.invalidateViews();
						mDrawerList.setBackgroundColor(getResources().getColor(
								android.R.color.black));
						mDrawerList
								.setOnItemClickListener(new DrawerItemClickListener());
					}
				}
			}
		}
	}


	/**
	 * Swap the fragment pane contents, update the title and close the drawer
	 * 
	 * @param viewNumber
	 *        number of the view to show
	 */
	private void selectItem(int viewNumber) {
		// update the main content by replacing fragments
		Fragment fragment = new ViewFragment();
		Bundle args = new Bundle();
		args.putInt(ViewFragment.ARG_VIEW_NUMBER, viewNumber);
		fragment.setArguments(args);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// No back stack is added, so back never pops fragments. onBackPressed does all navigation.
		// An upload may end while the app is in the background; onResume selects the view again.
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commitAllowingStateLoss();

		// update title, then close the drawer
		if (mFragmentHelper.mapIndexToTitle(viewNumber) != -1)
		{
			setTitle(mViewsTitles[mFragmentHelper
					.mapIndexToTitle(viewNumber)]);
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}


	@Override
	public void setTitle(CharSequence title)
	{
		// Kept so onDrawerClosed can put the title back after the drawer title was shown.
		mTitle = title;
		getSupportActionBar().setTitle(mTitle);
	}


	/**
	 * When using the ActionBarDrawerToggle, you must call it during
	 * onPostCreate() and onConfigurationChanged()...
	 */

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// Pass any configuration change to the drawer toggles
		mDrawerToggle.onConfigurationChanged(newConfig);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Request 4 is the camera. The image is already at the EXTRA_OUTPUT URI, so the intent
		// data is not read, only the stored name.
		if (resultCode == Activity.RESULT_OK && requestCode == 4) // take photo
		{
			// start activity to save the photo to do edition
			Intent intent = new Intent(MainActivity.this,
					TakePictureActivity.class);
			intent.putExtra("capturedImageName", mCapturedImageName);
			startActivity(intent);

		} else if (resultCode == Activity.RESULT_OK && requestCode == 6) // select photo
		{
			// get selected image path
			Uri selectedImage = data.getData();
			// The file path from the DATA column is passed to TakePictureActivity, not the content
			// URI.
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			cursor.moveToFirst();

			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String selectedImagePath = cursor.getString(columnIndex);
			cursor.close();

			Intent intent = new Intent(MainActivity.this,
					TakePictureActivity.class);
			intent.putExtra("selectedImagePath", selectedImagePath);
			startActivity(intent);
		}
	}


	/**
	 * Fragment that appears in the "content_frame", shows the selected view
	 */
	public static class ViewFragment extends Fragment implements View.OnClickListener
	{
		public static final String	ARG_VIEW_NUMBER	= "view_number";


		public ViewFragment() {
			// Empty constructor required for fragment subclasses
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			setHasOptionsMenu(true);
			final View rootView;
			// Any number not listed here, such as 0, shows the login screen.
			switch (getArguments().getInt(ARG_VIEW_NUMBER)) {
				case VIEW_MY_EVENT_PHOTOS_ID:
				{
					// reset cache
					System.gc();

					rootView = inflater.inflate(R.layout.activity_my_photos, container, false);
					ListView listView = (ListView) rootView.findViewById(R.id.activity_layout_my_photos_list_view);
					// A cache color hint of 0 is transparent. The scrolling cache is turned off
					// for this photo list.
					listView.setCacheColorHint(0);
					listView.setFastScrollEnabled(true);
					listView.setScrollingCacheEnabled(false);

					MyPhotosHelper photosHelper = new MyPhotosHelper(mActivity);
					photosHelper.fetchPicturesFromEvent(inflater, container, listView);
					break;
				}

				case VIEW_EVENT_PHOTOS_ID:
				{
					// Clears the photo-viewer flag so back navigates normally from this view.
					viewEventPhoto = false;
					rootView = inflater.inflate(R.layout.activity_my_event_photos, container, false);
					ListView listView = (ListView) rootView
							.findViewById(R.id.activity_layout_my_event_photos_list_view);
					EventPhotosHelper eventPhotosHelper = new EventPhotosHelper(mActivity);
					eventPhotosHelper.fetchPicturesFromEvent(inflater, container, listView);
					break;
				}

				case VIEW_EVENTS_ID:
				{
					viewEventPhoto = false;
					rootView = inflater.inflate(R.layout.activity_all_my_events, container, false);
					ListView listView = (ListView) rootView.findViewById(R.id.my_events_activity_list);
					AllMyEventsPhotosHelper eventsPhotosHelper = new AllMyEventsPhotosHelper(mActivity);
					eventsPhotosHelper.fetchPhotosFromPastEvents(listView);
					break;
				}

				case VIEW_DETAILS_ID:
				{
					viewEventPhoto = false;
					rootView = inflater.inflate(R.layout.activity_next_events, container, false);
					MyNextEventHelper next = new MyNextEventHelper(mActivity);
					next.addEvents();

					break;
				}
				case VIEW_PROFILE_ID:
				{
					viewEventPhoto = false;
					rootView = inflater.inflate(R.layout.activity_profile, container, false);
					UserProfileHelper user = new UserProfileHelper(mContext);
					user.getProfile(); // retrieves stored user information

					TextView nameView = (TextView) rootView.findViewById(R.id.edit_profile_activity_username_title);
					nameView.setText(ContextSingleton.profileUsername);

					TextView emailView = (TextView) rootView.findViewById(R.id.edit_profile_activity_email_title);
					emailView.setText(user.getEmail());

					TextView accountView = (TextView) rootView.findViewById(R.id.edit_profile_activity_account_title);

					// get account type
					if (user.isFacebook()) accountView.setText("tipo de conta: facebook");
					else accountView.setText("tipo de conta: google plus");

					TextView eventView = (TextView) rootView.findViewById(R.id.edit_profile_activity_event_title);
					eventView.setText("c\u00f3digo do evento: " + user.getCurrentEventId());

					ImageView avatarView = (ImageView) rootView.findViewById(R.id.edit_profile_avatar_photo);
					avatarView.setImageBitmap(ContextSingleton.profileAvatar);
					avatarView.setOnClickListener(this);

					// reset drawer option selection
					cleanDrawerPreviousOptionSelection();

					break;
				}
				default:
				{
					/*
					 * Login screen view with buttons to log in through google or
					 * facebook
					 */
					rootView = inflater.inflate(R.layout.activity_main_layout, container, false);

					Button faceBtn = (Button) rootView.findViewById(R.id.main_activity_facebook_login_button);
					faceBtn.setOnClickListener(this);

					Button loginPlusBtn = (Button) rootView.findViewById(R.id.main_activity_gmail_login_button);
					loginPlusBtn.setOnClickListener(this);

					Button learnMore = (Button) rootView.findViewById(R.id.main_activity_learn);
					learnMore.setOnClickListener(this);

					TextView termsLink = (TextView) rootView.findViewById(R.id.main_activity_terms);
					termsLink.setOnClickListener(this);

					break;
				}
			}
			return rootView;
		}
		
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.main_activity_learn)
			{
				// open learn more screen
				Intent learnIntent = new Intent(mContext, LearnMoreActivity.class);
				startActivityForResult(learnIntent, 5);
				
			} else if (v.getId() == R.id.main_activity_terms)
			{
				// open terms of use in default internet browser
				Intent termsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.photo-app.example/termos"));
				startActivity(termsIntent);
				
			} else if (v.getId() == R.id.edit_profile_avatar_photo)
			{
				// pick a new avatar from the gallery
				startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), 3);
				
			} else
			{	
			// check if wi-fi or mobile data is on, otherwise send the user the
			// option to enable wi-fi
			ConnectivityManager connManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			// Login goes ahead if Wi-Fi is connected or mobile data is enabled. This check differs
			// from onResume, which tests the active network.
			if ((wifi.isConnected() || mobileDataState()) == false)
			{
				showWiFiDialog();

			} else
			{
			
			// The event code field belongs to the activity layout and is passed to both login
			// screens.
			TextView eventCode = (TextView) mActivity.findViewById(R.id.main_activity_event_code);

			switch (v.getId()) {
				// login through facebook
				case R.id.main_activity_facebook_login_button: {
					List<String> facebookAccounts = new ArrayList<String>();
					AccountManager accountManager = AccountManager
							.get(mContext);
					Account[] accounts = accountManager.getAccounts();

					// To retrieve account names
					for (Account loginAccount : accounts) {

						if (loginAccount.type.equals("com.facebook"))
							facebookAccounts.add(loginAccount.name);
					}
					Intent intent = new Intent(mContext, FacebookLoginActivity.class);
					intent.putExtra("eventCode", eventCode.getText()
							.toString());
					// The result arrives in onActivityResult with request code 2.
					startActivityForResult(intent, 2);

					break;
				}

				// login through google
				case R.id.main_activity_gmail_login_button: {

					/*
					 * Register user through Google and register content with
					 * the new info
					 */
					Intent intent = new Intent(mContext, GoogleLoginActivity.class);
					intent.putExtra("eventCode", eventCode.getText()
							.toString());
					// The result arrives in onActivityResult with request code 1.
					startActivityForResult(intent, 1);

					break;
				}
			}
		}}
	}


	// check if mobile data is enabled
	protected boolean mobileDataState()
	{
		boolean enabled = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		try
		{
			// getMobileDataEnabled is reached by reflection. Any failure, such as the method being
			// absent, leaves the result false.
			Class<?> connectivityManagerClass = Class.forName(connectivityManager.getClass().getName());
			Method getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
			getMobileDataEnabledMethod.setAccessible(true);

			enabled = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return enabled;
	}


	// no connection - alert user
	private void showWiFiDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage("Deseja ligar o Wi-Fi?")
				.setTitle("Liga\u00e7\u00e3o Wi-Fi")
				.setNegativeButton("Cancelar", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// do nothing on cancel
					}
				}).setPositiveButton("OK", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						Intent intent = new Intent(
								android.provider.Settings.ACTION_WIFI_SETTINGS);
						startActivity(intent);
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request codes come from the login and learn-more launches in onClick (1 Google, 2
		// Facebook, 5 learn more); 3 replaces the profile avatar.
		if (requestCode == 1) // google login
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// set drawer menu options
				setMenusStatus(mActivity, true);

				// create new profile
				UserProfileHelper user = new UserProfileHelper(mContext,
						data.getStringExtra("username"),
						(Bitmap) data.getExtras().get("avatar"),
						data.getStringExtra("avatarUrl"),
						data.getStringExtra("email"),
						data.getStringExtra("userId"), true, false);
				// The profile is stored before the service is told about the user, so the getters
				// read the new values.
				user.setProfile();

				// set the user's id and avatar url to the service
				if (mService.isAlive() == true)
				{
					mService.registerUser(user.getUserId(), user.getUsername(),
							user.getAvatarURL());
				}

				// Index 1 with a null view makes the next drawer click take the fallback path and
				// unhighlight ContextSingleton.INITIAL_VIEW.
				mPreviousSelectedIndex = 1;
				mPreviousSelectedView = null;
				ContextSingleton.updateProfileContext();

				selectItem(VIEW_MY_EVENT_PHOTOS_ID);
				// The drawer opens after login so the newly unlocked menu is visible.
				mDrawerLayout.openDrawer(mDrawerList);
			}
			// A cancelled login is reported to the user as a wrong event code.
			if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(mContext, "C\u00f3digo de evento errado. Tente novamente.", Toast.LENGTH_LONG).show();
			}
		}
		else if (requestCode == 2) // facebook login
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// set drawer menu options
				setMenusStatus(mActivity, true);

				// create new profile
				UserProfileHelper user = new UserProfileHelper(mContext,
						data.getStringExtra("username"),
						(Bitmap) data.getExtras().get("avatar"),
						data.getStringExtra("avatarUrl"),
						data.getStringExtra("email"),
						data.getStringExtra("userId"), false, true);
				user.setProfile();

				// set the user's id and avatar url to the service
				if (mService.isAlive() == true)
				{
					mService.registerUser(user.getUserId(), user.getUsername(),
							user.getAvatarURL());
				}

				mPreviousSelectedIndex = 1;
				mPreviousSelectedView = null;
				ContextSingleton.updateProfileContext();

				selectItem(VIEW_MY_EVENT_PHOTOS_ID);
				mDrawerLayout.openDrawer(mDrawerList);
			}
			else if (resultCode == Activity.RESULT_CANCELED)
			{
				Toast.makeText(mContext, "C\u00f3digo de evento errado. Tente novamente.", Toast.LENGTH_LONG).show();
			}	
		}
		else if (requestCode == 3) // select new avatar picture
		{
			if (resultCode == Activity.RESULT_OK)
			{
				// get selected image uri
				InputStream stream = null;
				try {
					stream = mContext.getContentResolver().openInputStream(data.getData());
					// The previous avatar bitmap is recycled only once the new picture opens.
					// profileAvatar is pointed at the new bitmap just below.
					if(mBitmap != null) mBitmap.recycle();

					// load new picture to imagview
					mBitmap = BitmapFactory.decodeStream(stream);
					ImageView pictureView = (ImageView) mActivity
							.findViewById(R.id.edit_profile_avatar_photo);
					pictureView.setImageBitmap(mBitmap);
					ContextSingleton.profileAvatar = mBitmap;

					// update profile
					UserProfileHelper user = new UserProfileHelper(mContext);
					user.getProfile();
					user.setAvatar(mBitmap);
					user.setProfile();
					
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				finally {
					// The stream is closed on both the success and the failure path.
					if(stream != null) 
						try {
							stream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		}
		else if (requestCode == 5)
		{
			// "go back" for user returning from LearnMoreActivity = logout
			new UserProfileHelper.logoutUserInProfile().execute();
		}
	}


	// swap the fragment pane contents, update the title and close the drawer
	private void selectItem(int viewNumber)
	{
		Fragment fragment = new ViewFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_VIEW_NUMBER, viewNumber);
		fragment.setArguments(args);

		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.content_frame, fragment).commit();

		if (mFragmentHelper.mapIndexToTitle(viewNumber) != -1)
		{
			setTitle(mViewsTitles[mFragmentHelper
					.mapIndexToTitle(viewNumber)]);
		}
		mDrawerLayout.closeDrawer(mDrawerList);
	}


	public void setTitle(CharSequence title)
	{
		mTitle = title;
		((ActionBarActivity) mActivity).getSupportActionBar().setTitle(mTitle);
	}


	public void cleanDrawerPreviousOptionSelection()
	{
		// -1 means no drawer item has been highlighted yet.
		if (mPreviousSelectedIndex != -1)
		{
			// fall back to the initial view if the previous one can't be
			// updated
			try
			{
				mPreviousSelectedView.setBackgroundColor(getResources().getColor(
						android.R.color.black));
				ImageView previousIconView = (ImageView) mPreviousSelectedView
						.findViewById(R.id.drawer_list_item_icon);
				previousIconView.setImageResource(mItems.get(mPreviousSelectedIndex)
						.getUnselectedDrawable());
			} catch (Exception e)
			{
				// Same fallback as in the drawer click listener: with no usable saved row, for
				// example after login nulls it, ContextSingleton.INITIAL_VIEW is reset instead.
				ContextSingleton.INITIAL_VIEW.setBackgroundColor(getResources().getColor(
						android.R.color.black));
				ImageView previousIconView = (ImageView) ContextSingleton.INITIAL_VIEW
						.findViewById(R.id.drawer_list_item_icon);
				previousIconView.setImageResource(mItems.get(mPreviousSelectedIndex)
						.getUnselectedDrawable());
			}
		}
	}
	}


	/* BroadcastReceiver */

	// message receiver
	private BroadcastReceiver bReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Only the three actions registered in onCreate arrive here.
			if (intent.getAction().equals(MainActivity.REFRESH_UPLOAD))
			{
				Toast toast = Toast.makeText(mContext, "Foto enviada com sucesso!", Toast.LENGTH_LONG);
				toast.show();

				// refresh the event gallery if it is the selected drawer item
				if (mPreviousSelectedIndex == 2)
				{
					selectItem(VIEW_EVENT_PHOTOS_ID);
				}

			} else if (intent.getAction().equals(MainActivity.ERROR_UPLOAD))
			{
				Toast toast = Toast.makeText(mContext, "Foto demasiado grande. Escolha outra imagem.", Toast.LENGTH_LONG);
				toast.show();

			} else if (intent.getAction().equals(MainActivity.ERROR_SERVER))
			{
				Toast toast = Toast.makeText(mContext, "Ocorreu um erro na liga\u00e7\u00e3o! Verifique a internet.", Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};

}
