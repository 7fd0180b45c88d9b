/*
 * Keeps one shared StringResources object filled by the English or Chinese string class. English
 * is loaded when the class initializes, and the first call to applyLocale may switch to Chinese.
 */
package com.garsadex.ssl.vpn.common;

import java.util.Locale;

/**
 * Holds the UI strings: Chinese strings for a "zh" locale, English strings otherwise.
 */
public class LocaleStrings
{

  public static StringResources strings = new StringResources();

  /**
   * -1 before any load, 0 after English, 1 after Chinese; used to skip reloading the set already
   * in place.
   */
  private static int languageIndex = -1;
  private static boolean initialized = false;


  static
  {
    useEnglishStrings();
  }

  public static void applyLocale()
  {
    // Only the first call acts, so a later locale change doesn't reload the strings.
    if (!initialized)
    {
      initialized = true;
      if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh") && languageIndex != 1)
      {
        useChineseStrings();
      }
      else if (languageIndex != 0)
      {
        useEnglishStrings();
      }
    }
  }


  private static void useChineseStrings()
  {
    languageIndex = 1;
    ChineseStrings.apply();
  }

  private static void useEnglishStrings()
  {
    languageIndex = 0;
    EnglishStrings.apply();

  }

}
