// A plain stand-in for the AdWow ads SDK, which no registry serves here, with only the members the
// app calls. Showing a unit only tells the session listener; there is no ad UI.

package ru.adwow.sdk;

import android.app.Activity;

public class Unit {

    private AdWow mAdWow;

    Unit(AdWow adwow) {
        mAdWow = adwow;
    }

    public void show(Activity activity) {
        if (mAdWow.mSessionListener != null)
            mAdWow.mSessionListener.onUnitShow(this);
    }
}
