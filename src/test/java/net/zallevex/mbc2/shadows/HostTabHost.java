package net.zallevex.mbc2.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Lets TabHost run its framework code (indicator views, content strategies). */
@Implements(TabHost.class)
public class HostTabHost extends ShadowViewGroup {
}
