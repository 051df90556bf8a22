/*
 * Holds one reaction and moves it between JSON and code. loadFromJson fills the fields and appends
 * to the lists, getJson writes the same keys back, and putSubstancesData replaces names and
 * formulas by substance id. The four substance lists grow only through addSubstanceData, and the
 * two condition lists only through addConditionData, which keeps each group at one length. The
 * getters hand out the lists themselves, so a caller's edits change this object.
 */
package com.lantevik.chemistry;

import android.support.v4.util.ArrayMap;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reaction: what a search returns, the detail screen shows and the local db stores.
 * Its JSON form (keys named after the db columns) serves both the search server's reply rows and
 * the detail screen's intent extra.
 * The substance lists are parallel: index i of each belongs to the same substance, and so are the
 * condition lists.
 */
public class ReactionData {
    /**
     * The strings start empty, not null, because JSONObject.put with a null value drops the key,
     * and getJson should write every key even for a new object.
     */
    private String mReactionHash = "";
    private boolean mIsReversible = false;
    private boolean mIsImage = false;
    private String mFormula = "";
    private String mReactionLocale = "";
    private String mSrc = "";
    private String mSrcLocal = "";

    private ArrayList<Integer> mSubstancesId = new ArrayList<Integer>();
    private ArrayList<Boolean> mSubstancesIsReactant = new ArrayList<Boolean>();
    private ArrayList<String> mSubstancesNames = new ArrayList<String>();
    private ArrayList<String> mSubstancesFormulas = new ArrayList<String>();

    private ArrayList<String> mConditionsText = new ArrayList<String>();
    private ArrayList<String> mConditionsLocale = new ArrayList<String>();

    public ReactionData() {
    }

    /**
     * Reads every field; a missing key throws, so unreadable data is never half loaded.
     */
    public void loadFromJson(JSONObject json) throws JSONException {
        mReactionHash = json.getString("reaction_hash");
        mIsReversible = json.getBoolean("is_reversible");
        mIsImage = json.getBoolean("is_image");
        mFormula = json.getString("formula");
        mReactionLocale = json.getString("locale");
        mSrc = json.getString("src");
        mSrcLocal = json.getString("src_local");

        // Substances and conditions are appended to the existing lists, so loading into an object
        // that already has entries adds to them instead of replacing them.
        JSONArray substances = json.getJSONArray("substances");
        for (int i = 0; i < substances.length(); i++) {
            JSONObject substance = substances.getJSONObject(i);
            addSubstanceData(substance.getInt("substance_id"), substance.getBoolean("is_reactant"),
                    substance.getString("substance_name"), substance.getString("substance_formula"));
        }

        JSONArray conditions = json.getJSONArray("conditions");
        for (int i = 0; i < conditions.length(); i++) {
            JSONObject condition = conditions.getJSONObject(i);
            addConditionData(condition.getString("condition"), condition.getString("locale"));
        }
    }

    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("reaction_hash", mReactionHash);
        json.put("is_reversible", mIsReversible);
        json.put("is_image", mIsImage);
        json.put("formula", mFormula);
        json.put("locale", mReactionLocale);
        json.put("src", mSrc);
        json.put("src_local", mSrcLocal);

        JSONArray substances = new JSONArray();
        // The other three substance lists are indexed up to the id list's size, so all four must
        // have the same length, which addSubstanceData keeps.
        for (int i = 0; i < mSubstancesId.size(); i++) {
            JSONObject substance = new JSONObject();
            substance.put("substance_id", mSubstancesId.get(i));
            substance.put("is_reactant", mSubstancesIsReactant.get(i));
            substance.put("substance_name", mSubstancesNames.get(i));
            substance.put("substance_formula", mSubstancesFormulas.get(i));
            substances.put(substance);
        }
        json.put("substances", substances);

        JSONArray conditions = new JSONArray();
        for (int i = 0; i < mConditionsText.size(); i++) {
            JSONObject condition = new JSONObject();
            condition.put("condition", mConditionsText.get(i));
            condition.put("locale", mConditionsLocale.get(i));
            conditions.put(condition);
        }
        json.put("conditions", conditions);

        return json;
    }

    /**
     * Puts each substance's formula and name from the maps by its id; an id missing from a map
     * keeps what it had.
     */
    public void putSubstancesData(ArrayMap<Long, String> idToFormula, ArrayMap<Long, String> idToNameInLocale) {
        for (int i = 0; i < mSubstancesId.size(); i++) {
            // The Integer id is unboxed and widened to long, then boxed as Long for the lookups,
            // matching the maps' Long keys; an Integer key would never be found.
            long id = mSubstancesId.get(i);
            // Example from the tests: ids [12, 1, 13] with formulas {1: H<sub>2</sub>O, 12: C, 13:
            // CO} give [C, H<sub>2</sub>O, CO], in id order and not map order.
            if (idToFormula.containsKey(id))
                mSubstancesFormulas.set(i, idToFormula.get(id));
            if (idToNameInLocale.containsKey(id))
                mSubstancesNames.set(i, idToNameInLocale.get(id));
        }
    }

    /**
     * Appends to all four substance lists together, which keeps the index i of each pointing at
     * the same substance.
     */
    public void addSubstanceData(int id, boolean is_reactant, String name, String formula) {
        mSubstancesId.add(id);
        mSubstancesIsReactant.add(is_reactant);
        mSubstancesNames.add(name);
        mSubstancesFormulas.add(formula);
    }

    /**
     * Appends text and locale together, so the two condition lists stay matched by index.
     */
    public void addConditionData(String text, String locale) {
        mConditionsText.add(text);
        mConditionsLocale.add(locale);
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<Integer> getSubstancesId() {
        return mSubstancesId;
    }

    public ArrayList<Boolean> getSubstancesIsReactant() {
        return mSubstancesIsReactant;
    }

    public ArrayList<String> getSubstancesNames() {
        return mSubstancesNames;
    }

    public ArrayList<String> getSubstancesFormulas() {
        return mSubstancesFormulas;
    }

    public ArrayList<String> getConditionsText() {
        return mConditionsText;
    }

    public ArrayList<String> getConditionsLocale() {
        return mConditionsLocale;
    }

    public boolean isImage() {
        return mIsImage;
    }

    public void setIsImage(boolean is_image) {
        mIsImage = is_image;
    }

    public String getFormula() {
        return mFormula;
    }

    public void setFormula(String formula) {
        mFormula = formula;
    }

    public String getReactionHash() {
        return mReactionHash;
    }

    public void setReactionHash(String reaction_hash) {
        mReactionHash = reaction_hash;
    }

    public boolean isReversible() {
        return mIsReversible;
    }

    public void setIsReversible(boolean is_reversible) {
        mIsReversible = is_reversible;
    }

    /**
     * The image's address; setImageSrc sets the same value.
     */
    public String getSrc() {
        return mSrc;
    }

    /**
     * Sets mSrc, which getJson writes under "src".
     */
    public void setImageSrc(String src) {
        mSrc = src;
    }

    /**
     * Kept apart from mSrc and written under "src_local".
     */
    public String getSrcLocal() {
        return mSrcLocal;
    }

    public void setSrcLocal(String src_local) {
        mSrcLocal = src_local;
    }

    public String getReactionLocale() {
        return mReactionLocale;
    }

    public void setReactionLocale(String reaction_locale) {
        mReactionLocale = reaction_locale;
    }
}
