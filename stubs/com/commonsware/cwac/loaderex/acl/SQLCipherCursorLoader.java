// Stand-in for CWAC LoaderEx's SQLCipherCursorLoader: a support-v4 AsyncTaskLoader running one raw query on an open helper's database.
package com.commonsware.cwac.loaderex.acl;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.content.AsyncTaskLoader;

import net.sqlcipher.database.SQLiteOpenHelper;

public class SQLCipherCursorLoader extends AsyncTaskLoader<Cursor> {

	private final SQLiteOpenHelper helper;
	private final String passphrase;
	private final String rawQuery;
	private final String[] args;
	private Cursor lastCursor;

	public SQLCipherCursorLoader(Context context, SQLiteOpenHelper helper, String passphrase,
			String rawQuery, String[] args) {
		super(context);
		this.helper = helper;
		this.passphrase = passphrase;
		this.rawQuery = rawQuery;
		this.args = args;
	}

	/** Runs the query and fills its window here, on the calling thread. */
	@Override
	public Cursor loadInBackground() {
		Cursor cursor = helper.getWritableDatabase(passphrase).rawQuery(rawQuery, args);
		if (cursor != null) {
			cursor.getCount();
		}
		return cursor;
	}

	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			if (cursor != null) {
				cursor.close();
			}
			return;
		}
		Cursor old = lastCursor;
		lastCursor = cursor;
		if (isStarted()) {
			super.deliverResult(cursor);
		}
		if (old != null && old != cursor && !old.isClosed()) {
			old.close();
		}
	}

	@Override
	protected void onStartLoading() {
		if (lastCursor != null) {
			deliverResult(lastCursor);
		}
		if (takeContentChanged() || lastCursor == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		if (lastCursor != null && !lastCursor.isClosed()) {
			lastCursor.close();
		}
		lastCursor = null;
	}

	/** Deletes in the background, then reloads through onContentChanged on the main thread. */
	public void delete(final String table, final String whereClause, final String[] whereArgs) {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				helper.getWritableDatabase(passphrase).delete(table, whereClause, whereArgs);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onContentChanged();
			}
		}.execute();
	}
}
