// A plain stand-in for the AdWow ads SDK, which no registry serves here, with only the members the
// app calls. It shows no ads: it keeps what it was told where a test can read it.

package ru.adwow.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWow {

    private static AdWow sInstance = null;

    private String mKey = null;
    SessionListener mSessionListener = null;
    private boolean mSessionOpened = false;
    private int mOpenCount = 0;
    private int mCloseCount = 0;
    private List<String> mSavedMoments = new ArrayList<String>();

    public static synchronized AdWow getInstance() {
        if (sInstance == null)
            sInstance = new AdWow();
        return sInstance;
    }

    public static void init(Context context, String key, String secret) {
        AdWow adwow = getInstance();
        adwow.mKey = key;
    }

    public void setSessionListener(SessionListener listener) {
        mSessionListener = listener;
    }

    /**
     * The activity may be null; the stand-in does not use it.
     */
    public void openSession(Activity activity) {
        mSessionOpened = true;
        mOpenCount++;
        if (mSessionListener != null) {
            mSessionListener.onSessionOpened(this, null, null);
            mSessionListener.onSessionStateChanged(this);
        }
    }

    public void closeSession(Activity activity) {
        mSessionOpened = false;
        mCloseCount++;
        if (mSessionListener != null)
            mSessionListener.onSessionClosed(this, null);
    }

    /**
     * Fails until init has been called; otherwise records the message and answers with a unit.
     */
    public void saveMoment(String message, Callback cb) {
        if (mKey == null) {
            cb.onFailed(this, new IllegalStateException("AdWow.init was not called"));
            return;
        }
        mSavedMoments.add(message);
        cb.onFinished(this, new Unit(this));
    }

    public boolean isInitialised() { return mKey != null; }

    public boolean isSessionOpened() { return mSessionOpened; }

    public int getOpenCount() { return mOpenCount; }

    public int getCloseCount() { return mCloseCount; }

    public List<String> getSavedMoments() { return mSavedMoments; }
}
