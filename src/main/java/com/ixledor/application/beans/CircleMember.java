/*
 * Holds one circle member as eight public strings, all set by the constructor in argument order;
 * nothing is parsed, so times and battery info stay plain text.
 */
package com.ixledor.application.beans;

public class CircleMember
{
	public	String id;
	public	String user_id;
	public	String name;
	public	String address;
	public	String last_seen;
	public	String battery_info;
	public	String location_time_date;
	public  String phone;

	public CircleMember(String id, String user_id, String name, String address, String last_seen, String battery_info, String location_time_date, String phone)
	{
		this.id = id;
		this.user_id = user_id;
		this.name = name;
		this.address = address;
		this.last_seen = last_seen;
		this.battery_info = battery_info;
		this.location_time_date = location_time_date;
		this.phone = phone;
		
	}
}
