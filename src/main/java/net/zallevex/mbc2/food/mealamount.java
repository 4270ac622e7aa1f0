package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;

import net.zallevex.mbc2.MealModel;

/**
 * Today's fruit and vegetable points per meal, one MealModel for each meal with entries.
 */
public class mealamount {

	private final Context context;

	public mealamount(Context context, fvdb2 helper) {
		this.context = context;
	}

	public MealModel[] getamount() {
		Cursor c = fvdb.getDb(context).rawQuery("SELECT serving_time, SUM(totalcredit) FROM userfood"
				+ " WHERE date(event_time) = date('now','localtime') GROUP BY serving_time", null);
		MealModel[] meals = new MealModel[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			// Double.toString always has a point, which the Food tab splits on.
			meals[i] = new MealModel(c.getString(0), Double.toString(c.getDouble(1)));
		}
		c.close();
		return meals;
	}
}
