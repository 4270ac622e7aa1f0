package net.zallevex.mbc2;

public interface OnHistoryFragmentListener {
	public void onListItemSelected(String name, String amount, String amount_, String note);
}
