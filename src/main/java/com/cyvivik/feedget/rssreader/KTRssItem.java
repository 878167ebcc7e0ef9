/*
 * Holds the values of one feed item as plain fields, with getters and setters that do no checks.
 * KTRssHandler fills them while parsing, and a subclass may add its own fields. The item is
 * Serializable, and so are all its field types, so an item and its media can be stored or passed
 * whole.
 */
package com.cyvivik.feedget.rssreader;

import java.io.Serializable;
import java.net.URL;
import java.util.Date;

/**
 * One &lt;item&gt; of an RSS 2.0 feed, filled by KTRssHandler.
 */
public class KTRssItem implements Serializable {

	/**
	 * The fixed serialVersionUID keeps stored items readable after compatible changes; changing it
	 * makes earlier serialized items fail to deserialize.
	 */
	private static final long serialVersionUID = 2967470139282290512L;

	private String title;
	private String articlePreview;
	/**
	 * Taken from <author>, or from <dc:creator> when the item has no author tag.
	 */
	private String author;
	/**
	 * Only the first <category> of the item is kept.
	 */
	private String category;
	private String contentEncoded;
	/**
	 * The guid text as given by the feed, trimmed; nothing here checks that it is unique.
	 */
	private String guid;
	private String comments;
	private URL link;
	private Date date;
	private KTRssMediaItem media;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the description of the item as plain text (tags removed, entities decoded)
	 */
	public String getArticlePreview() {
		return articlePreview;
	}

	public void setArticlePreview(String articlePreview) {
		this.articlePreview = articlePreview;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * @return the full HTML content of the item (content:encoded)
	 */
	public String getContentEncoded() {
		return contentEncoded;
	}

	public void setContentEncoded(String contentEncoded) {
		this.contentEncoded = contentEncoded;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * @return the URL of the comments page, as given by the feed
	 */
	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * @return the link of the item, null when missing or not a valid URL
	 */
	public URL getLink() {
		return link;
	}

	public void setLink(URL link) {
		this.link = link;
	}

	/**
	 * @return the pubDate of the item; KTRssHandler sets the reading time when it has none
	 */
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * @return the enclosure of the item, null when it has none
	 */
	public KTRssMediaItem getMedia() {
		return media;
	}

	public void setMedia(KTRssMediaItem media) {
		this.media = media;
	}
}
