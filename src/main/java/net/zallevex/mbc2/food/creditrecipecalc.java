package net.zallevex.mbc2.food;

import android.content.Context;
import android.database.Cursor;

public class creditrecipecalc {

	private String credit = "0.0";

	/**
	 * Credit of one person's serving of the recipe: the sum of its items' total credits in table
	 * (tbl_recipe or temp_recipe) divided by the number of persons it serves (1 when missing or
	 * 0). "0.0" when the recipe has no rows.
	 */
	public creditrecipecalc(String recipekey, String table, Context context) {

		Cursor mCursor = fvdb.getDb(context).rawQuery("SELECT SUM(totalcredit), MAX(servamount), COUNT(*) FROM "
				+ table + " WHERE recipeid = ?", new String[] { recipekey });

		if (mCursor != null) {
			if (mCursor.moveToFirst() && mCursor.getInt(2) > 0) {
				double persons = mCursor.isNull(1) ? 0 : mCursor.getDouble(1);
				if (persons <= 0)
					persons = 1;
				credit = Double.toString(mCursor.getDouble(0) / persons);
			}
			mCursor.close();
		}
	}

	public String getcredit() {
		return credit;
	}
}
