/*
 * Holds one circle's id, name and creator_id as public strings set by the constructor.
 */
package com.ixledor.application.beans;

public class UserCircle
{
	public	String id;
	public	String name;
	public	String creator_id;
	public UserCircle(String id, String name, String creator_id)
	{
		this.id = id;
		this.name = name;
		this.creator_id = creator_id;
	}
}
