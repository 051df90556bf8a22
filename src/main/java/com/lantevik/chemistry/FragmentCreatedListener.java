/*
 * Declares a single no-argument callback, onFragmentCreated, for implementers to define.
 */
package com.lantevik.chemistry;

public interface FragmentCreatedListener {
    void onFragmentCreated();
}
