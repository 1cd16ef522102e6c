package com.ixledor.application.beans;

import java.util.ArrayList;

/**
 * Named contact with one phone string plus separate lists of numbers and emails.
 */
public class Contact
{

	/**
	 * Name of the contact.
	 */
	public String name;

	/**
	 * Phone number of the contact.
	 */
	public String phone;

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
	 * @param name
	 *            The name of the contact.
	 * @param phone
	 *            The phone number of the contact.
	 */
	public Contact(String name, String phone)
	{
		// Set the phone and the name.
		System.out.println("Contact String phone" + phone + " name " + name);

		// The phone field is separate from the numbers list, and addNumber never changes it.
		this.phone = phone;
		this.name = name;

		// Create the lists.
		this.emails = new ArrayList<ContactEmail>();
		// Both lists start empty, so toString can call size() on a freshly built contact.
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

			// Only the first number and first email appear in the text. Later entries are never
			// shown.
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
	 * @return the phone
	 */
	public String getPhone()
	{
		return this.phone;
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
		// Appends with no duplicate check. The first number added is the one toString shows.
		this.numbers.add(new ContactPhone(name, phoneNumber));
	}

}
