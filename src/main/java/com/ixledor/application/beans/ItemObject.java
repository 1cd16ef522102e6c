/*
 * Holds one article for display: its text, image link, date, ids, type and counters, all kept as
 * private strings behind getters and setters. Nothing is parsed or checked, so counts such as
 * likes stay text. The constructor fills every field at once; the setters exist to update single
 * values afterwards.
 */
package com.ixledor.application.beans;

public class ItemObject
{

	private String _title;
	private String _summary;
	private String _imageURL;
	private String _date;
	private String _id;
	private String _likes;
	private String _comments;
	private String _creatorID;
	private String _article_type;
	private String _article_shares;

	/**
	 * Argument order differs from field order: date comes before imageURL, so callers must pass
	 * them in this sequence or the two values end up swapped.
	 */
	public ItemObject(String title, String summary, String date, String imageURL, String id, String likes, String comments, String creatorID, String article_type, String article_shares)
	{
		this._title = title;
		this._summary = summary;
		this._imageURL = imageURL;
		this._date = date;
		this._id = id;
		this._likes = likes;
		this._comments = comments;
		this._creatorID = creatorID;
		this._article_type = article_type;
		this._article_shares = article_shares;
	}

	/**
	 * Shares, likes and comments are strings, so any arithmetic on them needs parsing first.
	 */
	public String getShares()
	{
		return _article_shares;
	}

	public void setShares(String shares)
	{
		_article_shares = shares;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public String getLikes()
	{
		return _likes;
	}

	public void setLikes(String likes)
	{
		_likes = likes;
	}

	public String getCreatorID()
	{
		return _creatorID;
	}

	public void setCreatorID(String creatorID)
	{
		_creatorID = creatorID;
	}

	/**
	 * Reads _article_type; setArticleType below is its matching setter.
	 */
	public String getArticleType()
	{
		return _article_type;
	}

	public void setArticleType(String articleType)
	{
		_article_type = articleType;
	}

	public String getComments()
	{
		return _comments;
	}

	public void setComments(String comments)
	{
		_comments = comments;
	}

	public String getTitle()
	{
		return _title;
	}

	public void setTitle(String title)
	{
		_title = title;
	}

	public String getImageURL()
	{
		return _imageURL;
	}

	/**
	 * The only setter not named in setX form; it replaces the image link.
	 */
	public void set_imageURL(String image)
	{
		_imageURL = image;
	}

	public String getDate()
	{
		return _date;
	}

	public void setDate(String date)
	{
		_date = date;
	}

	public String getSummary()
	{
		return _summary;
	}

	public void setSummary(String summary)
	{
		_summary = summary;
	}
}
