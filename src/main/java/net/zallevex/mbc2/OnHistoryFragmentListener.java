/*
 * Callback reporting a selected history item as id, key, name and credit strings.
 */
package net.zallevex.mbc2;

public interface OnHistoryFragmentListener {
	public void onListItemSelected(String id, String key, String name, String credit);
}
