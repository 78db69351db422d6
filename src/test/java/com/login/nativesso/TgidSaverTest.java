/*
 * Checks that the TgidSaver content provider serves tgid_file.txt from the app's files directory
 * only to a caller whose package carries the same signature as the app. It also checks that other
 * names and a parent-path route to the same file are refused, and that the type is text/plain.
 * setUp writes the file, gives the app its signature, installs two packages mapped to calling
 * uids, and only then builds the provider. Each test sets the calling uid through ShadowBinder
 * before it calls openFile, and the provider resolves that uid to a package.
 */
package com.login.nativesso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.login.nativesso.exception.ServerException;
import com.login.nativesso.provider.TgidSaver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class TgidSaverTest {

    /**
     * The single path segment names the file that setUp writes; the refusal test changes only this
     * path.
     */
    private static final Uri TGID = Uri.parse("content://com.ixvevel.np.shared.tgidsaver/tgid_file.txt");
    /**
     * This one Signature object is given both to the app itself and to the sister package, so
     * their signatures compare equal.
     */
    private static final Signature APP_KEY = new Signature("0a0b0c");

    private TgidSaver provider;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The file must be on disk before any openFile; the eight bytes "tgid-123" are what the
        // success case reads back.
        try (FileOutputStream out = new FileOutputStream(new File(app.getFilesDir(), "tgid_file.txt"))) {
            out.write("tgid-123".getBytes("UTF-8"));
        }
        packages = shadowOf(app.getPackageManager());
        // Edits the app's own package record in place, so the provider sees APP_KEY as the app's
        // signature.
        packages.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{APP_KEY};
        // Uid 10101 resolves to a package with the app's signature, and uid 10102 to one with a
        // different signature.
        install("com.ixvevel.sister", APP_KEY, 10101);
        install("com.other.app", new Signature("0d0e0f"), 10102);
        // create() runs the provider's onCreate, so it is ready for openFile and getType.
        provider = Robolectric.buildContentProvider(TgidSaver.class).create().get();
    }

    /**
     * Registers a package with one signature and maps the uid to its name, so the package manager
     * can turn a calling uid back into this package.
     */
    private void install(String packageName, Signature signature, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{signature};
        packages.installPackage(info);
        packages.setNameForUid(uid, packageName);
    }

    @Test
    public void servesTheFileOnlyToAppsWithTheSameSignature() throws Exception {
        // From here Binder.getCallingUid inside the provider returns 10101.
        ShadowBinder.setCallingUid(10101);
        ParcelFileDescriptor file = provider.openFile(TGID, "r");
        // read through the descriptor (ParcelFileDescriptor.close needs java.io opened to Robolectric)
        byte[] content = new byte[16];
        // The 16-byte buffer is larger than the 8-byte file, so one read gets it all, and read's
        // count of 8 bounds the string; closing the stream releases the descriptor.
        try (FileInputStream in = new FileInputStream(file.getFileDescriptor())) {
            assertEquals("tgid-123", new String(content, 0, in.read(content), "UTF-8"));
        }

        ShadowBinder.setCallingUid(10102);
        // The uid now maps to the package signed with 0d0e0f, so openFile throws instead of
        // returning a descriptor.
        assertThrows(ServerException.class, () -> provider.openFile(TGID, "r"));
    }

    @Test
    public void refusesOtherFilesAndParentPaths() {
        ShadowBinder.setCallingUid(10101);
        // A real directory x makes x/../tgid_file.txt resolve on disk to the served file, so its
        // refusal below does not come from a missing directory.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "x").mkdir();
        // The caller's signature matches here, so this refusal comes from the file name alone.
        assertThrows(FileNotFoundException.class,
                () -> provider.openFile(Uri.parse("content://com.ixvevel.np.shared.tgidsaver/other.txt"), "r"));
        assertThrows(FileNotFoundException.class,
                () -> provider.openFile(Uri.parse("content://com.ixvevel.np.shared.tgidsaver/x/../tgid_file.txt"), "r"));
        assertEquals("text/plain", provider.getType(TGID));
    }
}
