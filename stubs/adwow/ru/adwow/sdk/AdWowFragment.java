// A plain stand-in for the AdWow ads SDK, which no registry serves here, with only the members the
// app calls. The app adds it headless, by tag.

package ru.adwow.sdk;

public class AdWowFragment extends android.app.Fragment {
}
