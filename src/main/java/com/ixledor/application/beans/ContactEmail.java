package com.ixledor.application.beans;

/**
 * One email address of a contact, with its type.
 */
public class ContactEmail
{

	public String address;
	public String type;

	/**
	 * Both values are stored as given.
	 */
	public ContactEmail(String address, String type)
	{
		this.address = address;
		this.type = type;
	}
}
