package com.ixledor.application.beans;

import java.util.ArrayList;

/**
 * Contact keyed by an id instead of a phone string. The lists work as in Contact.
 */
public class Contacts
{

	/**
	 * Name of the contact.
	 */
	public String name;

	/**
	 * Nothing here enforces that the id is unique.
	 */
	public String id; // unique ID for a given contact.
	/**
	 * List of contact emails.
	 */
	public ArrayList<ContactEmail> emails = null;

	/**
	 * List of contact numbers.
	 */
	public ArrayList<ContactPhone> numbers = null;

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            Unique Id to use for this contact.
	 * @param name
	 *            The name of the contact.
	 */
	public Contacts(String id, String name)
	{
		// Set the id and the name.
		this.id = id;
		this.name = name;

		// Create the lists.
		this.emails = new ArrayList<ContactEmail>();
		// Both lists start empty, so the size() calls in toString work on a new object.
		this.numbers = new ArrayList<ContactPhone>();
	}

	/**
	 * Return the string representation object.
	 */
	@Override
	public String toString()
	{
		String res = this.name;

		// Append the number (if there is one).
		if (this.numbers.size() > 0)
		{

			// Only the first entry of each list is rendered, so order of adding decides the text.
			ContactPhone phone = this.numbers.get(0);

			res += " (" + phone.phoneNumber + " - " + phone.name + ")";
		}

		// Append the email (if there is one).
		if (this.emails.size() > 0)
		{
			ContactEmail email = this.emails.get(0);

			res += " [" + email.address + " - " + email.type + "]";
		}

		return res;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Getter.
	 * 
	 * @return the id
	 */
	public String getPhone()
	{
		return this.id;
	}

	/**
	 * Add a contact number.
	 * 
	 * @param name
	 *            name of the number.
	 * @param phoneNumber
	 *            Number.
	 */
	public void addNumber(String name, String phoneNumber)
	{
		// Appends with no duplicate check. Numbers keep insertion order.
		this.numbers.add(new ContactPhone(name, phoneNumber));
	}

}
