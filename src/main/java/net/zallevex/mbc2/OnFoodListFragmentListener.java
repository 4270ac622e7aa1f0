/*
 * Callback reporting a selected list position together with a string value.
 */
package net.zallevex.mbc2;

public interface OnFoodListFragmentListener {
	
	public void onListItemSelected(int position, String POS);
}
