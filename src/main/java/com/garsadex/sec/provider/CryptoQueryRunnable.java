/*
 * Asks the native layer whether the file behind a descriptor is encrypted. It writes the answer
 * into slot 0 of the caller's array, then opens the condition variable so the thread waiting on it
 * wakes.
 */
package com.garsadex.sec.provider;

import android.os.ConditionVariable;

import com.garsadex.ssl.easyapp.CryptoFilesManager;

import java.io.FileDescriptor;

/**
 * Runs the encrypted-file check on the main thread and always releases the waiting caller.
 */
class CryptoQueryRunnable implements Runnable {
    private final boolean[] retHolder;
    private final FileDescriptor fd;
    private final boolean isCryptoEnabled;
    private final ConditionVariable block;

    CryptoQueryRunnable(boolean[] retHolder, FileDescriptor fd, boolean isCryptoEnabled, ConditionVariable block) {
        this.retHolder = retHolder;
        this.fd = fd;
        this.isCryptoEnabled = isCryptoEnabled;
        this.block = block;
    }

    @Override
    public void run() {
        try {
            retHolder[0] = CryptoFilesManager.nativeIsRemoteFileEncrypted(fd, isCryptoEnabled);
        } finally {
            // This is in finally so an exception from the native call still releases the waiter.
            // In that case retHolder[0] keeps whatever the caller put there.
            block.open();
        }
    }
}
