/*
 * Serves one file, tgid_file.txt in the app's files directory, to other apps through a
 * ContentProvider, and only openFile does real work. openFile resolves the URI path under the
 * files directory. It requires that the file exists, that the path ends with that name, that the
 * path has no "/../" segment and that its canonical form lies inside the directory. It then opens
 * the file read-write only if SsoUtils.isPackageAllowed accepts the calling package. getType maps
 * suffixes to MIME types; query, insert, delete and update change nothing.
 */
package com.login.nativesso.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;

import com.login.nativesso.exception.ServerException;

import ssoutils.SsoLogger;
import ssoutils.SsoUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

public class TgidSaver extends ContentProvider {

    /**
     * Suffix-to-MIME table read by getType; only ".txt" is registered.
     */
    private static final HashMap<String, String> mimeTypes =
            new HashMap<String, String>();

    static {
        // add more mime types as required
        mimeTypes.put(".txt", "text/plain");
    }

    private Context context;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Returns the type of the first registered suffix the whole URI string ends with, so a URI
     * ending in .txt gives text/plain and any other URI gives null.
     */
    @Override
    public String getType(Uri uri) {
        String url = uri.toString();
        for (String extention : mimeTypes.keySet()) {
            if (url.endsWith(extention))
                return mimeTypes.get(extention);
        }
        return null;
    }


    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }


    @Override
    public boolean onCreate() {
        // Cached for openFile, which uses it for the package manager and the owner's package name.
        context = getContext();
        File props = new File(getContext().getFilesDir(),
                "tgid_file.txt");
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri,
                                         String mode) throws FileNotFoundException {
        // Binder reports the UID of the process making this IPC call; getNameForUid turns it into
        // the package name checked below, and it may return null.
        int callerUid = Binder.getCallingUid();
        String bindedPackageName =
                context.getPackageManager().getNameForUid(callerUid);

        File filesDir = getContext().getFilesDir();
        File mFile = new File(filesDir, uri.getPath());

        SsoLogger.log("Tgid binder Package: " + bindedPackageName);
        SsoLogger.log("Tgid Owner Package: " + context.getPackageName());

        // The name check, the literal "/../" check and the canonical containment check must all
        // pass; e.g. a path "/../x/tgid_file.txt" fails the "/../" check even though it ends with
        // the right name.
        if (mFile.exists() && uri.getPath().endsWith("tgid_file.txt") &&
                !uri.getPath().contains("/../") && isInsideDirectory(filesDir, mFile)) {
            // only packages accepted by the SSO check may open the file
            if (SsoUtils.isPackageAllowed(context, bindedPackageName)) {
                return ParcelFileDescriptor.open(mFile,
                        ParcelFileDescriptor.MODE_READ_WRITE);
            } else {
                // A caller that is not allowed gets ServerException, while a missing or wrong path
                // gets FileNotFoundException.
                throw new ServerException("SERVER_ERROR");
            }
        } else {
            throw new FileNotFoundException(uri.getPath());
        }
    }

    /**
     * Adds the separator before comparing, so a sibling directory such as "files2" is not taken as
     * inside "files"; an IOException from resolving a path counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only logs the URI and reports zero rows changed.
        SsoLogger.log("Needs Update " + uri);
        return 0;
    }

}
