/*
 * Checks three uses of secure data. Values kept by the SSO store, and the password the aWork
 * provider hands over, are stored encrypted and come back intact through CustomValue and
 * WorkConfig. The provider hook is given the system's media provider and the work app's provider;
 * it sends opens to the work app's provider and registers the returned descriptor with the crypto
 * file manager, whose native side ShadowCryptoFilesManager replaces. installFileHook turns the
 * separate and crypto settings into redirect, white-list and crypto rules, which the shadow
 * records.
 */
package com.garsadex.sec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.IContentProvider;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.garsadex.inject.EasyappConfig;
import com.garsadex.inject.InjectManager;
import com.garsadex.sec.provider.ProviderHookInstaller;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.sso.CustomValue;
import com.garsadex.stubs.ShadowCryptoFilesManager;
import com.garsadex.stubs.awork.AWorkProvider;
import com.garsadex.work.WorkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Secure data: CryptoUtil's round trips, the content-provider hook and the file-sandbox rules.
 */
@RunWith(RobolectricTestRunner.class)
public class SecureDataTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A provider that hands out one file and remembers the URI it was asked for. */
    public static class FileProvider extends ContentProvider {
        Uri opened;

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Recorded so a test can tell which of two instances served the open.
            opened = uri;
            try {
                // An empty temp file is enough; the test checks only where the open went and what
                // became of the descriptor.
                File f = File.createTempFile("media", ".jpg");
                new FileOutputStream(f).close();
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.IOException e) {
                // openFile may throw only FileNotFoundException, so I/O errors are wrapped in one.
                throw new FileNotFoundException(e.getMessage());
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void customValuesAndAWorkPasswordRoundTripThroughCryptoUtil() throws Exception {
        CustomValue store = CustomValue.getInstance();
        store.load(app);
        // A control key in the form the store keys its values by.
        String control = "<LoginActivity,edittext,2131230720-null-null>";
        store.setValue(control, "employee-4711");
        store.save();
        // The store's file path is private, so it is read by reflection.
        File file = new File(ReflectionHelpers.<String>getField(store, "savedFilePath"));
        // ISO-8859-1 maps every byte to one char, so any encrypted bytes decode and a plain
        // substring search is exact.
        assertFalse(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").contains("employee-4711"));
        // Changed in memory only; the reload must replace it with the value read and decrypted
        // from the file.
        store.setValue(control, "changed");
        store.load(app);
        assertEquals("employee-4711", store.getValue(control));

        AWorkProvider awork = Robolectric.setupContentProvider(AWorkProvider.class, AWorkProvider.AUTHORITY);
        awork.vpnUrl = InjectManager.getInstance().getConfig().vpnUrl;
        // A password with non-ASCII letters also checks that the round trip keeps the characters.
        awork.login("carol", "pä55 wörd", "TWF-9");
        Bundle raw = awork.call("get_vpn_account", null, null);
        // The raw provider reply must not carry the password as typed, while WorkConfig's relogin
        // and auth info both give it back.
        assertFalse("pä55 wörd".equals(raw.getString("key.string.vpn_password")));
        assertEquals("pä55 wörd", WorkConfig.getInstance().getReloginInfo().password);
        assertEquals("pä55 wörd", WorkConfig.getInstance().getAuthInfo().getPassword());
    }

    @Test
    public void providerHookRedirectsMediaAndRegistersTheEncryptedDescriptor() throws Throwable {
        // A work app that owns the media authority and turns file crypto on in its manifest
        // meta-data.
        String mediaAuthority = "com.garsadex.vpn.client.media";
        ProviderInfo info = new ProviderInfo();
        info.authority = mediaAuthority;
        info.packageName = "com.example.workmedia";
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = info.packageName;
        pkg.applicationInfo = new ApplicationInfo();
        pkg.applicationInfo.packageName = info.packageName;
        pkg.applicationInfo.metaData = new Bundle();
        // a manifest value "1" arrives as an Integer
        pkg.applicationInfo.metaData.putInt("com.garsadex.easyapp.file_crypto_enable", 1);
        info.applicationInfo = pkg.applicationInfo;
        pkg.providers = new ProviderInfo[]{info};
        // Installed so the hook can find the owner of the work authority and read its meta-data.
        shadowOf(app.getPackageManager()).installPackage(pkg);

        // Two instances of the same class: one serves the system media authority, the other the
        // work app's.
        FileProvider system = Robolectric.setupContentProvider(FileProvider.class, "media");
        FileProvider work = Robolectric.setupContentProvider(FileProvider.class, mediaAuthority);
        ProviderHookInstaller.install(app);
        // Wraps the binder interface for the media authority so that calls can reach either
        // provider.
        IContentProvider hooked = (IContentProvider) ProviderHookInstaller.wrap("media",
                system.getIContentProvider(), work.getIContentProvider());

        ParcelFileDescriptor fd = hooked.openFile(app.getAttributionSource(),
                Uri.parse("content://media/external/images/media/7"), "r", null);
        assertNull(system.opened);
        assertEquals("content://" + mediaAuthority + "/external/images/media/7", work.opened.toString());
        // The descriptor the work provider returned is registered with the crypto manager.
        assertTrue(ShadowCryptoFilesManager.isKnown(fd.getFileDescriptor()));
    }

    @Test
    public void installFileHookSetsTheRulesOfTheSeparateAndCryptoSettings() {
        // A fresh config, not the injected one, so only the fields set here count.
        EasyappConfig config = new EasyappConfig();
        String data = "/data/data/" + app.getPackageName();
        config.fileSeparateEnabled = true;
        // Clearing the singleton makes getInstance build a new manager for this config; it is
        // cleared again at the end so other tests start fresh too.
        ReflectionHelpers.setStaticField(CryptoFilesManager.class, "sInstance", null);
        CryptoFilesManager.getInstance().installFileHook(app, config);
        // Separate mode redirects the app's data directory and /sdcard into a .garsadex/isofs
        // directory under each, keeps lib out of the redirect and sets no crypto rules.
        assertEquals(data + "/.garsadex/isofs", ShadowCryptoFilesManager.redirectRules.get(data));
        assertEquals("/sdcard/.garsadex/isofs", ShadowCryptoFilesManager.redirectRules.get("/sdcard"));
        assertTrue(ShadowCryptoFilesManager.redirectWhiteRules.contains(data + "/lib"));
        assertTrue(ShadowCryptoFilesManager.cryptoRules.isEmpty());
        assertTrue(ShadowCryptoFilesManager.initialized && ShadowCryptoFilesManager.separateRun);
        // A whitelisted path gets no redirect target, so native libraries load from where they
        // are.
        assertNull(ShadowCryptoFilesManager.redirectTarget(data + "/lib/libx.so"));

        // Clears what the shadow recorded from the first install.
        ShadowCryptoFilesManager.reset();
        config.fileSeparateEnabled = false;
        config.fileCryptoEnabled = true;
        // Two patterns, separated by ;;.
        config.fileCryptoRules = "/sdcard/Download/*;;/sdcard/DCIM/*";
        ReflectionHelpers.setStaticField(CryptoFilesManager.class, "sInstance", null);
        CryptoFilesManager.getInstance().installFileHook(app, config);
        assertTrue(ShadowCryptoFilesManager.redirectRules.isEmpty());
        // Crypto mode redirects nothing and encrypts all of the data directory, while the
        // configured patterns become white rules.
        assertTrue(ShadowCryptoFilesManager.cryptoRules.contains(data + "/*"));
        assertTrue(ShadowCryptoFilesManager.cryptoWhiteRules.contains("/sdcard/Download/*"));
        assertTrue(ShadowCryptoFilesManager.cryptoWhiteRules.contains("/sdcard/DCIM/*"));
        // Six white rules in all, so four come from the manager besides the two configured.
        assertEquals(6, ShadowCryptoFilesManager.cryptoWhiteRules.size());
        assertFalse(ShadowCryptoFilesManager.separateRun);
        assertNotNull(ShadowCryptoFilesManager.deviceKeys);
        ReflectionHelpers.setStaticField(CryptoFilesManager.class, "sInstance", null);
    }
}
