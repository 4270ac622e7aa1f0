package net.zallevex.mbc2.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Lets TabHost.TabSpec run its framework code. */
@Implements(TabHost.TabSpec.class)
public class HostTabSpec {
}
