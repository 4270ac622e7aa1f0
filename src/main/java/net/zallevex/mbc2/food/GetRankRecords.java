package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;

public class GetRankRecords {

	private Integer num;
	private Integer runk =null;
	
	public GetRankRecords(String key,Context context){
		
		 // Reads rank for this key from the first matching records row, 0 when there is none.
		 // getrunk returns that value.
		 Cursor mCursor = fvdb.getDb(context).rawQuery("SELECT rank from records WHERE key = ? ", new String[] {key});
		 
		 if (mCursor != null) {
		 num = mCursor.moveToFirst() ? mCursor.getInt(0) : 0;

		 
		    
		 }
		 

		getrunking(num);
  	 mCursor.close();
		
	}

	
	
	public Integer getrunking(Integer num){
		
		setamount(num);
		return getrunk();
		
		
	}
	
	public void setamount(Integer rank){
		
		runk = rank;
		
	}
	
	public Integer getrunk(){
				
		return runk;
		
	}
	
}
