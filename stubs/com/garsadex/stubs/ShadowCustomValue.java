// Stands in for libauth_forward's part of com.garsadex.sso.CustomValue (the native nGetCustomFileName).
package com.garsadex.stubs;

import com.garsadex.sso.CustomValue;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CustomValue.class)
public class ShadowCustomValue {
    /** Base name of the custom-values file: stable per app. */
    @Implementation
    protected static String nGetCustomFileName() {
        return RuntimeEnvironment.getApplication().getPackageName() + "_custom";
    }
}
