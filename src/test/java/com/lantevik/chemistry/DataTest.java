/*
 * Tests ReactionData's JSON round trip and its lookup by id, then calls SearchFragment and
 * DatabaseHelper methods directly on a launched activity, using the bundled database. reaction()
 * builds a fresh sample on each call. Its three substances start with empty names and formulas, so
 * putSubstancesData has to fill them.
 */
package com.lantevik.chemistry;

import android.content.ContentValues;
import android.support.v4.util.ArrayMap;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static ReactionData reaction() {
        ReactionData reaction = new ReactionData();
        reaction.setReactionHash("r06");
        reaction.setIsReversible(true);
        reaction.setFormula("C + H<sub>2</sub>O = CO + H<sub>2</sub>");
        reaction.setReactionLocale("en");
        reaction.setImageSrc("src");
        reaction.setSrcLocal("src_local");
        // The ids come in the order 12, 1, 13, so the filled lists show that values are matched by
        // id, not by map position.
        reaction.addSubstanceData(12, true, "", "");
        reaction.addSubstanceData(1, true, "", "");
        reaction.addSubstanceData(13, false, "", "");
        reaction.addConditionData("above 1000 °C", "en");
        return reaction;
    }

    @Test
    public void reactionSurvivesJsonAndTakesSubstancesById() throws Exception {
        ReactionData reaction = reaction();
        ArrayMap<Long, String> formulas = new ArrayMap<Long, String>();
        formulas.put(1L, "H<sub>2</sub>O");
        formulas.put(12L, "C");
        formulas.put(13L, "CO");
        ArrayMap<Long, String> names = new ArrayMap<Long, String>();
        names.put(1L, "Вода");
        names.put(12L, "Углерод");
        names.put(13L, "Угарный газ");
        reaction.putSubstancesData(formulas, names);
        assertEquals("[Углерод, Вода, Угарный газ]", reaction.getSubstancesNames().toString());
        assertEquals("[C, H<sub>2</sub>O, CO]", reaction.getSubstancesFormulas().toString());

        String json = reaction.getJson().toString();
        ReactionData loaded = new ReactionData();
        loaded.loadFromJson(new JSONObject(json));
        // Writing, reading and writing again must give the same JSON text, so no field is lost or
        // changed on the way.
        assertEquals(json, loaded.getJson().toString());
        assertEquals("r06", loaded.getReactionHash());
        assertTrue(loaded.isReversible());
        assertEquals("src", loaded.getSrc());
        assertEquals("[12, 1, 13]", loaded.getSubstancesId().toString());
        assertEquals("[true, true, false]", loaded.getSubstancesIsReactant().toString());
        assertEquals("[above 1000 °C]", loaded.getConditionsText().toString());
    }

    @Test
    public void publicCallsWithNoScreen() throws Exception {
        MainActivity activity = TestApp.launch().get();
        SearchFragment fragment = (SearchFragment) activity.getCurrentFragment();
        fragment.setFooterVisibility(false);
        assertEquals(View.GONE, activity.findViewById(R.id.footer_fixed).getVisibility());
        fragment.setFooterVisibility(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.footer_fixed).getVisibility());

        DatabaseHelper db = new DatabaseHelper(activity);
        // In the bundled database, substance 1 has one formula row and id 99 has none.
        assertEquals(1, db.getSubstancesFormulasById(1).size());
        assertEquals(0, db.getSubstancesFormulasById(99).size());

        // The test requires addReaction to return a number above 0 for a saved reaction.
        assertTrue(db.addReaction(reaction()) > 0);
        assertEquals(1, db.getAllReactions().size());
        assertTrue(db.removeAllReactions());
        assertEquals(0, db.getAllReactions().size());
        // a reaction row whose formula row was never written still loads
        ContentValues row = new ContentValues();
        row.put("reaction_hash", "r01");
        // A raw row with only reaction_hash set, written without going through addReaction.
        db.getWritableDatabase().insert("reactions", null, row);
        assertEquals("", db.getAllReactions().get(0).getFormula());

        // names in the launch locale, English where it has none
        assertEquals("Вода", db.getAllSubstancesNamesInLocale("ru", "en").get(1L));
        // German has no name for substance 1, so the English fallback given as the second argument
        // is returned.
        assertEquals("Water", db.getAllSubstancesNamesInLocale("de", "en").get(1L));
    }
}
