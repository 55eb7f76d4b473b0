/*
 * Checks CurrentInfo's package queries against packages installed into Robolectric's shadow
 * package manager. A version name is read back as installed, and a signature is reported as the
 * certificate's MD5 fingerprint in colon-separated upper-case hex. An unknown package, or
 * signature bytes that don't form a certificate, give null.
 */
package com.gardanex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CurrentInfoTest {
    /** A self-signed certificate (DER); its MD5 fingerprint, as openssl prints it, is CERT_MD5. */
    private static final String CERT = ""
            + "MIIBcjCCARmgAwIBAgIUcs70DNqfHIETT2TPfs4MnBfygQcwCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEdGVz"
            + "dDAeFw0yNjEyMTYxMjAwMThaFw0zNjEyMTMxMjAwMThaMA8xDTALBgNVBAMMBHRlc3QwWTATBgcqhkjOPQIB"
            + "BggqhkjOPQMBBwNCAAR8N2VD+uGgnUj2iZDlk64NzF6ncwOU5ysD8dZycRwWgWrvU8ykv+D8mznJPGGpweNa"
            + "1dX21IfnywsNGhmTOQZio1MwUTAdBgNVHQ4EFgQUhPIdQmjfq3IOl2WFFvAPwVqvxwgwHwYDVR0jBBgwFoAU"
            + "hPIdQmjfq3IOl2WFFvAPwVqvxwgwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNHADBEAiACOPQfu2yW"
            + "pDCv33aVe4WTDMwok/7XgLzHlxsf+9+e9QIgBMX/dABk7REQBldxgUmufSLJFQGv7cggsL+lOZfoLhs=";
    private static final String CERT_MD5 = "21:B6:C7:86:24:45:50:67:28:2B:8E:19:02:72:29:F8";

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call registers one package with a single signature made from raw bytes; Robolectric
     * resets the package manager between tests, so each test installs what it needs.
     */
    private void install(String packageName, String versionName, byte[] signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.signatures = new Signature[] { new Signature(signature) };
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    @Test
    public void getAppVersionReadsTheInstalledVersion() {
        // The basic Base64 decoder turns the joined text into the DER bytes that the signature
        // carries.
        install("com.example.signed", "2.3.1", Base64.getDecoder().decode(CERT));
        assertEquals("2.3.1", new CurrentInfo(context).getAppVersion("com.example.signed"));
    }

    @Test
    public void getAppSignatureIsTheCertificatesMd5InColonSeparatedHex() {
        install("com.example.signed", "2.3.1", Base64.getDecoder().decode(CERT));
        // The expected text is compared as is, so case and colons must match exactly.
        assertEquals(CERT_MD5, new CurrentInfo(context).getAppSignature("com.example.signed"));
    }

    @Test
    public void unknownPackageOrUnreadableSignatureGivesNull() {
        // Three bytes don't parse as a certificate, so this package has a signature with nothing
        // to fingerprint.
        install("com.example.broken", "1.0", new byte[] { 1, 2, 3 });
        CurrentInfo info = new CurrentInfo(context);
        // A package that was never installed gives null for both the version and the signature.
        assertNull(info.getAppVersion("com.example.missing"));
        assertNull(info.getAppSignature("com.example.missing"));
        assertNull(info.getAppSignature("com.example.broken"));
    }
}
