/*
 * Callbacks for switching to a main or direction fragment, and for a list item chosen with its
 * food id, item name and group name.
 */
package net.zallevex.mbc2;

import android.support.v4.app.Fragment;

public interface OnFragmentListener {
	public void onSwitchedToMainFragment(Fragment f);
	public void onListItemSelected(int food_id, String itemname, String groupname);
	public void onSwitchedToDirectionFragment();
}
