/*
 * Holds one circle chat message as twelve private strings: ids, sender, text, raw and formatted
 * times, status, a link, the viewing user's id and a time group. Each field has a getter and a
 * setter, and the constructor fills them all in field order. GeneralItemCircleChats wraps an
 * instance so it can appear as a list row. Building an instance also prints its time to standard
 * output.
 */
package com.ixledor.application.beans;

public class PojoOfJsonArrayCircles
{
	/**
	 * The text field is spelled messsage, and getMesssage and setMesssage follow that spelling,
	 * while the constructor parameter is named message.
	 */
	private String id, circle_id, user_id, messsage, time, status, sender_name, formatted_date, time_ago, url, current_user_id, time_group;

	public PojoOfJsonArrayCircles(String id, String circle_id, String user_id, String message, String time, String status, String sender_name, String formatted_date, String time_ago, String url, String current_user_id, String time_group)
	{
		this.id = id;
		this.circle_id = circle_id;
		this.user_id = user_id;
		this.messsage = message;
		this.time = time;
		this.status = status;
		this.sender_name = sender_name;
		this.formatted_date = formatted_date;
		this.time_ago = time_ago;
		this.url = url;
		this.current_user_id = current_user_id;
		this.time_group = time_group;

		// Runs once for each instance built, so loading many messages writes one line per message.
		System.out.println("happening sth " + time);

	}

	public String getId()
	{
		return this.id;
	}

	public String getCurrent_user_id()
	{
		return this.current_user_id;
	}

	public String getCircle_id()
	{
		return this.circle_id;
	}

	public String getUser_id()
	{
		return this.user_id;
	}

	public String getMesssage()
	{
		return this.messsage;
	}

	public String getTime()
	{
		return this.time;
	}

	public String getStatus()
	{
		return this.status;
	}

	public String getSender_name()
	{
		return this.sender_name;
	}

	/**
	 * Accessors for time_group use camel case, unlike the underscore style of the other accessors.
	 */
	public String getTimeGroup()
	{
		return this.time_group;
	}

	public String getFormatted_date()
	{
		return this.formatted_date;
	}

	public String getTime_ago()
	{
		return this.time_ago;
	}

	public String getUrl()
	{
		return this.url;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setCurrent_user_id(String current_user_id)
	{
		this.current_user_id = current_user_id;
	}

	public void setFormatted_date(String formatted_date)
	{
		this.formatted_date = formatted_date;
	}

	public void setTime_ago(String time_ago)
	{
		this.time_ago = time_ago;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setCircle_id(String circle_id)
	{
		this.circle_id = circle_id;
	}

	public void setUser_id(String user_id)
	{
		this.user_id = user_id;
	}

	public void setMesssage(String messsage)
	{
		this.messsage = messsage;
	}

	public void setTime(String time)
	{
		this.time = time;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public void setTimeGroup(String timeGroup)
	{
		this.time_group = timeGroup;
	}

	public void setSender_name(String sender_name)
	{
		this.sender_name = sender_name;
	}

}
