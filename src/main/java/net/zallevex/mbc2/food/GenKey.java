package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class GenKey {

	private String key =null;
	private Integer numid ;
	
	public GenKey(String mSn,Context context){
		
		 // numid is the highest userfood _id. generatekey combines it with the clock and mSn.
		 Cursor mCursor = fvdb.getDb(context).rawQuery("SELECT MAX(_id) AS lastInsertId from userfood", null);
		 
		 if (mCursor != null) {
		     mCursor.moveToFirst();
		 numid = mCursor.getInt(0);

		 
		    
		 }
		 

		generatekey(numid,mSn);
  	 mCursor.close();
		
		
	}

	
	
	public String generatekey(Integer numid,String mSn){
		
		Calendar c = Calendar.getInstance();
				 
		int day = c.get(Calendar.DAY_OF_MONTH);
		int month = c.get(Calendar.MONTH);
		int year = c.get(Calendar.YEAR);
		int sec = c.get(Calendar.SECOND);
		int min = c.get(Calendar.MINUTE);
		// Parts are joined without separators: numid, second, minute, year, zero-based month, day,
		// then mSn. Calendar.MONTH gives 0 for the first month. Second, minute, month and day take
		// two digits each, so two different pairs cannot join into the same digits.
		String key1 = String.format(Locale.US, "%d%02d%02d%d%02d%02d", numid, sec, min, year, month, day);
		setKey(key1+mSn);
		Log.d("Genkey",key1);
		Log.d("TAG", getKey());
		return getKey();
		
	}
	
	public void setKey(String key){
		
		this.key = key;
		
	}
	
	public String getKey(){
				
		return key;
		
	}
	
}
