/*
 * Checks that LocaleStrings.applyLocale picks Chinese strings under a Chinese default locale and
 * English ones under any other. It also checks that no public field of StringResources is left
 * null. applyUnder clears the once-per-process flag before every apply, and the US locale is put
 * back after each case for the tests that follow.
 */
package com.garsadex.ssl.vpn.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LocaleStringsTest {

    private static void applyUnder(Locale locale) {
        // applyLocale acts once per process; each case here stands for a fresh process
        ReflectionHelpers.setStaticField(LocaleStrings.class, "initialized", false);
        Locale.setDefault(locale);
        LocaleStrings.applyLocale();
    }

    private static void assertEveryFieldSet() throws Exception {
        // getFields returns the public fields, inherited ones included, so each new string is
        // checked automatically.
        for (Field field : StringResources.class.getFields()) {
            assertNotNull(field.getName(), field.get(LocaleStrings.strings));
        }
    }

    @After
    public void backToEnglish() {
        applyUnder(Locale.US);
    }

    @Test
    public void chineseStringsUnderZhLocale() throws Exception {
        applyUnder(Locale.SIMPLIFIED_CHINESE);
        assertEquals("登录", LocaleStrings.strings.loginText);
        assertEquals("请稍候", LocaleStrings.strings.progressTitle);
        assertEquals("短信验证码已发送到138", String.format(LocaleStrings.strings.smsResentFormat, "138"));
        assertEquals("密码错误，还剩3次机会", String.format(LocaleStrings.strings.wrongTimesHint, 3));
        assertEveryFieldSet();
    }

    @Test
    public void englishStringsOtherwise() throws Exception {
        // Chinese first, then German, so the test also shows that a second apply replaces every
        // string and that German falls back to English.
        applyUnder(Locale.SIMPLIFIED_CHINESE);
        applyUnder(Locale.GERMANY);
        assertEquals("Log In", LocaleStrings.strings.loginText);
        assertEquals("Username", LocaleStrings.strings.userName);
        assertEveryFieldSet();
    }
}
