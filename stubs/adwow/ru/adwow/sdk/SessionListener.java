// A plain stand-in for the AdWow ads SDK, which no registry serves here, with only the members the
// app calls.

package ru.adwow.sdk;

public interface SessionListener {
    void onSessionOpened(AdWow adwow, Unit unit, Exception exception);
    void onSessionStateChanged(AdWow adwow);
    void onSessionClosed(AdWow adwow, Exception exception);
    void onUnitShow(Unit unit);
    void onUnitDismiss(Unit unit);
    void onFormShow(Form form);
    void onFormDismiss(Form form);
    void onNotificationShow(Notification notification);
    void onNotificationDismiss(Notification notification);
    void onNotificationDismissWithClick(Notification notification);
}
