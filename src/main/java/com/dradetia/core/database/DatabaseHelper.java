/*
 * Provides a SQLite database that is filled by copying a whole prebuilt file into the app's
 * database path, either from a raw resource or from a caller's stream, and can copy that file back
 * out to a FileUtils directory. All names come from the one tag given to the constructor.
 * createIfMissing and importDatabase first test whether the file opens, then let SQLiteOpenHelper
 * create an empty database, then overwrite it byte for byte through copyStream. A copy from the
 * raw resource also wipes the FileUtils root directory and every AppPreferences entry; an import
 * from a stream leaves them in place.
 */
package com.dradetia.core.database;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.FileUtils;
import com.dradetia.core.helpers.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.acra.ACRA;

public class DatabaseHelper extends SQLiteOpenHelper {

    private final static String TAG = Logger.tagFor(DatabaseHelper.class);

    /**
     * With tag "events" the file name becomes "events.sqlite" and the raw resource name
     * "dbevents"; both are fixed once in the constructor.
     */
    private static String databaseNameFormat = "%1$s.sqlite";
    private static String rawResourceFormat = "db%1$s";
    private String rawResourceName;

    private final Context context;
    private SQLiteDatabase database;
    private String databaseName;
    private String databasePath;
    /**
     * Copy buffer of 23 × 1024 = 23,552 bytes; each read moves at most that many, so a 50,000-byte
     * file takes at least three reads.
     */
    private final int bufferSize = 23 * 1024;

    public DatabaseHelper(final Context con, String tag) {
        super(con, String.format(databaseNameFormat, tag), null, 1);
        this.context = con;
        this.databaseName = String.format(databaseNameFormat, tag);
        this.rawResourceName = String.format(rawResourceFormat, tag);
        this.databasePath = con.getDatabasePath(this.databaseName).getPath();
    }

    /**
     * @return the databaseFileName
     */
    public String getDatabaseFileName() {
        return databaseName;
    }

    /**
     * Creates an empty database on the system and rewrites it with the contents
     * of the Raw Resource file. If the database already exists nothing happens.
     */
    public void createIfMissing() {
        boolean databaseExists = databaseExists();
        if (!databaseExists) {
            // Opening and closing once lets SQLiteOpenHelper create the file and its directory, so
            // copyStream's FileOutputStream has a place to write; the copy then truncates and
            // replaces that empty file.
            this.getReadableDatabase().close();
            try {
                copyFromRawResource();
            } catch (IOException e) {
                // Wrapping in an unchecked Error means callers need not declare IOException, but a
                // failed copy still propagates to them.
                throw new Error("Error copying database", e);
            }
        }
    }

    /**
     * If the database already exists nothing happens.
     */
    public void importDatabase(InputStream in) {
        boolean databaseExists = databaseExists();
        if (!databaseExists) {
            this.getReadableDatabase().close();
            try {
                // The caller owns the stream: it is read to its end here but not closed, and
                // passing true keeps the saved files and preferences.
                copyStream(in, true);
            } catch (IOException e) {
                throw new Error("Error copying database", e);
            }
        }
    }

    protected boolean databaseExists() {
        return checkDatabase(this.databasePath);
    }

    /**
     * A database counts as present only if it opens read-only; a missing or unreadable file raises
     * SQLiteException, which is logged and turns into false, so createIfMissing will overwrite
     * such a file.
     */
    protected boolean checkDatabase(final String path) {
        SQLiteDatabase c = null;
        try {
            c = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLiteException e) {
            Logger.logException(TAG, "checkDatabase", e);
        }
        if (c != null) {
            c.close();
        }
        return c != null;
    }

    public void deleteDatabase() {
        // Closing first means no connection of this helper is left open on the file that
        // Context.deleteDatabase then removes.
        this.close();
        this.context.deleteDatabase(this.databaseName);
    }

    protected void copyFromRawResource() throws IOException {
        final Resources res = this.context.getResources();
        // The raw resource is looked up by name in the app's package; an unknown name gives
        // identifier 0 and openRawResource throws Resources.NotFoundException.
        final InputStream rawIn = res.openRawResource(res.getIdentifier(this.rawResourceName, "raw", this.context.getPackageName()));
        copyStream(rawIn, false);
        rawIn.close();
    }

    protected void copyStream(final InputStream rawIn, boolean fromssd)
            throws IOException {
        Logger.debug(TAG, "Copy Database - " + this.databaseName);
        OutputStream out = new FileOutputStream(this.databasePath);

        byte[] buffer = new byte[this.bufferSize];

        int currentLength = -1;

        while ((currentLength = rawIn.read(buffer)) != -1) {
            out.write(buffer, 0, currentLength);
        }
        out.flush();

        // After the flush, the file descriptor is synced so the bytes reach storage before close;
        // a sync failure is only reported through ACRA and the copy still counts as done.
        if (out != null) {
            try {
                ((FileOutputStream) out).getFD().sync();
            } catch (IOException e) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        out.close();

        // Only raw-resource copies pass false, so only they wipe saved files and preferences.
        if (!fromssd) {
            clearSavedState();
        }
    }

    /**
     * Copies the database to your SD Card
     */
    public void exportToSdCard() throws IOException {
        Logger.debug(TAG, "Copy Database To SD Card - " + this.databaseName);

        InputStream in = new FileInputStream(this.databasePath);

        // The export goes to eventdata.sql inside FileUtils' "database" directory;
        // FileOutputStream replaces any earlier export there.
        StringBuilder databaseName = new StringBuilder(FileUtils.getDirectory(this.context, "database", true, false).getPath())
                .append(File.separator).append("eventdata.sql");

        OutputStream out = new FileOutputStream(databaseName.toString());

        byte[] buffer = new byte[this.bufferSize];

        int currentLength = -1;

        while ((currentLength = in.read(buffer)) != -1) {
            out.write(buffer, 0, currentLength);
        }
        out.flush();

        if (out != null) {
            try {
                ((FileOutputStream) out).getFD().sync();
            } catch (IOException e) {
                ACRA.getErrorReporter().handleException(e);
            }
        }
        out.close();
        in.close();
    }

    private void clearSavedState() {
        // Deletes the whole FileUtils root directory, then clears every AppPreferences entry and
        // commits.
        FileUtils.delete(FileUtils.getRootDirectory(this.context, true));
        AppPreferences.PreferencesEditor pe = AppPreferences.getInstance(this.context).edit();
        pe.clear();
        pe.commit();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

}
