/*
 * Serializable record of one photo with its author, date-time and comment. The image and the
 * author's avatar are held as strings. One constructor takes a numeric id and no image data; the
 * other takes the image strings and a string photo id.
 */
package com.solteren.utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Photo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String mAuthor;
	private String mDateTime;
	private String mComment;
	private String mUriPreview;
	private String mByteArray;
	private String mAuthorAvatarByteArray;
	private String mPhotoId;
	
	/**
	 * Leaves the image, avatar, preview and photo id null.
	 */
	public Photo(int id, String author, String dateTime, String comment)
	{
		this.id = id;
		mAuthor = author;
		mDateTime = dateTime;
		mComment = comment;
	}
	
	/**
	 * Leaves the numeric id at 0 and the preview null.
	 */
	public Photo(String photo, String author, String avatar, String dateTime, String comment, String photoId)
	{
		mAuthor = author;
		mDateTime = dateTime;
		mComment = comment;
		mByteArray = photo;
		mAuthorAvatarByteArray = avatar;
		mPhotoId = photoId;
	}
	
	/**
	 * Uses the device's default time zone and locale, and the pattern puts the year first with a
	 * dash after it.
	 */
	public static String currentDateTime()
	{
		String result = "";
		
		SimpleDateFormat sdf = new SimpleDateFormat(
	    		"yyyy-MM-dd HH:mm:ss",
	    		Locale.getDefault());
	    Date date = new Date();
	    result = sdf.format(date);
	    
		return result;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public int getId()
	{
		return this.id;
	}
	
	public void setAuthor(String author)
	{
		mAuthor = author;
	}
	
	public String getAuthor()
	{
		return mAuthor;
	}
	
	public void setDateTime(String dateTime)
	{
		mDateTime = dateTime;
	}
	
	public String getDateTime()
	{
		// Drops the first five characters; for a value in the currentDateTime pattern that is the
		// year and its dash, leaving "MM-dd HH:mm:ss". A null value, or one shorter than five
		// characters, makes this throw.
		String date = mDateTime.substring(5, mDateTime.length());
		
		return date;
	}
	
	public void setComment(String comment)
	{
		mComment = comment;
	}
	
	public String getComment()
	{
		return mComment;
	}
	
	public void setUriPreview(String uri)
	{
		mUriPreview = uri;
	}
	
	public String getUriPreview()
	{
		return mUriPreview;
	}
	
	public void setPhotoByteArray(String uri)
	{
		mByteArray = uri;
	}
	
	public String getPhotoByteArray()
	{
		return mByteArray;
	}
	
	public void setAuthorAvatarByteArray(String avatar)
	{
		mAuthorAvatarByteArray = avatar;
	}
	
	public String getAuthorAvatarByteArray()
	{
		return mAuthorAvatarByteArray;
	}
	
	public void setPhotoId(String photoid)
	{
		mPhotoId = photoid;
	}
	
	public String getPhotoId()
	{
		return mPhotoId;
	}
}
