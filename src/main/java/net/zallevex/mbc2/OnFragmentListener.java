package net.zallevex.mbc2;

import android.support.v4.app.Fragment;

public interface OnFragmentListener {
	public void onSwitchedToMainFragment(Fragment f);
	public void onListItemSelected(int position, String name, String POE);
	public void onSwitchedToDirectionFragment();
}
