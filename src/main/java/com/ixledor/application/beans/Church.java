/*
 * Wraps a single church name in a public field set at construction.
 */
package com.ixledor.application.beans;

public class Church
{
	public String name;
	
	public Church(String name)
	{
		this.name = name;		
	}
	
	
}
