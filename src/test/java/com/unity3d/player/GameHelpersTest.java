/*
 * Robolectric tests of the game's small helpers: opening a store page, checking whether a store
 * app is installed, turning file, content and document Uris into file paths, and reading the
 * product list and prices. Each test drives a helper against Robolectric's shadow package manager,
 * its started-activity queue or content providers registered in the same test, so every expected
 * value comes from a fixture set up right there. DataProvider is the one fixture the path tests
 * share: its made-up _data values show which Uri segment and selection argument a lookup used.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {

    /**
     * Robolectric's application for this test; the shadows read below record what was done through
     * this instance, so effects are checked on it and not on a fresh context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** A provider whose rows carry the file path in a _data column. */
    public static class DataProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/sdcard/" + uri.getLastPathSegment() + (args == null ? "" : "-" + args[0])});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void startMarketOpensThePlayStoreDetailsPage() {
        // The one-argument form is expected to target this app's own package; the shadow only
        // records the started Intent and launches nothing.
        MarketTools.startMarket(app);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + app.getPackageName(), intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());

        assertTrue(MarketTools.startMarket(app, "com.other.game"));
        assertEquals("market://details?id=com.other.game", Shadows.shadowOf(app).getNextStartedActivity().getDataString());
        // With activity checking on, Robolectric throws ActivityNotFoundException for an Intent
        // that no installed activity handles. The false result below therefore shows that the
        // helper reports the missing store instead of letting the exception escape.
        Shadows.shadowOf(app).checkActivities(true);          // no store app installed
        assertFalse(MarketTools.startMarket(app, "com.other.game"));
    }

    @Test
    public void storeCheckTellsWhetherThePackageIsInstalled() {
        // Before installPackage the shadow package manager knows no such package, so the check has
        // to be false.
        assertFalse(MarketTools.isCheckBaiduOrYYB(app, "com.baidu.appsearch"));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.baidu.appsearch";
        Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(MarketTools.isCheckBaiduOrYYB(app, "com.baidu.appsearch"));
        assertFalse(MarketTools.isCheckBaiduOrYYB(app, ""));
    }

    @Test
    public void pathOfFileAndContentUris() {
        assertEquals("/sdcard/a.png", PathUtil.getPath(app, Uri.parse("file:///sdcard/a.png")));
        // Registers DataProvider under the authority game.files, so the content Uri on the next
        // line resolves through its _data column.
        Robolectric.buildContentProvider(DataProvider.class).create("game.files");
        assertEquals("/sdcard/b.png", PathUtil.getPath(app, Uri.parse("content://game.files/b.png")));
        // No provider is registered for this authority, so the helper is expected to give null
        // rather than throw.
        assertNull(PathUtil.getPath(app, Uri.parse("content://no.such.provider/c.png")));
    }

    @Test
    public void pathOfDocumentUris() {
        // DocumentsContract.isDocumentUri treats a Uri as a document only when its authority
        // belongs to a provider that answers the PROVIDER_INTERFACE intent, so all three
        // authorities are registered before any document Uri is tried.
        registerDocumentsProvider("com.android.externalstorage.documents");
        registerDocumentsProvider("com.android.providers.media.documents");
        registerDocumentsProvider("com.android.providers.downloads.documents");
        // media is MediaStore's authority and downloads is the download provider's; DataProvider
        // answers for both, so their lookups give the /sdcard/... paths checked below.
        Robolectric.buildContentProvider(DataProvider.class).create("media");
        Robolectric.buildContentProvider(DataProvider.class).create("downloads");

        Uri external = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Download/a.txt");
        // A primary: id maps to a path under external storage: primary:Download/a.txt becomes the
        // storage directory plus /Download/a.txt, with no query.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/a.txt", PathUtil.getPath(app, external));

        Uri image = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "image:42");
        // /sdcard/media-42 shows a query whose last segment was media (the MediaStore images Uri)
        // and whose first selection argument was 42.
        assertEquals("/sdcard/media-42", PathUtil.getPath(app, image));
        Uri other = DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "document:42");
        // For a media document whose type is not image, null is expected.
        assertNull(PathUtil.getPath(app, other));

        Uri download = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "7");
        // The plain id 7 is expected to come back as /sdcard/7: the queried Uri ended in 7 and no
        // selection arguments were passed.
        assertEquals("/sdcard/7", PathUtil.getPath(app, download));
        Uri raw = DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/storage/Download/c.pdf");
        // A raw: id carries the path itself, which is expected back unchanged.
        assertEquals("/storage/Download/c.pdf", PathUtil.getPath(app, raw));
        // An msf: id is expected to give null, not a path and not an exception.
        assertNull(PathUtil.getPath(app, DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:12")));
    }

    /**
     * Adds one more ResolveInfo for the same PROVIDER_INTERFACE intent, so the three registrations
     * stand side by side rather than replacing each other.
     */
    private void registerDocumentsProvider(String authority) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.providerInfo = new ProviderInfo();
        resolveInfo.providerInfo.authority = authority;
        resolveInfo.providerInfo.packageName = "android";
        resolveInfo.providerInfo.name = authority;
        ShadowPackageManager pm = Shadows.shadowOf(app.getPackageManager());
        pm.addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), resolveInfo);
    }

    @Test
    public void skuListAndPrices() {
        List<String> list = SkuUtil.getProList();
        assertTrue(list.contains("shark_island_12.99"));
        // Clearing the returned list must not empty the next call's result, so getProList is
        // expected to give a new list each time.
        list.clear();
        assertFalse(SkuUtil.getProList().isEmpty());
        // The lookup is expected to ignore case (Shark_Island_12.99 finds shark_island_12.99), to
        // parse a bare price such as 19.99, and to give 0 for an unknown id. A delta of 0 asks for
        // exact equality.
        assertEquals(12.99, SkuUtil.getValue("Shark_Island_12.99"), 0);
        assertEquals(19.99, SkuUtil.getValue("19.99"), 0);
        assertEquals(0, SkuUtil.getValue("unknown"), 0);
    }
}
