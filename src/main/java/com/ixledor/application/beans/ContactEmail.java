package com.ixledor.application.beans;

/**
 * One email address of a contact, with its type.
 */
public class ContactEmail
{

	public String address;
	public String type;
}
