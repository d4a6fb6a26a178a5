/*
 * Manages photo files under the public Pictures directory, in ROOT_PATH plus one folder per event
 * named from ContextSingleton's current description and id. newPictureUri creates that folder and
 * a timestamped file name, which getPictureName returns afterwards. Static helpers list event
 * folders newest first, list or pick pictures, and delete from the current event folder. Others
 * rotate bitmaps by an orientation code, decode images downsampled by a power of two, and test
 * whether a string parses as a number.
 */
package com.solteren.helpers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import com.solteren.utils.ContextSingleton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class PhotosHelper
{
	public static String ROOT_PATH				= "/Camera/Casamentos/";
	/**
	 * Evaluated once when the class is first loaded, so it keeps the event values of that moment.
	 * newPictureUri and deletePicture rebuild the name on each call instead.
	 */
	public static String CURRENT_NEW_PATH		= (ContextSingleton.CURRENT_EVENT_DESCRIPTION + "__" + ContextSingleton.CURRENT_EVENT_ID).replaceAll(" ", "_");

	private String mNewPictureName;
	
	public Uri newPictureUri()
	{
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Example: description "Summer Party" with id 12 gives "Summer_Party__12", so files go to
		// Pictures/Camera/Casamentos/Summer_Party__12/.
		String path = (ContextSingleton.CURRENT_EVENT_DESCRIPTION + "__" + ContextSingleton.CURRENT_EVENT_ID).replaceAll(" ", "_"); 
		File subDir = new File(root.getAbsolutePath() + PhotosHelper.ROOT_PATH + path.replaceAll(" ", "_"));
		// Creates the whole folder chain if needed; the boolean result is not checked.
		subDir.mkdirs();
		
		String nameFile = getNewName();
		File file = new File(subDir,nameFile);
		Uri fileUri = Uri.fromFile(file);

		return fileUri;
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getNewName() 
	{
		// Precision is one second, so two names generated within the same second are identical.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss");
		String date = dateFormat.format(new Date() );
		String photoPath = "c" + date + ".jpg";
		
		// Remembered so getPictureName can return it; that stays null until the first
		// newPictureUri call.
		mNewPictureName = photoPath;
		
		return photoPath;
	}
	
	public String getPictureName()
	{
		return mNewPictureName;
	}
	
	public static void deletePicture(String photoTitle) 
	{
		File root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Looks in the current event's folder, where newPictureUri saves. A missing file is
		// ignored, and a failed delete is not reported.
		File subDir = new File(root.getAbsolutePath() + PhotosHelper.ROOT_PATH + (ContextSingleton.CURRENT_EVENT_DESCRIPTION + "__" + ContextSingleton.CURRENT_EVENT_ID).replaceAll(" ", "_"));
		
		File toDelete = new File(subDir, photoTitle);
		if(toDelete.exists())
			toDelete.delete();
	}
	
	public static boolean isPortraitPicture(Bitmap bmp)
	{
	    // A square image counts as portrait.
	    return (bmp.getWidth() > bmp.getHeight()) ? false : true;
	}
	
	public static Bitmap rotatePicture(Bitmap bmp, int orientation)
	{
		Matrix matrix = new Matrix();
		switch (orientation)
		{
			// Code 6 turns the image 90 degrees, 8 turns it 270 and 3 turns it 180. Example: a
			// 4000x3000 bitmap with code 6 comes back 3000x4000.
			case 6:
				matrix.postRotate(90);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				break;
			case 8:
				matrix.postRotate(270);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				break;
			case 3:
				matrix.postRotate(180);
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
				break;
			default:
				// Any other code still goes through createBitmap with an identity matrix.
				bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		}
		return bmp;
	}
	
	public static File[] getAllPictures()
	{
		File[] picsList = null;
		try
		{
			File dir = new File(
					Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
					PhotosHelper.ROOT_PATH);
			// Lists ROOT_PATH itself, whose entries are the event folders. listFiles returns null
			// when the folder does not exist.
			picsList = dir.listFiles();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return picsList;
	}
	
	public static File[] getAllPictures(String eventPath)
	{
		File dir = new File(eventPath);
		// Null when eventPath is not a readable directory.
		File[] picsList = dir.listFiles();
		return picsList;
	}
	
	public static File getPicture(File dir)
	{
		File[] picList = dir.listFiles();
		// Returns the first entry in listFiles order, which is not sorted by name or date.
		return (picList != null && picList.length > 0) ? picList[0] : null;
	}
	
	public static File[] getAllEventsFolders()
	{
		File dir = new File(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				PhotosHelper.ROOT_PATH);
		
		File[] eventsList = dir.listFiles();
		// no folder yet, as on the first run: no events
		if (eventsList == null) return new File[0];
		
		// Newest folders first
		Arrays.sort(eventsList, new Comparator<File>() 
		{
			@Override
			public int compare(File o1, File o2) 
			{
				// Ties return 0; Arrays.sort on objects is stable, so equal timestamps keep
				// listFiles order.
				if (o1.lastModified() > o2.lastModified())  
				{
					return -1; 
				} 
				else if (o1.lastModified() < o2.lastModified())  
				{
					return 1;
				} 
				else 
				{
					return 0;
				} 
			}
		});
		
		return eventsList;
	}
	
	public static String getPhotoTitleFromAbsolutePath(String path)
	{
		String[] tokens = path.split("/");
		// Example: "/a/b/c1.jpg" gives "c1.jpg". Since split drops trailing empty strings, "/a/b/"
		// gives "b".
		return tokens[tokens.length - 1];
	}
	
	public static Bitmap decodeSampledBitmapFromUri(String path, int reqWidth, int reqHeight) 
	{
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    // This first pass only fills outWidth and outHeight; no pixels are allocated.
	    BitmapFactory.decodeFile(path, options);
	    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
	    options.inJustDecodeBounds = false;
	    // Returns null when the file cannot be decoded. In that case the sizes read above are not
	    // positive, so the sample size stays 1.
	    return BitmapFactory.decodeFile(path, options);
	}
	
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) 
	{
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) 
	    {
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) 
	        {
	            // Example: a 4000x3000 image with a 500x500 request has halves of 2000x1500. The
	            // factor goes 1 to 2 to 4, then stops because 1500/4 is 375, not over 500. The
	            // image decodes at 1000x750.
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	public static boolean isNumeric(String in) 
	{
	    boolean isNumeric = false;
	    try 
	    {
	        // Also accepts forms like "NaN", "1e3", "2f" and surrounding whitespace. A null
	        // argument throws NullPointerException, which is not caught here.
	        Double.parseDouble(in);
	        isNumeric = true;
	    } 
	    catch (NumberFormatException e) {}
	    
	    return isNumeric;
	}

}
