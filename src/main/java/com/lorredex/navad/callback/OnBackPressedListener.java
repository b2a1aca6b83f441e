/*
 * Holds a single no-argument method that an implementer fills with its back handling.
 */
package com.lorredex.navad.callback;

public interface OnBackPressedListener {
    void doBack();
}
