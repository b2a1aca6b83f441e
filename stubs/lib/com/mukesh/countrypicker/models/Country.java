/*
 * Stand-in for the country picker library (com.mukesh.countrypicker), not the real library: only
 * the types and members that the app calls, written from its callers.
 */
package com.mukesh.countrypicker.models;

/**
 * A country: ISO code, name and dial code ("+98").
 */
public class Country {
    private String code;
    private String name;
    private String dialCode;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDialCode() {
        return dialCode;
    }

    public void setDialCode(String dialCode) {
        this.dialCode = dialCode;
    }
}
