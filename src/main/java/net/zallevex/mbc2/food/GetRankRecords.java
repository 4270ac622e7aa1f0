package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;

public class GetRankRecords {

	private Integer num;
	private Integer rank =null;
	
	public GetRankRecords(String key,Context context){
		
		 // Reads rank for this key from the first matching records row, 0 when there is none.
		 // getrank returns that value.
		 Cursor mCursor = fvdb.getDb(context).rawQuery("SELECT rank from records WHERE key = ? ", new String[] {key});
		 
		 if (mCursor != null) {
		 num = mCursor.moveToFirst() ? mCursor.getInt(0) : 0;

		 
		    
		 }
		 

		getranking(num);
  	 mCursor.close();
		
	}

	
	
	public Integer getranking(Integer num){
		
		setrank(num);
		return getrank();
		
		
	}
	
	public void setrank(Integer rank){
		
		this.rank = rank;
		
	}
	
	public Integer getrank(){
				
		return rank;
		
	}
	
}
