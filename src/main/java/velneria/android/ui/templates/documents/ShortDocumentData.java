/*
 * Holds a serializable copy of one short document entry: its identity, text, publication data,
 * link, node and image references. Values come either from a Types.ShortDocumentItem, read through
 * its getters, or directly from the full constructor. The class itself offers only getters for
 * reading them back.
 */
package velneria.android.ui.templates.documents;

import java.io.Serializable;

import velneria.android.ui.connectivitylayer.Types;

public class ShortDocumentData implements Serializable {
	
	/**
	 * Fields are package-private and non-final, so code in this package can read or change them
	 * without the getters.
	 */
	long 	id;
	String 	uniqueId;
	String 	type;
	String 	title;
	String 	subtitle;
	String 	description;
	int 	publishingId;
	String	issueNumber;
	long	pubDateUnixTime;
	String 	url;
	String 	nodeId;

	String	thumbnail1X1;
	String	thumbnail2X1;
	String	thumbnail2X2;
	/**
	 * Serializing an instance also writes both tiles, so Types.Tile must be serializable or
	 * writing fails whenever a tile is non-null.
	 */
	Types.Tile tileLandscape;
	Types.Tile tilePortrait;

	String 	thumbnail2X1Resolution;

	/**
	 * Delegates to the full constructor, taking each value from the item's getters in the same
	 * order as that constructor's parameters. A null item fails on the first getter call.
	 */
	public ShortDocumentData(Types.ShortDocumentItem item) {
		this(
				item.getId(),
				item.getUniqueId(),
				item.getType(),
				item.getTitle(),
				item.getSubtitle(),
				item.getDescription(),
				item.getPublishingId(),
				item.getIssueNumber(),
				item.getPubDateUnixTime(),
				item.getUrl(),
				item.getNodeId(),
				item.getThumbnail1X1(),
				item.getThumbnail2X1(),
				item.getThumbnail2X2(),
				item.getTileLandscape(),
				item.getTilePortrait(),
				item.getThumbnail2X1Resolution()
		);
	}

	/**
	 * Stores each argument as given, with no checks, so any reference field may be null.
	 */
	public ShortDocumentData(long id,
							 String uniqueId,
							 String type,
							 String title,
							 String subtitle,
							 String description,
							 int publishingId,
							 String issueNumber,
							 long pubDateUnixTime,
							 String url,
							 String nodeId,
							 String thumbnail1X1,
							 String thumbnail2X1,
							 String thumbnail2X2,
							 Types.Tile tileLandscape,
							 Types.Tile tilePortrait,
							 String thumbnail2X1Resolution)
	{
		this.id = id;
		this.uniqueId = uniqueId;
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		this.description = description;
		this.publishingId = publishingId;
		this.issueNumber = issueNumber;
		this.pubDateUnixTime = pubDateUnixTime;
		this.url = url;
		this.nodeId = nodeId;
		this.thumbnail1X1 = thumbnail1X1;
		this.thumbnail2X1 = thumbnail2X1;
		this.thumbnail2X2 = thumbnail2X2;
		this.tileLandscape = tileLandscape;
		this.tilePortrait = tilePortrait;
		this.thumbnail2X1Resolution = thumbnail2X1Resolution;
	}

    /**
     * Plain accessors; none of them copy or convert the stored value.
     */
    public long getId() {
        return id;
    }
    public String getUniqueId() {
        return uniqueId;
    }
    public String getType() {
        return type;
    }
    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }
    public String getDescription() {
        return description;
    }
    public int getPublishingId() {
        return publishingId;
    }
    public String getIssueNumber() {
        return issueNumber;
    }
    public long getPubDateUnixTime() {
        return pubDateUnixTime;
    }
    public String getUrl() {
        return url;
    }
    public String getNodeId() {
        return nodeId;
    }
    public String getThumbnail1X1() {
        return thumbnail1X1;
    }
    public String getThumbnail2X1() {
        return thumbnail2X1;
    }
    public String getThumbnail2X2() {
        return thumbnail2X2;
    }
    public Types.Tile getTileLandscape() {
        return tileLandscape;
    }
    public Types.Tile getTilePortrait() {
        return tilePortrait;
    }
    public String getThumbnail2X1Resolution() {
        return thumbnail2X1Resolution;
    }

}
