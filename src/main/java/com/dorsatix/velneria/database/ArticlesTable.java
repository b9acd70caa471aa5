/*
 * Names the columns of the articles table and builds the CREATE TABLE statement that
 * DatabaseHelper runs when the database is created or rebuilt. The name fields are public, static
 * and not final, so the statement uses whatever values they hold when createSQLStatement is
 * called. Other classes, such as DatabaseCleaner, build their SQL from these same fields. Changing
 * a value here therefore renames the column everywhere it is used.
 */
package com.dorsatix.velneria.database;

import android.provider.BaseColumns;

public class ArticlesTable {
	public static String tableName = "articles";
	public static String rowId = BaseColumns._ID;
	public static String rowPublishingId = "publishing_id";
	public static String rowIssueId = "issue_id";
	public static String rowRubricId = "rubric_id";
	public static String rowGalleryId = "gallery_id";
	public static String rowThemeId = "theme_id";
	public static String rowTitle = "title";
	public static String rowSubtitle = "subtitle";
	public static String rowDescription = "description";
	public static String rowFullText = "fulltext";
	public static String rowAuthors = "authors";
	public static String rowOrder = "_order";
	public static String rowStatPage = "statpage";
	public static String rowDate = "date";
	public static String rowPage = "page";
	public static String rowTimeStamp = "timestamp";
	public static String rowPicThumbnail = "pic_thumbnail";
	public static String rowPicInner = "pic_inner";
	public static String rowGalleryComments = "gallery_comments";
    public static String rowGalleryOwner = "gallery_owner";
	public static String rowGalleryCount = "gallery_count";
	/**
	 * DatabaseCleaner treats a row as belonging to no list when the favourites, issue, news,
	 * search and themes flags are all 0 and the topic column is still '|'. It deletes such a row
	 * once it is old enough.
	 */
	public static String rowIsNewsItem = "is_news_item";
	public static String rowIsIssueItem = "is_issue_item";
	public static String rowIsTopicItem = "is_topic_item";
	public static String rowIsFavouritesItem = "is_favourites_item";
	public static String rowIsSearchItem = "is_search_item";
	public static String rowIsSearchIndex = "search_index";
	public static String rowIsThemesItem = "is_themes_item";
	public static String rowIsReview = "is_review_item";
	public static String rowSortNews = "sort_news";
    public static String rowSortTopics = "sort_topics";
	public static String rowIsShowAsArticles = "is_show_as_articles";
	public static String rowThemesLink = "row_themes_link";
	public static String createSQLStatement() {
		StringBuffer result = new StringBuffer();
		result.append("CREATE TABLE ");
		result.append(tableName);
		result.append(" (");
		// Declared as integer PRIMARY KEY, _id is the rowid alias in SQLite, so an insert that
		// leaves it out gets the next rowid.
		result.append(rowId); result.append(" integer PRIMARY KEY, ");
		result.append(rowPublishingId); result.append(" integer, ");
		result.append(rowIssueId); result.append(" integer, ");
		result.append(rowRubricId); result.append(" integer, ");
		result.append(rowThemeId); result.append(" integer, ");
		result.append(rowSortNews); result.append(" integer, ");
        result.append(rowSortTopics); result.append(" integer, ");
		result.append(rowGalleryId); result.append(" integer, ");
		result.append(rowTitle); result.append(" text, ");
		result.append(rowSubtitle); result.append(" text, ");
		result.append(rowDescription); result.append(" text, ");
		result.append(rowFullText); result.append(" text, ");
		result.append(rowAuthors); result.append(" text, ");
		result.append(rowOrder); result.append(" integer, ");
		result.append(rowPage); result.append(" integer, ");
		result.append(rowStatPage); result.append(" integer, ");
		// SQLite gives the declared types date and string NUMERIC affinity. DatabaseCleaner reads
		// date through strftime('%s', ...), so the value must be one strftime can parse; otherwise
		// the age test yields NULL and the row never passes it.
		result.append(rowDate); result.append(" date, ");
		result.append(rowTimeStamp); result.append(" string, ");
		// Holds an images _id, which is also the cache file name under Velneria_cache.
		result.append(rowPicThumbnail); result.append(" integer, ");
		result.append(rowPicInner); result.append(" integer, ");
		result.append(rowGalleryComments); result.append(" text, ");
        result.append(rowGalleryOwner); result.append(" text, ");
		result.append(rowThemesLink); result.append(" text, ");
		result.append(rowGalleryCount); result.append(" integer, ");
		result.append(rowIsNewsItem); result.append(" integer DEFAULT '0', ");
		result.append(rowIsIssueItem); result.append(" integer DEFAULT '0', ");
		result.append(rowIsThemesItem); result.append(" integer DEFAULT '0', ");
		result.append(rowIsReview); result.append(" integer DEFAULT '0', ");
		// Unlike the integer flags, this column is text defaulting to '|'. DatabaseCleaner
		// compares it to exactly '|' to decide that an article is in no topic.
		result.append(rowIsTopicItem); result.append(" text DEFAULT '|', ");
		result.append(rowIsFavouritesItem); result.append(" integer DEFAULT '0', ");
		result.append(rowIsShowAsArticles); result.append(" integer DEFAULT '0', ");
		result.append(rowIsSearchIndex); result.append(" integer DEFAULT '0', ");
		// This last column also closes the statement with ');', so a new column goes before this
		// line. Because onUpgrade drops and recreates every table, a schema change also needs
		// DatabaseHelper.databaseVersion raised.
		result.append(rowIsSearchItem); result.append(" integer DEFAULT '0');");
		return result.toString();
	}
}
