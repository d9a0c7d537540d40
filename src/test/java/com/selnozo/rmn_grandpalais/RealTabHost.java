/*
 * Lets the real TabHost code run under Robolectric through shadows that override nothing. The
 * empty nested shadow does the same for TabHost.TabSpec.
 */
package com.selnozo.rmn_grandpalais;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/** Replaces Robolectric's TabHost shadow with none, so that the real TabHost runs. */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
