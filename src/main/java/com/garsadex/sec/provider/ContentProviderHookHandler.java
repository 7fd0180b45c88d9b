/*
 * Forwards every call on a content provider proxy to a real provider object and watches the
 * file-opening calls. For the "media" authority, rewriteUri can swap the first Uri argument in
 * place using the paired tables in ContentUriRedirects, and a match sends the call to the media
 * provider instead. After openFile, openAssetFile or openTypedAssetFile returns, the Uri is read
 * back from the same argument array, so it is the rewritten one. handleRemoteOpen then registers
 * the descriptor with CryptoFilesManager when the provider's config or the native check calls for
 * it.
 */
package com.garsadex.sec.provider;

import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.garsadex.classloaderhook.HookedApplication;
import com.garsadex.reflect.MethodInvoker;
import com.garsadex.ssl.easyapp.CryptoFilesManager;
import com.garsadex.ssl.vpn.common.Logger;

import java.io.FileDescriptor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

class ContentProviderHookHandler implements InvocationHandler {
    private final String authority;
    private final Object mediaProvider;
    private final boolean isMediaAuthority;
    private final Object provider; // real content provider

    public ContentProviderHookHandler(String authority, Object provider, Object mediaProvider) {
        super();
        this.authority = authority;
        this.provider = provider;
        this.mediaProvider = mediaProvider;
        isMediaAuthority = "media".equals(this.authority);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String methodName = method.getName();
        Object result = null;
        Object worker = provider;
        if (isMediaAuthority && mediaProvider != null) {
            // try to rewrite path.
            if (rewriteUri(args))
                worker = mediaProvider;
        }
        // A null result skips the open handlers below, so a descriptor is only inspected when one
        // was actually returned.
        result = MethodInvoker.invoke(worker, method, args);
        if (result == null) {
            Logger.logError("ContentProviderHook", "result is null " + method.getName());
        } else {
            if (methodName.equals("openFile")) {
                handleOpenFile(args, result);
            } else if(methodName.equals("openAssetFile")) {
                handleOpenAssetFile(args, result);
            } else if(methodName.equals("openTypedAssetFile")) {
                handleOpenTypedAssetFile(args, result);
            }
        }
        return result;
    }

    /**
     * Returns true only when the first Uri argument matched a prefix, and on a match it replaces
     * that entry in args, the same array then passed to the provider. Only the first Uri in the
     * array is examined, and a null or empty array returns false.
     */
    private boolean rewriteUri(Object[] args) {
        if (args == null || args.length == 0)
            return false;
        int index = 0;
        for (; index < args.length; ++index) {
            if (args[index] instanceof Uri)
                break;
        }
        if (index == args.length)
            return false;
        Uri uri = (Uri) args[index];
        String path = uri.toString();
        Logger.logInfo("ContentProviderHook", "uri: " + path);
        String replacement = null;
        for (int i = 0; i < ContentUriRedirects.prefixes.length; ++i) {
            String prefix = ContentUriRedirects.prefixes[i];
            if (path.startsWith(prefix)) {
                int prefixLen = prefix.length();
                if (path.length() <= prefixLen
                        || path.charAt(prefixLen) == '/'
                        || path.charAt(prefixLen) == '?') {
                    replacement = ContentUriRedirects.replacements[i] + path.substring(prefixLen);
                    break;
                }
            }
        }
        Logger.logInfo("ContentProviderHook", "replacement: " + replacement);
        if (replacement == null) {
            return false;
        } else {
            args[index] = Uri.parse(replacement);
            return true;
        }
    }

    // The position of the Uri argument depends on the API level.
    private void handleOpenFile(Object[] args, Object result) {
        // openFile yields a ParcelFileDescriptor, and only its raw descriptor is passed on with
        // the Uri.
        FileDescriptor fileDescriptor = ((ParcelFileDescriptor) result)
                .getFileDescriptor();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uri = (Uri) args[1];
        } else {
            uri = (Uri) args[0];
        }
        Logger.logInfo("ContentProviderHook",
                "handleOpenFileEvent uri " + uri);
        handleRemoteOpen(fileDescriptor, uri);
    }

    private void handleOpenAssetFile(Object[] args, Object result) {
        FileDescriptor fileDescriptor = ((AssetFileDescriptor) result)
                .getFileDescriptor();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uri = (Uri) args[1];
        } else {
            uri = (Uri) args[0];
        }
        Logger.logInfo("ContentProviderHook",
                "handleOpenAssertFileEvent uri " + uri);
        handleRemoteOpen(fileDescriptor, uri);
    }

    private void handleOpenTypedAssetFile(Object[] args, Object result) {
        FileDescriptor fileDescriptor = ((AssetFileDescriptor) result)
                .getFileDescriptor();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            uri = (Uri) args[1];
        } else {
            uri = (Uri) args[0];
        }
        Logger.logInfo("ContentProviderHook",
                "handleOpenTypedAssetFileEvent uri " + uri);
        handleRemoteOpen(fileDescriptor, uri);
    }

    /**
     * Invalid descriptors are ignored. Otherwise the config is looked up by the Uri's authority,
     * which after a redirect is the replacement's authority.
     */
    private void handleRemoteOpen(FileDescriptor fileDescriptor, Uri uri) {
        if (!fileDescriptor.valid())
            return;
        Logger.logInfo("ContentProviderHook", "handleRemoteOpenEvent uri "
               + uri.getAuthority() + " fileDescriptor=" + fileDescriptor);
       
        CryptoConfig config = ContentUriRedirects.secureProviderManager.getCryptoConfig(uri);
        if (config == null) {
        	config = new CryptoConfig();
        	// 默认不支持沙箱和加密
        	config.fileSeparateEnabled = false;
        	config.fileCryptoEnabled = false;
        	Logger.logWarning("ContentProviderHook", "Cannot get crypto info, set to false");
        }
        if (config.fileSeparateEnabled) {
        	Logger.logInfo("ContentProviderHook", "isolated file, add it");
            CryptoFilesManager.getInstance().addRemoteDescriptor(fileDescriptor);
        }
        else if (isRemoteFileEncrypted(fileDescriptor, config.fileCryptoEnabled || config.fileSeparateEnabled)) {
            Logger.logInfo("ContentProviderHook", "encrypted file, add it");
            CryptoFilesManager.getInstance().addRemoteDescriptor(fileDescriptor);
        }
    }
    
    /**
     * Runs the native check on the main thread: directly when already on it, otherwise by posting
     * a CryptoQueryRunnable to the main handler and blocking the caller.
     */
    private static boolean isRemoteFileEncrypted(FileDescriptor fileDescriptor, boolean isCryptoEnabled) {
    	
    	boolean encrypted = false;
    	if (Looper.myLooper() == Looper.getMainLooper()) {
    		encrypted = CryptoFilesManager.nativeIsRemoteFileEncrypted(fileDescriptor, isCryptoEnabled);
    	} else {
    		// Run the native check on the main thread and wait for its result
    		final boolean [] retHolder = { false };
    		ConditionVariable block = new ConditionVariable();
    		HookedApplication.getInstance().getMainHandler().post(new CryptoQueryRunnable(retHolder, fileDescriptor, isCryptoEnabled, block));
    		// block() has no timeout, so this thread waits until the condition variable handed to
    		// the runnable is opened. The answer is then read from the one-element array shared
    		// with it.
    		block.block();
    		encrypted = retHolder[0];
    	}
    	return encrypted;
    }
}
