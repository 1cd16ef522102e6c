/*
 * Pairs a number's label with the number; Contact.addNumber builds these, and Contact.toString
 * prints the first.
 */
package com.ixledor.application.beans;

public class ContactPhone
{

	/**
	 * Name of the number.
	 */
	public String name;
	public String phoneNumber;

	public ContactPhone(String name, String phoneNumber)
	{
		this.name = name;
		this.phoneNumber = phoneNumber;
	}
}
