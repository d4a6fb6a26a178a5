/*
 * Serializable holder for one menu entry: a type, a public selected flag, and drawable resource
 * ids for its selected and unselected look, each 0 until set.
 */
package com.solteren.utils;

import java.io.Serializable;

public class MenuItems implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public boolean selected = false;
	private int mType;
	private int mSelectedDrawable;
	private int mUnselectedDrawable;
	
	/**
	 * Leaves the type at 0 until setType is called.
	 */
	public MenuItems()
	{
			
	}
	
	public MenuItems(int type)
	{
		mType = type;
	}
	
	public void setType(int type)
	{
		mType = type;
	}
	
	public int getType()
	{
		return mType;
	}
	
	public void setSelectedDrawable(int resId)
	{
		mSelectedDrawable = resId;
	}
	
	public int getSelectedDrawable()
	{
		return mSelectedDrawable;
	}
	
	public void setUnselectedDrawable(int resId)
	{
		mUnselectedDrawable = resId;
	}
	
	public int getUnselectedDrawable()
	{
		return mUnselectedDrawable;
	}
}
