/*
 * Two callbacks, each receiving a GetHistoryDataConstructor, one named for goals.
 */
package net.zallevex.mbc2;

interface HistoryReceiverListener {
	public void onComplete(GetHistoryDataConstructor obj);

	public void onCompleteGoals(GetHistoryDataConstructor obj);
}
