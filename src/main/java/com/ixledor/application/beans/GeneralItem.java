package com.ixledor.application.beans;

/**
 * General list row wrapping one distress entry. The entry is null until setPojoOfJsonArray is
 * called.
 */
public class GeneralItem extends ListItem
{

	private PojoOfJsonArray pojoOfJsonArray;

	public PojoOfJsonArray getPojoOfJsonArray()
	{
		return pojoOfJsonArray;
	}

	public void setPojoOfJsonArray(PojoOfJsonArray pojoOfJsonArray)
	{
		this.pojoOfJsonArray = pojoOfJsonArray;
	}

	/**
	 * Always TYPE_GENERAL, never TYPE_DATE.
	 */
	@Override
	public int getType()
	{
		return TYPE_GENERAL;
	}
}
