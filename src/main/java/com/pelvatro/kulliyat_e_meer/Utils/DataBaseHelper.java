/*
 * Keeps a local copy of the bundled poems database. openDataBase must run before execCursorQuery.
 * It reuses the file only if the SQLite user_version stored in it equals the version given.
 * Otherwise it copies the asset over the file and stamps that version. close releases the handle.
 */
package com.pelvatro.kulliyat_e_meer.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The poems database. It is copied from the file of the same name in assets on first use, and
 * copied again when the version it was built for differs from the one given.
 */
public class DataBaseHelper {
    private static final String DB_NAME = "kulliyat.db";
    private final Context context;
    private final int version;
    private SQLiteDatabase db;

    public DataBaseHelper(Context context, int version) {
        this.context = context;
        this.version = version;
    }

    public void openDataBase() throws IOException {
        File file = context.getDatabasePath(DB_NAME);
        if (file.exists()) {
            db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
            // getVersion reads SQLite's user_version. A matching value keeps the file, including
            // any local edits to it.
            if (db.getVersion() == version) return;
            db.close();
        }
        // This runs when the file is absent or stamped with another version. Either way the asset
        // replaces it whole.
        copyDataBase(file);
        db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Stamping the version lets the next open with the same version reuse this copy.
        db.setVersion(version);
    }

    private void copyDataBase(File file) throws IOException {
        // On first use the databases directory may not exist yet.
        file.getParentFile().mkdirs();
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 at end of stream, which ends the loop.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.close();
        in.close();
    }

    public Cursor execCursorQuery(String sql, String[] args) {
        return db.rawQuery(sql, args);
    }

    public void close() {
        if (db != null) db.close();
    }
}
