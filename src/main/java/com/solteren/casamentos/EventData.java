/*
 * Holds one event's title, date, description and coordinate array as a Serializable bean. It is
 * filled either by the four-argument constructor or by the no-argument constructor followed by the
 * setters.
 */
package com.solteren.casamentos;

import java.io.Serializable;

public class EventData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String mTitle;
	private String mDate;
	private String mDescription;
	/**
	 * The array reference is stored and returned as given, so changes made through the getCoords
	 * result show up in this object.
	 */
	private double[] mCoords;
	
	public EventData(String title, String date, String description, double[] coords) {
		this.mTitle = title;
		this.mDate = date;
		this.mDescription = description;
		this.mCoords = coords;
	}
	
	public EventData() {}
	
	public void setTitle(String title) {
		this.mTitle = title;
	}
	
	public String getTitle() {
		return this.mTitle;
	}
	
	public void setDate(String date) {
		this.mDate = date;
	}
	
	public String getDate() {
		return this.mDate;
	}
	
	public void setDescription(String desc) {
		this.mDescription = desc;
	}
	
	public String getDescription() {
		return this.mDescription;
	}
	
	public void setCoordinates(double[] coords) {
		this.mCoords = coords;
	}
	
	public double[] getCoords() {
		return this.mCoords;
	}

}
