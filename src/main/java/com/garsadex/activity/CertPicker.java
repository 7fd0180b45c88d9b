/*
 * Drives one certificate screen inside a given Window by swapping its content between a
 * CertManageView list and a FileBrowserView. Tapping a file row asks for a password. OK loads the
 * file as a PKCS#12 key store, installs it through CryptoUtil and keeps its path and password,
 * which onNext later hands on. Tapping the import row opens the browser; a picked file is copied
 * into certDir, and then the list is rebuilt.
 */
package com.garsadex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.garsadex.activity.view.CertEventListener;
import com.garsadex.activity.view.CertManageView;
import com.garsadex.activity.view.FileBrowserListener;
import com.garsadex.activity.view.FileBrowserView;
import com.garsadex.auth.AuthManager;
import com.garsadex.ssl.vpn.common.CryptoUtil;
import com.garsadex.ssl.vpn.common.LocaleStrings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;

/**
 * The certificate screen's work, for CertManageActivity (phones) and CertSelectDialog (tablets):
 * lists the stored certificates (files under files/certs) and an import row (the storage root,
 * opened in a FileBrowserView); the action on a certificate asks for its password and opens it
 * (PKCS#12); Next hands the opened certificate to the host, or in next-auth mode logs in with it.
 */
class CertPicker implements CertEventListener, FileBrowserListener, DialogInterface.OnClickListener {

    final Window window;
    final Context context;
    final CertSelectListener host;
    final boolean nextAuth;
    final CertManageView certView;
    final File certDir;
    /**
     * Set when a certificate row is tapped and read by that prompt's OK, which pairs the dialog
     * with its file.
     */
    File pendingCert;
    EditText passwordEdit;
    /**
     * certPath and certPassword stay null until a password is accepted, and a failed load keeps
     * the previous pair.
     */
    String certPath;
    String certPassword;

    CertPicker(Window window, CertSelectListener host, boolean nextAuth) {
        this.window = window;
        this.context = window.getContext();
        this.host = host;
        this.nextAuth = nextAuth;
        certDir = new File(context.getFilesDir(), "certs");
        certView = new CertManageView(context);
        certView.setCertEventListener(this);
        listCerts();
        window.setContentView(certView);
    }

    void listCerts() {
        certView.clearCerts();
        // listFiles returns null while the directory does not exist (before the first import). In
        // that case only the import row is listed.
        File[] files = certDir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                certView.addCert(files[i].getName(), files[i]);
            }
        }
        // The storage root is a directory, and that is how onCertAction tells this row apart from
        // certificate files.
        certView.addCert(LocaleStrings.strings.importAction, Environment.getExternalStorageDirectory());
        certView.refreshList();
    }

    @Override
    public void onBack() {
        host.onCertSelected(null, null);
    }

    @Override
    public void onCertAction(String id, Object tag) {
        File file = (File) tag;
        if (file.isDirectory()) {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                Toast.makeText(context, LocaleStrings.strings.importCertificateNoSdCard, Toast.LENGTH_SHORT).show();
                return;
            }
            FileBrowserView browser = new FileBrowserView(context, file);
            browser.setOnBrowserListener(this);
            window.setContentView(browser);
            return;
        }
        // A fresh EditText is made for each prompt, so text from an earlier dialog is never read.
        pendingCert = file;
        passwordEdit = new EditText(context);
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        new AlertDialog.Builder(context).setTitle(LocaleStrings.strings.selectPassword).setView(passwordEdit)
                .setPositiveButton(LocaleStrings.strings.ok, this)
                .setNegativeButton(LocaleStrings.strings.cancel, null).show();
    }

    /**
     * OK on the password prompt: the certificate opens only with its right password.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        String password = passwordEdit.getText().toString();
        // An empty password returns before any file is read, leaving certPath and certPassword as
        // they were.
        if (password.length() == 0) {
            Toast.makeText(context, LocaleStrings.strings.certificatePasswordRequired, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            InputStream in = new FileInputStream(pendingCert);
            try {
                keyStore.load(in, password.toCharArray());
            } finally {
                // Closing in finally releases the file even when a wrong password makes load
                // throw.
                in.close();
            }
            CryptoUtil.setCertificate(keyStore);
            certPath = pendingCert.getAbsolutePath();
            certPassword = password;
        } catch (Exception e) {
            // Every failure, whether a wrong password, an unreadable file or a CryptoUtil error,
            // shows the same invalid-password message.
            Toast.makeText(context, LocaleStrings.strings.certificatePasswordInvalid, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNext() {
        // In next-auth mode the certificate becomes the login parameters and login type 0 starts
        // before the host is told. certPath is still null here if no password was accepted.
        if (nextAuth) {
            AuthManager.getInstance().getVpnClient().setLoginParam("CertAuth.Certs.P12File", certPath);
            AuthManager.getInstance().getVpnClient().setLoginParam("CertAuth.Certs.PassWord", certPassword);
            AuthManager.getInstance().getVpnClient().vpnLogin(0);
        }
        host.onCertSelected(certPath, certPassword);
    }

    /**
     * Copies the picked file into the certificate store and shows the list again.
     */
    @Override
    public void onFileSelected(File file) {
        // The copy keeps the source's file name. A second file with the same name from another
        // folder is refused with the exists message.
        File target = new File(certDir, file.getName());
        if (target.exists()) {
            Toast.makeText(context, LocaleStrings.strings.certificateExists, Toast.LENGTH_SHORT).show();
        } else {
            try {
                certDir.mkdirs();
                InputStream in = new FileInputStream(file);
                OutputStream out = new FileOutputStream(target);
                byte[] buffer = new byte[4096];
                int n;
                // read blocks until at least one byte arrives or the stream ends with -1, so > 0
                // stops the copy at end of file.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
            } catch (Exception e) {
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after success and failure alike, rebuilding the list so a newly copied file appears
        // at once.
        onBrowserBack();
    }

    @Override
    public void onBrowserBack() {
        listCerts();
        window.setContentView(certView);
    }
}
