package net.zallevex.mbc2;

/**
 * Today tab of condition 3 in periods 0 to 2: TabMe's Food and Sedentary tiles only.
 */
public class TabMe2 extends TabMe {

	@Override
	protected boolean showsActivity() {
		return false;
	}
}
