package net.zallevex.mbc2.shadows;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Lets TabActivity run its framework code (getTabHost, getTabWidget). */
@Implements(TabActivity.class)
public class HostTabActivity extends ShadowActivityGroup {
}
