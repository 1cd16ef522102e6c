/*
 * Holds one comment: its id, author id and name, timestamp and text, all as public strings set by
 * the constructor.
 */
package com.ixledor.application.beans;

public class NewsComment
{
	public String id;
	public String user_id;
	public String timestamp;
	public String content;
	public String user_name;

	public NewsComment(String id, String user_id, String timestamp, String content, String user_name)
	{
		this.id = id;
		this.user_id = user_id;
		this.timestamp = timestamp;
		this.content = content;
		this.user_name = user_name;
	}
}
