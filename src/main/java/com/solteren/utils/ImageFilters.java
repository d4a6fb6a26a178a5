/*
 * Produces filtered copies of photos. applyFilterByType wraps the bitmap in a BitmapDrawable and
 * sets a ColorMatrix color filter chosen by filter id. It then draws the drawable into a new
 * ARGB_8888 bitmap. Each filter method mutates the drawable it receives and returns that same
 * object.
 */
package com.solteren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ImageFilters 
{
	public static final int FILTER_ORIGINAL_ID = 0;
	public static final int FILTER_GREYSCALE_ID = 1;
	public static final int FILTER_SEPIA_OLD_ID = 2;
	public static final int FILTER_SEPIA_RED_TONE_ID = 3;
	public static final int FILTER_SEPIA_GREEN_TONE_ID = 4;
	public static final int FILTER_SEPIA_TONING_ID = 5;
	
	public static Drawable convertToGrayscale(Drawable photo) 
	{
	    ColorMatrix matrix = new ColorMatrix();
	    // Saturation 0 maps each pixel to its luminance, giving greyscale.
	    matrix.setSaturation(0);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	    photo.setColorFilter(filter);

	    return photo;
	}
	
	public static Drawable applySepiaOld(Drawable photo) 
	{
	    ColorMatrix matrix = new ColorMatrix();
	    // Saturation 0.5 keeps half the colour, halfway between greyscale and the original.
	    matrix.setSaturation(0.5F);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
	    photo.setColorFilter(filter);

	    return photo;
	}
	
	public static Drawable applyRedTone(Drawable photo) 
	{
	    ColorMatrix matrixA = new ColorMatrix();
	    matrixA.setSaturation(0);

	    ColorMatrix matrixB = new ColorMatrix();
	    //float r,float g,float b, float a
	    matrixB.setScale(1.05f, 0.95f, 0.88f, 1f);
	    // setConcat(B, A) applies A first, so the pixel is greyed and then tinted; a grey level of
	    // 200 becomes R 210, G 190, B 176, and results are clamped to 0..255.
	    matrixA.setConcat(matrixB, matrixA);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
	    photo.setColorFilter(filter);

	    return photo;
	}
	
	public static Drawable applyGreenTone(Drawable photo) 
	{
	    ColorMatrix matrixA = new ColorMatrix();
	    matrixA.setSaturation(0);

	    ColorMatrix matrixB = new ColorMatrix();
	    //float r,float g,float b, float a
	    matrixB.setScale(0.88f, 1f, 0.95f, 1f);
	    // Greyed, then tinted; a grey level of 200 becomes R 176, G 200, B 190.
	    matrixA.setConcat(matrixB, matrixA);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
	    photo.setColorFilter(filter);

	    return photo;
	}
	
	public static Drawable applySepiaEffect(Drawable photo) 
	{
	    ColorMatrix matrixA = new ColorMatrix();
	    matrixA.setSaturation(0);

	    ColorMatrix matrixB = new ColorMatrix();
	    //float r,float g,float b, float a
	    matrixB.setScale(1f, .95f, .82f, 1.0f);
	    // Greyed, then tinted; a grey level of 200 becomes R 200, G 190, B 164.
	    matrixA.setConcat(matrixB, matrixA);

	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrixA);
	    photo.setColorFilter(filter);

	    return photo;
	}
	
	public static Bitmap applyFilterByType(Context context, int filter, Bitmap photo)
	{
	    Drawable drawable = new BitmapDrawable(context.getResources(), photo);

		// FILTER_ORIGINAL_ID and any unknown id fall to default, which returns an unfiltered copy.
		switch(filter)
		{
    		case FILTER_GREYSCALE_ID:
    			drawable = convertToGrayscale(drawable);
        		break;
    		case FILTER_SEPIA_OLD_ID:
    			drawable = applySepiaOld(drawable);
        		break;
    		case FILTER_SEPIA_RED_TONE_ID:
    			drawable = applyRedTone(drawable);
        		break;
    		case FILTER_SEPIA_GREEN_TONE_ID:
    			drawable = applyGreenTone(drawable);
        		break;
    		case FILTER_SEPIA_TONING_ID:
    			drawable = applySepiaEffect(drawable);
        		break;
        	default:
            	break;
		}
		
		return drawableToBitmap(drawable);
	}

    private static Bitmap drawableToBitmap(Drawable drawable)
    {
        // Size comes from the drawable's intrinsic size, which BitmapDrawable scales to the
        // resources' display density, so the copy can differ in pixel size from the input.
        Bitmap bitmap = Bitmap.createBitmap 
           (drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          // A drawable's bounds start empty, so without this nothing would be drawn; matching the
          // canvas makes the image fill the whole bitmap.
          drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
      return bitmap;
}
}
