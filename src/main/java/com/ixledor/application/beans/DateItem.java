package com.ixledor.application.beans;

/**
 * Date header row of the distress logs. The date is the group key: epoch seconds as a decimal
 * string.
 */
public class DateItem extends ListItem
{

	private String date;

	public String getDate()
	{
		return date;
	}

	public void setDate(String date)
	{
		this.date = date;
	}

	/**
	 * Always TYPE_DATE.
	 */
	@Override
	public int getType()
	{
		return TYPE_DATE;
	}
}
