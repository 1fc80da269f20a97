/*
 * Caches image bytes by name in the SQLite database "album", in a single table at schema version
 * 1. addEntry inserts without checking for an existing row, so callers test getImage first.
 * getImage returns the first matching blob or null. deleteTable empties the table but keeps it.
 */
package com.nortetia.in;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHandler extends SQLiteOpenHelper {

    public DatabaseHandler(Context context) {
        super(context, "album", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE images (name TEXT, image BLOB)");
    }

    /**
     * No upgrade steps exist while the version stays 1.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void deleteTable() {
        getWritableDatabase().delete("images", null, null);
    }

    public void addEntry(String name, byte[] image) {
        getWritableDatabase().execSQL("INSERT INTO images VALUES (?, ?)", new Object[]{name, image});
    }

    public byte[] getImage(String name) {
        // try-with-resources closes the cursor on both return paths.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT image FROM images WHERE name=?", new String[]{name})) {
            return cursor.moveToFirst() ? cursor.getBlob(0) : null;
        }
    }
}
