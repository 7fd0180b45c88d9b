/*
 * Holds the two per-app file flags that decide how an opened descriptor is handled.
 */
package com.garsadex.sec.provider;

public class CryptoConfig {
	public boolean fileCryptoEnabled;
	public boolean fileSeparateEnabled;

}
