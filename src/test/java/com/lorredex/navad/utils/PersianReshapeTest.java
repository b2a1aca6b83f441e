package com.lorredex.navad.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PersianReshapeTest {

    @Test
    public void lettersTakeTheirJoiningFormsAndOtherTextStays() {
        // seen, then lam-alef as one final ligature, then meem alone after the non-joining alef
        assertEquals("\uFEB3\uFEFC\uFEE1", PersianReshape.reshape("\u0633\u0644\u0627\u0645"));
        // Persian peh, yeh, sheen: initial, medial, final
        assertEquals("\uFB58\uFBFF\uFEB6", PersianReshape.reshape("\u067E\u06CC\u0634"));
        // a space ends the word; reh joins only the letter before it
        assertEquals("\uFEEB\uFB91\uFEAE \uFEE1", PersianReshape.reshape("\u0647\u06A9\u0631 \u0645"));
        assertEquals("Group B, 2:1", PersianReshape.reshape("Group B, 2:1"));
    }
}
