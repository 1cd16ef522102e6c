/*
 * Lets a circle chat message sit in a list of ListItem rows by wrapping a PojoOfJsonArrayCircles
 * and always reporting TYPE_GENERAL.
 */
package com.ixledor.application.beans;

public class GeneralItemCircleChats extends ListItem
{

	private PojoOfJsonArrayCircles pojoOfJsonArray;

	public PojoOfJsonArrayCircles getPojoOfJsonArray()
	{
		return pojoOfJsonArray;
	}

	public void setPojoOfJsonArray(PojoOfJsonArrayCircles pojoOfJsonArray)
	{
		this.pojoOfJsonArray = pojoOfJsonArray;
	}

	@Override
	public int getType()
	{
		return TYPE_GENERAL;
	}
}
