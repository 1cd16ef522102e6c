/*
 * Holds one emergency contact's id, name, phone and usalama_id as public strings, set once by the
 * constructor.
 */
package com.ixledor.application.beans;

public class EmergencyContactBean
{
	public String id;
	public String name;
	public String phone;
	public String usalama_id;

	public EmergencyContactBean(String id, String name, String phone, String usalama_id)
	{
		this.id = id;
		this.name = name;
		this.phone = phone;
		this.usalama_id = usalama_id;
	}
}
