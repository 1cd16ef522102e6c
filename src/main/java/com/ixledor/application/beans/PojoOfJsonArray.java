/*
 * Holds one distress report: sender and id, emergency type, message, status, image, date fields,
 * location and a time group, plus a Unix time kept as an int. The constructor fills every field;
 * after that only the descriptive fields have setters. Location, accuracy, ids and time_group can
 * only be read. Nothing is parsed, so coordinates and dates stay strings.
 */
package com.ixledor.application.beans;

public class PojoOfJsonArray
{

	/**
	 * Twelve string fields in one declaration; their order here is not the constructor's argument
	 * order.
	 */
	private String name, date, emergencytype, emergencyExtraMessage, emergencyStatus, dateDistress, imageDistress, latitude, longitude, accuracy, distress_id, sender_id;

	private String time_group;

	/**
	 * No access modifier, so classes in this package can read and write it directly, bypassing the
	 * accessors.
	 */
	int unix_time;

	/**
	 * In the argument list, date comes seventh, after imageDistress; unix_time and time_group come
	 * last. Callers must follow this order.
	 */
	public PojoOfJsonArray(String name, String emergencytype, String emergencyExtraMessage, String emergencyStatus, String dateDistress, String imageDistress, String date, String latitude, String longitude, String accuracy, String distress_id, String sender_id, int unix_time,
			String time_group)
	{
		this.name = name;
		this.date = date;
		this.emergencytype = emergencytype;
		this.emergencyExtraMessage = emergencyExtraMessage;
		this.emergencyStatus = emergencyStatus;
		this.dateDistress = dateDistress;
		this.imageDistress = imageDistress;
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.distress_id = distress_id;
		this.sender_id = sender_id;
		this.unix_time = unix_time;
		this.time_group = time_group;
	}

	public String getLatitude()
	{
		return this.latitude;
	}

	public String getLongitude()
	{
		return this.longitude;
	}

	public String getAccuracy()
	{
		return this.accuracy;
	}

	public String getDistressId()
	{
		return this.distress_id;
	}

	public String getSenderId()
	{
		return this.sender_id;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEmergencytype()
	{
		return this.emergencytype;
	}

	public void setEmergencytype(String emergencytype)
	{
		this.emergencytype = emergencytype;
	}

	public String getEmergencyExtraMessage()
	{
		return this.emergencyExtraMessage;
	}

	public void setEmergencyExtraMessage(String emergencyExtraMessage)
	{
		this.emergencyExtraMessage = emergencyExtraMessage;
	}

	public String getEmergencyStatus()
	{
		return this.emergencyStatus;
	}

	public void setEmergencyStatus(String emergencyStatus)
	{
		this.emergencyStatus = emergencyStatus;
	}

	public String getDateDistress()
	{
		return this.dateDistress;
	}

	public void setDateDistress(String dateDistress)
	{
		this.dateDistress = dateDistress;
	}

	public String getImageDistress()
	{
		return this.imageDistress;
	}

	public void setImageDistress(String imageDistress)
	{
		this.imageDistress = imageDistress;
	}

	public String getDate()
	{
		return this.date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	/**
	 * Returns the int as decimal text, so 1500000000 gives "1500000000"; setUnix_time below takes
	 * an int, so the getter and setter types differ.
	 */
	public String getUnix_time()
	{
		return String.valueOf(unix_time);
	}

	/**
	 * There is no setter, so the value passed to the constructor is kept for the object's life.
	 */
	public String getTimeGroup()
	{
		return this.time_group;
	}

	public void setUnix_time(int unix_time)
	{
		this.unix_time = unix_time;
	}

}
