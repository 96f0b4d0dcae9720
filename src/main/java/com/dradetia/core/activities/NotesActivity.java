/*
 * Edits one free-text note attached to an owner given by a type code and an id from the launching
 * intent. onCreate builds the skinned screen, fills the info line with the preference term for the
 * owner type and restores unsaved text. onResume then loads the stored note through a content URI
 * built from the package name, type and id. onPause writes the edit back by insert, update or
 * delete. The fields noteBody and noteRowId carry what onResume read over to onPause, which
 * compares against them.
 */
package com.dradetia.core.activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.dradetia.core.AppResources;
import com.dradetia.core.constants.WidgetOptions;
import com.dradetia.core.helpers.AppPreferences;
import com.dradetia.core.helpers.AppUtils;
import com.dradetia.core.helpers.ColorUtils;
import com.dradetia.core.helpers.StringUtils;

public class NotesActivity extends BaseFragmentActivity {

    /**
     * onSaveInstanceState and onPause both take their text from this field, and onResume replaces
     * its contents whenever a stored row is found.
     */
    private EditText noteText;
    /**
     * Owner type code from the extras; Bundle.getInt gives 0 when the key is missing, which
     * matches no case of the switch below but still goes into the note URI.
     */
    private int ownerType;
    private long noteOwnerId;
    /**
     * The _id of the loaded row, null until onResume finds one; update and delete select on it.
     */
    private Integer noteRowId;
    /**
     * Note text as last read from the provider, or null when no row exists; onPause chooses
     * between insert and update or delete from it.
     */
    private String noteBody;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setScreenName("Notes");
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.notes);

        Resources resources = this.getResources();

        TextView infoText = (TextView) findViewById(AppResources.IdRes.notes_info_text);
        infoText.setTextColor(ColorUtils.parseColor(getPreferences().getString(
                "TextColor", "FF40FF00")));

        String titleText = "Notes";
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.getString("com.dradetia.pagetitle") != null) {
                titleText = extras.getString("com.dradetia.pagetitle");
            }
            ownerType = extras.getInt("com.dradetia.core.type");
            noteOwnerId = extras.getLong("com.dradetia.core.notes.id");
            String message = resources.getString(AppResources.StringRes.notes_info);
            // Only types 6, 2, 3 and 20 fill the format message, each with the term from its own
            // preference key, defaulting to an empty string; any other type leaves the info text
            // as the layout set it.
            switch (ownerType) {
            case 6:
                infoText.setText(String.format(message, getPreferences().getString(
                        "TermVendor", "")));
                break;
            case 2:
                infoText.setText(String.format(message, getPreferences().getString(
                        "TermEvent", "")));
                break;
            case 3:
                infoText.setText(String.format(message, getPreferences().getString(
                        "TermItem", "")));
                break;
            case 20:
                infoText.setText(String.format(message, getPreferences().getString(
                        "TermSponsor", "")));
                break;
            default:
                break;
            }
        }

        View mNewActivityLayout = findViewById(AppResources.IdRes.notes_layout_root);
        // getSkinPathPattern supplies a format pattern into which the file name is substituted,
        // giving the file the background bitmap is decoded from.
        mNewActivityLayout.setBackgroundDrawable(new BitmapDrawable(resources, String
                .format(getSkinPathPattern(), "back_detail.png")));
        setRootView(mNewActivityLayout);
        getSupportActionBar().setBackgroundDrawable(
                new BitmapDrawable(resources, String.format(getSkinPathPattern(),
                        "back_title.png")));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With the HideTitles option on, the action bar shows no title, so the page title extra
        // goes unused.
        if (!AppPreferences.isEnabled(WidgetOptions.HideTitles)) {
            getSupportActionBar().setTitle(titleText);
            setTitleTextColor(getSupportActionBar(), ColorUtils.parseColor(getPreferences().getString("TitleColor", "FF40FF00")));
        } else {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        noteText = (EditText) findViewById(AppResources.IdRes.notes_text);
        // Restores text typed before the activity was recreated; onResume runs afterwards and
        // replaces it if a stored note is found.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("notes_message")) noteText
                    .setText(savedInstanceState.getString("notes_message"));
        }

        noteText.setTextColor(ColorUtils.parseColor(getPreferences().getString("TextColor",
                "FF40FF00")));

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(noteText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("notes_message", noteText.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        Resources res = this.getResources();
        // onPause rebuilds the same URI for its writes, and only onCreate sets type and id, so
        // both calls address the same note. The projection resource must list _id and Note,
        // because the columns are looked up by name below.
        Cursor cursor = getContentResolver().query(
                Uri.parse(String.format(
                        res.getString(AppResources.StringRes.note_uri),
                        this.getPackageName(), ownerType, noteOwnerId)),
                res.getStringArray(AppResources.ArrayRes.note_projection), null, null,
                "");

        // Only the first row is read. If there is no row (none yet, or the last pause deleted it),
        // noteBody is null, and onPause takes that to mean no stored note exists.
        noteBody = null;
        if (cursor.moveToFirst()) {
            noteRowId = cursor.getInt(cursor.getColumnIndex("_id"));
            noteBody = cursor.getString(cursor.getColumnIndex("Note"));
            noteText.setText(noteBody);
        }
        cursor.close();
    }

    @Override
    public void onPause() {
        super.onPause();
        ContentValues values = new ContentValues();
        // Trimmed text decides emptiness and change: for example, a loaded note "Buy milk" edited
        // to "   " trims to empty and is deleted, while unchanged text returns RESULT_CANCELED
        // with no write.
        String text = noteText.getText().toString().trim();
        Resources res = this.getResources();
        // No stored row: non-empty text is inserted with its owner type and id; empty text writes
        // nothing.
        if (noteBody == null) {
            if (!StringUtils.isEmpty(text)) {
                values.put("ParentID", noteOwnerId);
                values.put("ParentType", ownerType);
                values.put("Note", noteText.getText().toString());
                getContentResolver().insert(
                        Uri.parse(String.format(
                                res.getString(AppResources.StringRes.note_uri),
                                this.getPackageName(), ownerType, noteOwnerId)),
                        values);
                // RESULT_OK tells a caller waiting for a result that the stored note changed;
                // RESULT_CANCELED means nothing was written.
                this.setResult(RESULT_OK);
            } else {
                this.setResult(RESULT_CANCELED);
            }
        } else {
            if (!noteBody.equals(text)) {
                if (!StringUtils.isEmpty(text)) {
                    values.put("Note", text);
                    getContentResolver()
                            .update(Uri.parse(String.format(
                                    res.getString(AppResources.StringRes.note_uri),
                                    this.getPackageName(), ownerType, noteOwnerId)),
                                    values, "_id = ?", new String[] { String.valueOf(noteRowId) });
                    this.setResult(RESULT_OK);
                } else {
                    // Clearing the text removes the row, so the next onResume finds none and
                    // leaves noteBody null.
                    getContentResolver().delete(
                            Uri.parse(String.format(
                                    res.getString(AppResources.StringRes.note_uri),
                                    this.getPackageName(), ownerType, noteOwnerId)),
                            "_id = ?", new String[] { String.valueOf(noteRowId) });
                    this.setResult(RESULT_OK);
                }
            } else {
                this.setResult(RESULT_CANCELED);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The root view set in onCreate is released and dropped before super.onDestroy;
        // SQLiteDatabase.releaseMemory then asks SQLite to free what memory it can.
        AppUtils.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        SQLiteDatabase.releaseMemory();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Only the home (up) item is handled, by closing the screen; other items return false as
        // unhandled.
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            break;
        default:
            result = false;
        }
        return result;
    }
}
