/*
 * Activity that sets up AdWow the same way as AdwowActivity but with no preference check. It
 * registers itself as the session listener, attaches one tagged AdWowFragment in onCreate, opens a
 * session in onStart and closes it in onStop. Its listener callbacks do nothing.
 */
package com.lantevik.chemistry;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import ru.adwow.sdk.AdWow;
import ru.adwow.sdk.AdWowFragment;
import ru.adwow.sdk.Form;
import ru.adwow.sdk.Notification;
import ru.adwow.sdk.SessionListener;
import ru.adwow.sdk.Unit;

public class AdwowActivityTest extends FragmentActivity implements SessionListener {

    private static final String ADWOW_FRAGMENT_TAG = "adwow_fragment_tag";
    private AdWowFragment adwowFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AdWow.getInstance().setSessionListener(this);
        // Reusing a fragment found by tag avoids adding a duplicate when the activity is
        // recreated.
        adwowFragment = (AdWowFragment) getFragmentManager().findFragmentByTag(ADWOW_FRAGMENT_TAG);
        if (adwowFragment == null) {
            adwowFragment = new AdWowFragment();
            getFragmentManager().beginTransaction().add(adwowFragment, ADWOW_FRAGMENT_TAG).commit();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unlike AdwowActivity, the session is opened and closed on every start and stop, with no
        // flag.
        AdWow.getInstance().openSession(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AdWow.getInstance().closeSession(null);
    }

    /**
     * These empty methods only satisfy the SessionListener interface.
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
