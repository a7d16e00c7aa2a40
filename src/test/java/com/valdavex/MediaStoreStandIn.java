/*
 * A ContentProvider registered under the media store authority for the tests. install clears the
 * shared list of files and registers the provider. call records the path passed as arg and answers
 * with a content uri whose last segment is that path's index. query reads the index back and
 * returns a one-row cursor with the path in the DATA column. files is static, so tests can add
 * paths directly and read the paths the app registered.
 */
package com.valdavex;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: the device's media store, which Robolectric lacks. An app with targetSdk 19 that hands the camera a
 * file uri has it scanned (MediaStore.scanFile): the file gets a content uri, and a uri's row gives back its file.
 */
public class MediaStoreStandIn extends ContentProvider {
    /**
     * A path's index in this list is its id in the uri: the first path added becomes .../media/0.
     */
    public static final List<String> files = new ArrayList<>();

    public static void install() {
        // Clearing first makes ids start at 0 in each test.
        files.clear();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        files.add(arg);
        Bundle out = new Bundle();
        // Example: after two calls files has size 2, so the second path gets id 1.
        out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + (files.size() - 1)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
        // Ignores the projection, selection and sort; the last path segment must parse as an index
        // into files.
        cursor.addRow(new Object[] {files.get(Integer.parseInt(uri.getLastPathSegment()))});
        return cursor;
    }

    // not used by the app
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
