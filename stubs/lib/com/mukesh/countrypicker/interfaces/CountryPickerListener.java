/*
 * Stand-in for the country picker library (com.mukesh.countrypicker), not the real library: only
 * the types and members that the app calls, written from its callers.
 */
package com.mukesh.countrypicker.interfaces;

/**
 * Told the picked country: its name, ISO code, dial code ("+98") and flag drawable (0 when there
 * is none).
 */
public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
