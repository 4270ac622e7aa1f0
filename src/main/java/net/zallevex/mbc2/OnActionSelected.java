/*
 * Callback for a quick item selection, reporting an int value and a string key.
 */
package net.zallevex.mbc2;

public interface OnActionSelected {
	public void onQuickItemSelected(int info, String key);
}
