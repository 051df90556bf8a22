// A plain stand-in for the AdWow ads SDK, which no registry serves here, with only the members the
// app calls.

package ru.adwow.sdk;

public interface Callback {
    void onFailed(AdWow adwow, Exception exception);
    void onFinished(AdWow adwow, Unit unit);
}
