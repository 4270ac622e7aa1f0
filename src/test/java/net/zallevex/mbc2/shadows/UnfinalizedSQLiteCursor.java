package net.zallevex.mbc2.shadows;

import android.database.sqlite.SQLiteCursor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Leaves a cursor that a screen left open to the garbage collector unclosed. Closing it on the
 * finalizer thread, as the framework does, tells its list adapter, which then reads cursor windows
 * that their own finalizers may already have freed: under Robolectric's native SQLite that crashes
 * the test JVM.
 */
@Implements(SQLiteCursor.class)
public class UnfinalizedSQLiteCursor {

	@Implementation
	protected void finalize() {
	}
}
