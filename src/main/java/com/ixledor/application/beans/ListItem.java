/*
 * Base for list rows that report their kind through getType.
 */
package com.ixledor.application.beans;

public abstract class ListItem
{
	public static final int TYPE_DATE = 0;
	public static final int TYPE_GENERAL = 1;

	public abstract int getType();
}
