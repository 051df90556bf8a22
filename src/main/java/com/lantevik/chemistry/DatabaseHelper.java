/*
 * Serves a prebuilt SQLite database of substances and reactions that ships in the app's assets.
 * createDatabase copies the asset into the app's database folder when no readable file is there,
 * and the query methods then read it through SQLiteOpenHelper's shared connection. Substance
 * formulas and names are only read. Reactions are added and removed as a reactions row keyed by
 * hash, plus child rows linked by reaction_id that hold a formula or image source, the substances
 * and the conditions. onCreate builds no tables, so createDatabase must run before any query.
 */
package com.lantevik.chemistry;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.util.ArrayMap;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "database_chemistry";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an installed file with an older stored
     * version, which deletes it so createDatabase can copy the asset afresh.
     */
    private static final int DATABASE_VERSION = 13;
    /**
     * The directory SQLiteOpenHelper uses for DB_NAME, taken from the context, so checkDatabase and
     * copyDatabase work on the same file as the getReadable/WritableDatabase calls.
     */
    private final String DB_PATH;

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String SUBSTANCES_FORMULAS_ID = "substance_id";
    private static final String SUBSTANCES_FORMULAS_FORMULA = "substance_formula";

    private static final String SUBSTANCES_ID = "_id";
    private static final String SUBSTANCES_VALUE = "value";

    private static final String SUBSTANCES_NAMES_ID = "substance_id";
    private static final String SUBSTANCES_NAMES_NAME = "substance_name";
    private static final String SUBSTANCES_NAMES_LOCALE = "locale";

    private static final String REACTIONS_ID = "_id";
    private static final String REACTIONS_HASH = "reaction_hash";
    private static final String REACTIONS_IS_REVERSIBLE = "is_reversible";
    private static final String REACTIONS_IS_IMAGE = "is_image";

    private static final String REACTIONS_FORMULAS_ID = "_id";
    private static final String REACTIONS_FORMULAS_REACTION_ID = "reaction_id";
    private static final String REACTIONS_FORMULAS_FORMULA = "formula";
    private static final String REACTIONS_FORMULAS_LOCALE = "locale";

    private static final String REACTIONS_IMAGES_ID = "_id";
    private static final String REACTIONS_IMAGES_REACTION_ID = "reaction_id";
    private static final String REACTIONS_IMAGES_SRC = "src";
    private static final String REACTIONS_IMAGES_SRC_LOCAL = "src_local";

    private static final String REACTIONS_SUBSTANCES_ID = "_id";
    private static final String REACTIONS_SUBSTANCES_REACTION_ID = "reaction_id";
    private static final String REACTIONS_SUBSTANCES_SUBSTANCE_ID = "substance_id";
    private static final String REACTIONS_SUBSTANCES_IS_REACTANT = "is_reactant";

    private static final String REACTIONS_CONDITIONS_ID = "_id";
    private static final String REACTIONS_CONDITIONS_REACTION_ID = "reaction_id";
    private static final String REACTIONS_CONDITIONS_CONDITION = "condition";
    private static final String REACTIONS_CONDITIONS_LOCALE = "locale";

    private static final String TABLE_SUBSTANCES = "substances";
    private static final String TABLE_SUBSTANCES_FORMULAS = "substances_formulas";
    private static final String TABLE_SUBSTANCES_NAMES = "substances_names";

    private static final String TABLE_REACTIONS = "reactions";
    private static final String TABLE_REACTIONS_FORMULAS = "reactions_formulas";
    private static final String TABLE_REACTIONS_IMAGES = "reactions_formulas";
    private static final String TABLE_REACTIONS_SUBSTANCES = "reactions_substances";
    private static final String TABLE_REACTIONS_CONDITIONS = "reactions_conditions";

    /**
     * Set only by openDatabase and closed in close(); the query methods never use it and call
     * getReadableDatabase or getWritableDatabase instead.
     */
    private SQLiteDatabase chemistryDatabase;
    /**
     * Kept for asset access in copyDatabase and for deleting the file in onUpgrade.
     */
    private final Context mContext;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper compares the version passed here with the one stored in the file to
        // decide whether onUpgrade runs.
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
        DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";
    }

    /**
     * If a file already opens, getWritableDatabase lets the helper upgrade it when its stored
     * version is below DATABASE_VERSION. If no file opens, the helper creates one and the asset's
     * bytes are written over it.
     */
    public void createDatabase() throws IOException {
        boolean dbExist = checkDatabase();
        if (dbExist) {
            getWritableDatabase();
        }

        // Checked again instead of reusing dbExist, because the upgrade step above may have just
        // deleted the file.
        if (!checkDatabase()) {
            // Has the helper create a database file at this path before copyDatabase overwrites it
            // with the asset's contents.
            getReadableDatabase();
            try {
                copyDatabase();
            } catch (IOException e) {
                // The IOException is rethrown as an Error, so callers catching IOException from
                // this method will not see a failed copy.
                throw new Error("Error copying database");
            }
        }
    }

    /**
     * Returns true only if the file at DB_PATH + DB_NAME opens read-only; any SQLiteException
     * yields false. The handle is closed at once, since only whether the open worked matters.
     */
    private boolean checkDatabase() {
        SQLiteDatabase checkDB = null;
        try {
            String myPath = DB_PATH + DB_NAME;
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database file does not exist yet
        }
        if (checkDB != null) {
            checkDB.close();
        }
        return checkDB == null ? false : true;
    }

    /**
     * Streams the asset named DB_NAME into the database file 1024 bytes at a time.
     * FileOutputStream truncates an existing file, so an empty database the helper made there is
     * fully replaced.
     */
    private void copyDatabase() throws IOException {
        InputStream myInput = mContext.getAssets().open(DB_NAME);
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }
        myOutput.flush();
        myOutput.close();
        myInput.close();
    }

    /**
     * getReadableDatabase runs first, so the helper has opened and, if needed, upgraded its
     * database. chemistryDatabase then ends up as a second read-only connection opened directly on
     * the file.
     */
    public void openDatabase() throws SQLException {
        String myPath = DB_PATH + DB_NAME;
        chemistryDatabase = this.getReadableDatabase();
        chemistryDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Closes the connection from openDatabase, if it was ever opened, before the helper's own
     * connection.
     */
    @Override
    public synchronized void close() {
        if (chemistryDatabase != null)
            chemistryDatabase.close();
        super.close();
    }

    /**
     * Maps each substance id to one formula, taken from rows in cursor order. An empty table gives
     * an empty map, because moveToFirst returns false and the loop never runs.
     */
    public ArrayMap<Long, String> getAllSubstancesFormulas() {
        String selectQuery = "SELECT * FROM " + TABLE_SUBSTANCES_FORMULAS;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        ArrayMap<Long, String> substance_formulas = new ArrayMap<Long, String>();

        if (c.moveToFirst()) {
            do {
                long id = c.getInt(c.getColumnIndex(SUBSTANCES_FORMULAS_ID));
                String formula = c.getString(c.getColumnIndex(SUBSTANCES_FORMULAS_FORMULA));

                // A later row for an id already seen is ignored, so the first formula wins: rows
                // (5,'H2O') then (5,'HOH') give {5='H2O'}.
                if (!substance_formulas.containsKey(id))
                    substance_formulas.put(id, formula);

            } while (c.moveToNext());
        }
        c.close();

        return substance_formulas;
    }

    /**
     * Returns every formula row for one substance in cursor order. Each SubstanceFormula carries
     * the substance id that was asked for, and no match gives an empty list.
     */
    public ArrayList<SubstanceFormula> getSubstancesFormulasById(int substance_id) {
        String selectQuery = "SELECT * FROM " + TABLE_SUBSTANCES_FORMULAS +
                " WHERE " + SUBSTANCES_FORMULAS_ID + " = " + String.valueOf(substance_id);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        ArrayList<SubstanceFormula> substance_formulas = new ArrayList<SubstanceFormula>();

        if (c.moveToFirst()) {
            do {
                long id = c.getInt(c.getColumnIndex(SUBSTANCES_FORMULAS_ID));
                String formula = c.getString(c.getColumnIndex(SUBSTANCES_FORMULAS_FORMULA));

                SubstanceFormula substanceFormula = new SubstanceFormula(id, formula);
                substance_formulas.add(substanceFormula);

            } while (c.moveToNext());
        }
        c.close();

        return substance_formulas;
    }

    /**
     * Fills the map from default_locale first, then lays names from locale over it. A substance
     * with no name in locale keeps its default one: default 'en' {1='Water', 2='Salt'} with 'de'
     * {1='Wasser'} gives {1='Wasser', 2='Salt'}. locale must not be null, since equals is called
     * on it. Within one locale a later row for the same id replaces an earlier one.
     */
    public ArrayMap<Long, String> getAllSubstancesNamesInLocale(String locale, String default_locale) {
        ArrayMap<Long, String> names = new ArrayMap<Long, String>();
        String selectQuery = "SELECT * FROM " + TABLE_SUBSTANCES_NAMES +
                " WHERE " + SUBSTANCES_NAMES_LOCALE + " = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(default_locale)});

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    long id = c.getInt(c.getColumnIndex(SUBSTANCES_NAMES_ID));
                    String name = c.getString(c.getColumnIndex(SUBSTANCES_NAMES_NAME));
                    names.put(id, name);
                } while (c.moveToNext());
            }
            c.close();
        }

        // names in the requested locale override the default ones
        if (!locale.equals(default_locale)) {
            selectQuery = "SELECT * FROM " + TABLE_SUBSTANCES_NAMES +
                    " WHERE " + SUBSTANCES_NAMES_LOCALE + " = ?";
            c = db.rawQuery(selectQuery, new String[]{String.valueOf(locale)});
            if (c != null) {
                if (c.moveToFirst()) {
                    do {
                        long id = c.getInt(c.getColumnIndex(SUBSTANCES_NAMES_ID));
                        String name = c.getString(c.getColumnIndex(SUBSTANCES_NAMES_NAME));
                        names.put(id, name);
                    } while (c.moveToNext());
                }
                c.close();
            }
        }

        return names;
    }

    /**
     * Returns one SubstanceName per row across all locales, so a substance named in two locales
     * appears twice in the list.
     */
    public ArrayList<SubstanceName> getAllSubstancesNames() {
        ArrayList<SubstanceName> names = new ArrayList<SubstanceName>();

        String selectQuery = "SELECT * FROM " + TABLE_SUBSTANCES_NAMES;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    SubstanceName substanceName = new SubstanceName();
                    substanceName.setId(c.getInt(c.getColumnIndex(SUBSTANCES_NAMES_ID)));
                    substanceName.setName(c.getString(c.getColumnIndex(SUBSTANCES_NAMES_NAME)));
                    substanceName.setLocale(c.getString(c.getColumnIndex(SUBSTANCES_NAMES_LOCALE)));
                    names.add(substanceName);
                } while (c.moveToNext());
            }
            c.close();
        }

        return names;
    }

    /**
     * Reads the id of the first reactions row matching the hash, deletes the condition, formula
     * and substance rows with that reaction_id, then deletes reactions rows by hash. If several
     * rows shared the hash, only the first one's child rows go, while the final delete removes all
     * of them. A null hash becomes the text "null" through String.valueOf and is matched
     * literally. Returns false when no row has the hash.
     */
    public boolean removeReaction(ReactionData reactionData) {
        boolean is_removed = false;

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_REACTIONS +
                " WHERE " + REACTIONS_HASH + " = ?" + " LIMIT 1";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(reactionData.getReactionHash())});

        if (c != null) {
            if (c.moveToFirst()) {
                int reactionId = c.getInt(c.getColumnIndex(REACTIONS_ID));

                int del_res1 = db.delete(TABLE_REACTIONS_CONDITIONS, REACTIONS_CONDITIONS_REACTION_ID + " = " + reactionId, null);
                int del_res2 = db.delete(TABLE_REACTIONS_FORMULAS, REACTIONS_FORMULAS_REACTION_ID + " = " + reactionId, null);
                int del_res3 = db.delete(TABLE_REACTIONS_FORMULAS, REACTIONS_FORMULAS_REACTION_ID + " = " + reactionId, null);
                int del_res4 = db.delete(TABLE_REACTIONS_SUBSTANCES, REACTIONS_SUBSTANCES_REACTION_ID + " = " + reactionId, null);
                int del_res5 = db.delete(TABLE_REACTIONS, REACTIONS_HASH + " = ?",
                        new String[]{String.valueOf(reactionData.getReactionHash())});

                // Sums the rows deleted by all five calls, so a reaction stored with only its main
                // row still counts as removed: that delete returns 1.
                if (del_res1 + del_res2 + del_res3 + del_res4 + del_res5 != 0) {
                    is_removed = true;
                }
            }
            c.close();
        }

        return is_removed;
    }

    /**
     * Deletes every row of the reactions table and its child tables with no WHERE clause, and
     * returns true even when all of them were already empty.
     */
    public boolean removeAllReactions() {
        SQLiteDatabase db = this.getWritableDatabase();

        db.delete(TABLE_REACTIONS, null, null);
        db.delete(TABLE_REACTIONS_CONDITIONS, null, null);
        db.delete(TABLE_REACTIONS_FORMULAS, null, null);
        db.delete(TABLE_REACTIONS_FORMULAS, null, null);
        db.delete(TABLE_REACTIONS_SUBSTANCES, null, null);

        return true;
    }

    /**
     * The reactions row goes in first because its new row id becomes reaction_id for each child
     * row. Then one image or formula row is added, chosen by isImage, followed by a row per
     * substance and a row per condition. Returns that id, or -1 after logging at the first insert
     * that fails.
     */
    public long addReaction(ReactionData reactionData) {
        long reactionId;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(REACTIONS_HASH, reactionData.getReactionHash());
        // SQLite stores these booleans as 1 or 0, which getAllReactions turns back into booleans
        // by testing for nonzero.
        values.put(REACTIONS_IS_REVERSIBLE, reactionData.isReversible());
        values.put(REACTIONS_IS_IMAGE, reactionData.isImage());
        reactionId = db.insert(TABLE_REACTIONS, null, values);

        // SQLiteDatabase.insert returns -1 when it fails.
        if (reactionId > 0) {
            if (reactionData.isImage()) {
                ContentValues values_img = new ContentValues();
                values_img.put(REACTIONS_IMAGES_REACTION_ID, reactionId);
                values_img.put(REACTIONS_IMAGES_SRC, reactionData.getSrc());
                values_img.put(REACTIONS_IMAGES_SRC_LOCAL, reactionData.getSrcLocal());
                long insert_id = db.insert(TABLE_REACTIONS_FORMULAS, null, values_img);
                if (insert_id <= 0) {
                    Log.d(TAG, "addReaction() insert into reactions_images error");
                    return -1;
                }
            } else {
                ContentValues values_formula = new ContentValues();
                values_formula.put(REACTIONS_FORMULAS_REACTION_ID, reactionId);
                values_formula.put(REACTIONS_FORMULAS_FORMULA, reactionData.getFormula());
                values_formula.put(REACTIONS_FORMULAS_LOCALE, reactionData.getReactionLocale());
                long insert_id = db.insert(TABLE_REACTIONS_FORMULAS, null, values_formula);
                if (insert_id <= 0) {
                    Log.d(TAG, "addReaction() insert into reactions_formulas error");
                    return -1;
                }
            }

            // The two lists are read by the same index, so the is-reactant list must be at least
            // as long as the id list or get throws.
            ArrayList<Integer> substances_id = reactionData.getSubstancesId();
            ArrayList<Boolean> substances_is_reactant = reactionData.getSubstancesIsReactant();
            for (int i = 0; i < substances_id.size(); i++) {
                ContentValues values2 = new ContentValues();
                values2.put(REACTIONS_SUBSTANCES_REACTION_ID, reactionId);
                values2.put(REACTIONS_SUBSTANCES_IS_REACTANT, substances_is_reactant.get(i));
                values2.put(REACTIONS_SUBSTANCES_SUBSTANCE_ID, substances_id.get(i));
                long insert_id = db.insert(TABLE_REACTIONS_SUBSTANCES, null, values2);
                if (insert_id <= 0) {
                    Log.d(TAG, "addReaction() insert into reactions_substances error");
                    return -1;
                }
            }

            ArrayList<String> conditions_text = reactionData.getConditionsText();
            ArrayList<String> conditions_locale = reactionData.getConditionsLocale();
            // As with substances, conditions_locale must be at least as long as conditions_text.
            for (int i = 0; i < conditions_text.size(); i++) {
                ContentValues values3 = new ContentValues();
                values3.put(REACTIONS_CONDITIONS_REACTION_ID, reactionId);
                values3.put(REACTIONS_CONDITIONS_CONDITION, conditions_text.get(i));
                values3.put(REACTIONS_CONDITIONS_LOCALE, conditions_locale.get(i));
                long insert_id = db.insert(TABLE_REACTIONS_CONDITIONS, null, values3);
                if (insert_id <= 0) {
                    Log.d(TAG, "addReaction() insert into reactions_conditions error");
                    return -1;
                }
            }
        }
        else {
            Log.d(TAG, "addReaction() insert into reactions error");
            return -1;
        }

        return reactionId;
    }

    /**
     * Rebuilds a ReactionData for each reactions row. For each one it runs three more queries: the
     * first image or formula row, all condition rows and all substance rows. N stored reactions
     * therefore cost 1 + 3N queries.
     */
    public ArrayList<ReactionData> getAllReactions() {
        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_REACTIONS;

        Cursor c = db.rawQuery(selectQuery, null);

        ArrayList<ReactionData> reactionsData = new ArrayList<ReactionData>();

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    ReactionData reactionData = new ReactionData();

                    int reaction_id = c.getInt(c.getColumnIndex(REACTIONS_ID));

                    int is_image_int = c.getInt(c.getColumnIndex(REACTIONS_IS_IMAGE));
                    boolean is_image = is_image_int != 0;

                    String reaction_hash = c.getString(c.getColumnIndex(REACTIONS_HASH));

                    int is_reversible_int = c.getInt(c.getColumnIndex(REACTIONS_IS_REVERSIBLE));
                    boolean is_reversible = is_reversible_int != 0;

                    reactionData.setIsImage(is_image);
                    reactionData.setReactionHash(reaction_hash);
                    reactionData.setIsReversible(is_reversible);

                    if (is_image) {
                        String selectImgQuery = "SELECT * FROM " + TABLE_REACTIONS_IMAGES +
                                " WHERE " + REACTIONS_IMAGES_REACTION_ID + " = " + reaction_id +
                                " LIMIT 1";

                        Cursor cImg = db.rawQuery(selectImgQuery, null);

                        // With no matching row, the image source fields keep whatever defaults
                        // ReactionData has; the formula branch below behaves the same way.
                        if (cImg != null && cImg.moveToFirst()) {

                            String src = cImg.getString(cImg.getColumnIndex(REACTIONS_IMAGES_SRC));
                            String src_local = cImg.getString(cImg.getColumnIndex(REACTIONS_IMAGES_SRC_LOCAL));

                            reactionData.setImageSrc(src);
                            reactionData.setSrcLocal(src_local);
                        }
                        if (cImg != null)
                            cImg.close();
                    }
                    else {
                        String selectFormulaQuery = "SELECT * FROM " + TABLE_REACTIONS_FORMULAS +
                                " WHERE " + REACTIONS_FORMULAS_REACTION_ID + " = " + reaction_id +
                                " LIMIT 1";

                        Cursor cFormula = db.rawQuery(selectFormulaQuery, null);

                        if (cFormula != null && cFormula.moveToFirst()) {

                            String formula = cFormula.getString(cFormula.getColumnIndex(REACTIONS_FORMULAS_FORMULA));
                            String reaction_locale = cFormula.getString(cFormula.getColumnIndex(REACTIONS_FORMULAS_LOCALE));

                            reactionData.setFormula(formula);
                            reactionData.setReactionLocale(reaction_locale);
                        }
                        if (cFormula != null)
                            cFormula.close();
                    }

                    String selectConditionsQuery = "SELECT * FROM " + TABLE_REACTIONS_CONDITIONS +
                            " WHERE " + REACTIONS_CONDITIONS_REACTION_ID + " = " + reaction_id;

                    Cursor cCond = db.rawQuery(selectConditionsQuery, null);

                    if (cCond != null) {
                        if (cCond.moveToFirst()) {
                            do {
                                String condition_text = cCond.getString(cCond.getColumnIndex(REACTIONS_CONDITIONS_CONDITION));
                                String condition_locale = cCond.getString(cCond.getColumnIndex(REACTIONS_CONDITIONS_LOCALE));

                                reactionData.addConditionData(condition_text, condition_locale);
                            } while (cCond.moveToNext());
                        }
                        cCond.close();
                    }

                    String selectSubstancesQuery = "SELECT * FROM " + TABLE_REACTIONS_SUBSTANCES +
                            " WHERE " + REACTIONS_SUBSTANCES_REACTION_ID + " = " + reaction_id;

                    Cursor cSub = db.rawQuery(selectSubstancesQuery, null);

                    if (cSub != null) {
                        if (cSub.moveToFirst()) {
                            do {
                                int is_reactant_int = cSub.getInt(cSub.getColumnIndex(REACTIONS_SUBSTANCES_IS_REACTANT));
                                boolean is_reactant = is_reactant_int != 0;

                                int substance_id = cSub.getInt(cSub.getColumnIndex(REACTIONS_SUBSTANCES_SUBSTANCE_ID));

                                // Only the substance id and its reactant flag are stored, so the
                                // two string arguments are passed as empty strings.
                                reactionData.addSubstanceData(substance_id, is_reactant, "", "");
                            } while (cSub.moveToNext());
                        }
                        cSub.close();
                    }

                    reactionsData.add(reactionData);
                } while (c.moveToNext());
            }
            c.close();
        }

        return reactionsData;
    }

    /**
     * Returns true when at least one reactions row has this hash. As in removeReaction, a null
     * hash is matched as the literal text "null".
     */
    public boolean isReactionStoredByHash(String reaction_hash) {
        boolean is_reaction = false;

        SQLiteDatabase db = this.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_REACTIONS + " WHERE " +
                REACTIONS_HASH + " = ?";

        Cursor c = db.rawQuery(selectQuery, new String[]{String.valueOf(reaction_hash)});

        if (c != null) {
            if (c.moveToFirst()) {
                is_reaction = true;
            }
            c.close();
        }

        return is_reaction;
    }

    /**
     * Creates no tables, so a database the helper makes on its own has no schema until
     * createDatabase copies the asset over it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate()");
    }

    /**
     * When the version rises, deletes the database file through the context, so a later
     * checkDatabase fails and createDatabase copies the asset again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(TAG, "onUpgrade()");
        if (newVersion > oldVersion) {
            String myPath = DB_PATH + DB_NAME;
            mContext.deleteDatabase(myPath);
        }
    }
}
