/*
 * Constructing it calls fvdb.deleteallSuggestions then fvdb.deleteallfoods, logging any
 * SQLException instead of rethrowing it.
 */
package net.zallevex.mbc2.food;

import android.util.Log;

import net.sqlcipher.SQLException;
import net.sqlcipher.database.SQLiteDatabase;

public class Clean2Wk {
	
	public static SQLiteDatabase mDb;

	public Clean2Wk(){
		
	try
    {fvdb.deleteallSuggestions();
	fvdb.deleteallfoods();}
	catch (SQLException e) 
	{
		Log.e("MBC2", e.getMessage());
	}
	}
}
