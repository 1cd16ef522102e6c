/*
 * Holds one booking as seven public strings, set by the constructor and then read or changed
 * directly, since there are no accessors.
 */
package com.ixledor.application.beans;

public class BookingBean
{
	public String id;
	public String church;
	public String name;
	public String seat;
	public String service;
	public String date;
	public String day;

	/**
	 * Arguments take date before day; both are stored as given, with no parsing.
	 */
	public BookingBean(String id, String church, String name, String seat, String service, String date, String day)
	{
		this.id = id;
		this.church = church;
		this.name = name;
		this.seat = seat;
		this.service = service;
		this.day = day;
		this.date = date;
	}
}
