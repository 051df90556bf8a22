/*
 * Declares one method that hands a FragmentCreatedListener to the implementing object.
 */
package com.lantevik.chemistry;

public interface FragmentCreatedCallback {
    void setFragmentCreatedListener(FragmentCreatedListener fragmentCreatedListener);
}
