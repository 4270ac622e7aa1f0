/*
 * Sums the credit of userfood rows whose event_time falls on today's local date, then stores that
 * sum through get so getamount returns it.
 */
package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;

public class CalcFood {

	private double num;
	private double points;	
	private String credit;
	private double point;

	CalcFood(Context context){
		
		 // With no matching rows, SUM yields NULL, which getDouble reads as 0.
		 Cursor mCursor = fvdb.getDb(context).rawQuery("SELECT sum(credit) from userfood WHERE date(event_time) =  (Select DATE('NOW','localtime'))", null);
		 
		 if (mCursor != null) {
		     mCursor.moveToFirst();
		 points = mCursor.getDouble(0);

		 
		    
		 }
		 

    	get(points);
  	 mCursor.close();
		
	}

	
	
	public double get(double num){
		
		setamount(num);
		return getamount();
		
		
	}
	
	public void setamount(double point){
		
		this.point = point;
		
	}
	
	public double getamount(){
				
		return point;
		
	}
	
}
