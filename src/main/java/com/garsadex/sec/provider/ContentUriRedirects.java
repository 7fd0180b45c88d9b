package com.garsadex.sec.provider;

/**
 * The shared media store's URIs and the work area's media provider they go to instead (first
 * match wins), and the SecureProviderManager the hook asks for a provider app's file settings.
 */
final class ContentUriRedirects {
    static final String MEDIA_AUTHORITY = "com.garsadex.vpn.client.media";

    static String[] prefixes = {"content://media/external", "content://media/internal"};
    static String[] replacements = {"content://" + MEDIA_AUTHORITY + "/external",
            "content://" + MEDIA_AUTHORITY + "/internal"};

    static SecureProviderManager secureProviderManager = SecureProviderManager.getInstance();

    private ContentUriRedirects() {
    }
}
