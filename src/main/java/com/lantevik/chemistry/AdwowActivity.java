/*
 * Base activity that links game progress to AdWow reward moments while the user's ad setting is
 * "normal". onCreate decides once whether ads are on and attaches an AdWowFragment, and onStart
 * and onStop open and close the SDK session around the visible lifetime. Subclasses call addScore,
 * which adds to a total kept in default SharedPreferences and passes it to checkForNewAd.
 * checkForNewAd maps the total to a milestone and, when the milestone changes, calls showAd, which
 * saves an AdWow moment after a delay and then shows the returned unit or an error alert.
 */
package com.lantevik.chemistry;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import ru.adwow.sdk.AdWow;
import ru.adwow.sdk.AdWowFragment;
import ru.adwow.sdk.Callback;
import ru.adwow.sdk.Form;
import ru.adwow.sdk.Notification;
import ru.adwow.sdk.SessionListener;
import ru.adwow.sdk.Unit;

public abstract class AdwowActivity extends FragmentActivity implements SessionListener {

    private static final String ADWOW_FRAGMENT_TAG = "adwow_fragment_tag";

    /**
     * Early milestones: a total from 100 to 500 maps to the largest entry it has reached, and
     * above 500 milestones fall on multiples of levels_step.
     */
    private static final int[] levels = {100, 250, 500};
    private static final int levels_step = 500;

    private AdWowFragment adwowFragment;
    /**
     * Decided in onCreate; it gates the session calls and every showAd.
     */
    protected boolean doShowAdv = false;
    /**
     * Set once onStart opens a session, so onStop closes only a session that was actually opened.
     */
    protected boolean sessionIsOpened = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            doShowAdv = checkPreferences();
            if(doShowAdv) {
                AdWow.getInstance().setSessionListener(this);
                // Looking the fragment up by tag reuses the one added before the activity was
                // recreated, instead of adding a second one.
                adwowFragment = (AdWowFragment) getFragmentManager().findFragmentByTag(ADWOW_FRAGMENT_TAG);
                if (adwowFragment == null) {
                    adwowFragment = new AdWowFragment();
                    getFragmentManager().beginTransaction().add(adwowFragment, ADWOW_FRAGMENT_TAG).commit();
                }
            }
        }
        catch(Exception e) {
            // Any failure during setup leaves ads off, so later showAd calls return at once and no
            // session is opened.
            doShowAdv = false;
        }
    }

    /**
     * Ads count as on when the stored choice is "normal" or is missing, because "normal" is the
     * default.
     */
    public boolean checkPreferences() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String val = settings.getString("settings_select_adv_key", "normal");
        return val.equals("normal");
    }

    public void addScore(int scores_to_add) {
        try {
            // Negative amounts are clamped to 0, so the total never drops, but a zero call still
            // rechecks the milestones.
            scores_to_add = Math.max(scores_to_add, 0);

            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

            int scores = settings.getInt("adwow_scores", 0);
            scores += scores_to_add;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("adwow_scores", scores);
            // commit writes synchronously, so the new total is stored before the milestone check
            // runs.
            editor.commit();

            // Any exception in scoring or the ad check is swallowed, so callers never see it.
            checkForNewAd(scores);
        }
        catch(Exception e)
        {
        }
    }

    public void checkForNewAd(int scores) {

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The last milestone announced; keeping it stops the same milestone from being shown
        // twice.
        int prev_win_scores = settings.getInt("adwow_last_win_score", 0);

        int win_scores;
        // Example: 300 fails the first pair (not below 250) and matches 250 ≤ 300 < 500, so the
        // milestone is 250; a total of exactly 500 matches no pair and keeps the default 500.
        if(scores >= levels[0] && scores <= levels[levels.length-1]) {
            win_scores = levels[levels.length-1];
            for(int i = 0; i < levels.length-1; i++)
                if(scores >= levels[i] && scores < levels[i+1]) {
                    win_scores = levels[i];
                    break;
                }
        }
        else {
            // Rounds down to the step: 620 gives 500, 1030 gives 1000, and 50 gives 0.
            win_scores = scores - (scores % levels_step);
        }

        // A zero milestone (total below 100) is never announced, and an unchanged one means its ad
        // was already shown.
        if(prev_win_scores != win_scores && win_scores > 0)
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("adwow_last_win_score", win_scores);
            editor.commit();

            String message = getString(R.string.adv_congratulations_text);
            // The congratulations resource is formatted with the milestone and the ad is requested
            // after 1000 ms.
            showAd(String.format(message, win_scores), 1000);
        }
    }

    public void showAd(final String message, int delay) {

        if(!doShowAdv)
            return;

        // The preference is read again here, so a setting changed after onCreate still stops the
        // ad.
        final boolean showAdv = checkPreferences();
        if(!showAdv)
            return;

        // The Handler posts to this thread's looper. The moment is saved after delay milliseconds,
        // and its unit or error is shown only if the activity is not finishing by then.
        Handler handler = new Handler();
        final AdwowActivity activity = this;

        handler.postDelayed(new Runnable() {
            public void run() {
                Callback cb = new Callback() {
                    @Override
                    public void onFailed(AdWow adwow, Exception exception)
                    {
                        if (!activity.isFinishing())
                            showAlert("Error saving moment", exception.toString());
                    }

                    @Override
                    public void onFinished(AdWow adwow, Unit unit)
                    {
                        if (!activity.isFinishing())
                            unit.show(activity);
                    }
                };
                AdWow.getInstance().saveMoment(message, cb);
            }
        }, delay);

    }

    /**
     * Shows a plain dialog whose only button just closes it.
     */
    public void showAlert(String title, String message)
    {
        new AlertDialog.Builder(this).setTitle(title).setMessage(message)
                .setNeutralButton(android.R.string.ok, null).create().show();
    }


    @Override
    protected void onStart() {
        super.onStart();
        if(doShowAdv) {
            AdWow.getInstance().openSession(null);
            sessionIsOpened = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(sessionIsOpened)
            AdWow.getInstance().closeSession(null);
    }

    /**
     * The SessionListener callbacks are left empty; subclasses can override the ones they need.
     */
    public void onSessionOpened(AdWow adwow, Unit unit, Exception exception) {

    }
    public void onSessionStateChanged(AdWow adwow) {

    }
    public void onSessionClosed(AdWow adwow, Exception exception) {

    }
    public void onUnitShow(Unit unit) {

    }
    public void onUnitDismiss(Unit unit) {

    }
    public void onFormShow(Form form) {

    }
    public void onFormDismiss(Form form) {

    }
    public void onNotificationShow(Notification notification) {

    }
    public void onNotificationDismiss(Notification notification) {

    }
    public void onNotificationDismissWithClick(Notification notification) {

    }

}
