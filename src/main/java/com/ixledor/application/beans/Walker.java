package com.ixledor.application.beans;

/**
 * One person the user can walk with, as the server lists them.
 */
public class Walker
{
	public String id;
	public String name;
	public String phone;

	/**
	 * Arguments follow the field order.
	 */
	public Walker(String id, String name, String phone)
	{
		this.id = id;
		this.name = name;
		this.phone = phone;
	}
}
