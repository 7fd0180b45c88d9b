/*
 * Checks SecurityUtile's key coders. It tests the copying coder at a key offset, that coding twice
 * gives the input back, that the in-place coder over a slice matches the copying one, and that
 * string encoding round-trips.
 */
package com.garsadex.tencent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.tencent.mobileqq.utils.SecurityUtile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SecurityUtileTest {

    @Test
    public void codeKeyCodersRoundTrip() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fixed device id makes the key the coder builds known in advance, so the expected coded
        // bytes below can be written as literals.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        // no key yet: the first coder call builds it from HookedApplication.getInstance()'s context
        ReflectionHelpers.setStaticField(SecurityUtile.class, "codeKeyLen", 0);

        byte[] plain = "hello".getBytes("UTF-8");
        // Offset 1 starts the key at its second byte. XOR is its own inverse, so coding the result
        // again with the same offset restores the plain bytes.
        byte[] coded = SecurityUtile.xorCodeKeyCopy(plain, 1);
        assertEquals('h' ^ '6', coded[0]);
        assertEquals('e' ^ '0', coded[1]);
        assertArrayEquals(plain, SecurityUtile.xorCodeKeyCopy(coded, 1));

        // the in-place coder with the same key offset gives the same bytes
        byte[] inPlace = "xxhello".getBytes("UTF-8");
        // Codes 5 bytes from index 2, so only the "hello" part changes and the two leading 'x'
        // bytes stay as they were.
        SecurityUtile.xorCodeKey(inPlace, 2, 5, 1);
        assertArrayEquals(coded, java.util.Arrays.copyOfRange(inPlace, 2, 7));

        assertEquals("text", SecurityUtile.decodeString(SecurityUtile.encodeString("text")));
    }
}
