package net.zallevex.mbc2;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.SearchRecentSuggestionsProvider;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import net.zallevex.mbc2.food.fvdb;

/*
 * Provides search suggestions and records from the food database.
 */

public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

	public static final int MODE = 1;

	/**
	 * The authority for this content provider.
	 */
	public static String AUTHORITY = "net.zallevex.mbc2.MySuggestionProvider";

	/**
	 * The mime type of a directory of items.
	 */
	public static final String RECORDS_MIME_TYPE = "vnd.android.cursor.dir/vnd.zallevex.mbc2";

	/**
	 * The mime type of a single item.
	 */
	public static final String RECORD_MIME_TYPE = "vnd.android.cursor.item/vnd.zallevex.mbc2";

	/**
	 * The match code for some items in the RecordsUsed database.
	 */
	private static final int SEARCH_RECORDS = 0;

	/**
	 * The match code for an item in the RecordsUsed database.
	 */
	private static final int GET_RECORD = 1;

	/**
	 * The match code for search suggestions.
	 */
	private static final int SEARCH_SUGGEST = 2;

	/**
	 * The URI matcher.
	 */
	private static final UriMatcher sURIMatcher = makeUriMatcher();



	/**
	 * The content:// style URL for this table.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
			+ "/" + "records");

	/**
	 * A request for a suggestion.
	 */

	
		
		private Cursor getSuggestions(String query) {
		
	 	// Lower-cased with the default locale before matching, in both suggestion and search
	 	// queries.
	 	query = query.toLowerCase();
	 	
		// Suggestions include SUGGEST_COLUMN_INTENT_DATA_ID so that picking one carries the record
		// id. Plain search leaves it out.
		String[] columns = new String[] {BaseColumns._ID,
		     SearchManager.SUGGEST_COLUMN_TEXT_1,
	    	 SearchManager.SUGGEST_COLUMN_ICON_1,
	    	     SearchManager.SUGGEST_COLUMN_TEXT_2,
	    	     SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID};
		
		return fvdb.getRecordMatches(query, columns);
	}

	
	

	
	/**
	 * Dispatches on the URI shape registered in makeUriMatcher. Unmatched URIs throw rather than
	 * return null.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		
		
		Cursor cursor;
		switch (sURIMatcher.match(uri)) {
		
		case SEARCH_SUGGEST:

			// The query text must arrive in selectionArgs[0]. A null array throws here, and an
			// empty one fails on the index.
			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
	       
			cursor = getSuggestions(selectionArgs[0]);
			break;
			
			case SEARCH_RECORDS:

			if (selectionArgs == null) {
				throw new IllegalArgumentException(
						"selectionArgs must be provided for the Uri: " + uri);
			}
			cursor = search(selectionArgs[0]);
			break;
		case GET_RECORD:
			cursor = getRecord(uri);
			break;
		default:
			throw new IllegalArgumentException("Unknown Uri: " + uri);
		}
		return cursor;
	}

	/**
	 * Inserting is not supported; this provider only serves lookups.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Updating is not supported; this provider only serves lookups.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Deleting is not supported; this provider only serves lookups.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	/**
	 * Queries the word database for search results
	 */
	private Cursor search(String query) {
		
		query = query.toLowerCase();
		
		String[] columns = new String[] {BaseColumns._ID,
	    	     SearchManager.SUGGEST_COLUMN_TEXT_1,
	    	     SearchManager.SUGGEST_COLUMN_ICON_1,
	    	     SearchManager.SUGGEST_COLUMN_TEXT_2
	    	 };
		
		return fvdb.getRecordMatches(query, columns);
	}
	private Cursor getRecord(Uri uri) {
		// The matcher's "#" pattern guarantees this segment is numeric.
		String rowId = uri.getLastPathSegment();
		
		String[] columns = new String[] {
	    	     SearchManager.SUGGEST_COLUMN_TEXT_1,
	    	     SearchManager.SUGGEST_COLUMN_ICON_1,
	    	     SearchManager.SUGGEST_COLUMN_TEXT_2};
		
		return fvdb.getRecord(rowId, columns);
	}
	/**
	 * "records/#" accepts numeric ids only. The suggest path matches both with and without a
	 * trailing query segment.
	 */
	private static UriMatcher makeUriMatcher() {
		UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		matcher.addURI(AUTHORITY, "records", SEARCH_RECORDS);
		matcher.addURI(AUTHORITY, "records" + "/#", GET_RECORD);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY,
				SEARCH_SUGGEST);
		matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*",
				SEARCH_SUGGEST);

		return matcher;
	}
	@Override
	public String getType(Uri uri) {
		String res = null;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_RECORDS:
			res = RECORDS_MIME_TYPE;
			break;
		case GET_RECORD:
			res = RECORD_MIME_TYPE;
			break;
		case SEARCH_SUGGEST:
			res = SearchManager.SUGGEST_MIME_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return res;
	}
	@Override
	public boolean onCreate() {
		return false;
	}
	
}
