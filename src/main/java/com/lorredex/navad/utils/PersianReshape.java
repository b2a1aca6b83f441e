package com.lorredex.navad.utils;

/**
 * Replaces Persian/Arabic letters by their contextual presentation forms (isolated, final,
 * initial, medial, and the lam-alef ligatures), for fonts and devices that do not shape Arabic
 * script themselves. The text stays in logical order; anything that is not an Arabic letter is
 * copied unchanged.
 */
public class PersianReshape {

    private static final char TATWEEL = '\u0640';

    /**
     * Forms of U+0621..U+063A and U+0641..U+064A follow each other in U+FE80..U+FEF4 in the order
     * isolated, final, initial, medial; these are the number of forms of each letter in turn.
     */
    private static final String ARABIC_FORMS = "12222424244444222244444444" + "4444444224";

    /**
     * Persian letters outside that range: letter, its isolated form and its number of forms.
     */
    private static final char[][] PERSIAN_FORMS = {
            {'\u067E', '\uFB56', 4}, {'\u0686', '\uFB7A', 4}, {'\u0698', '\uFB8A', 2},
            {'\u06A9', '\uFB8E', 4}, {'\u06AF', '\uFB92', 4}, {'\u06CC', '\uFBFC', 4}};

    /**
     * Alef variants that join a preceding lam into one ligature, and the ligature's isolated form.
     */
    private static final String LAM_ALEF = "\u0622\u0623\u0625\u0627";
    private static final String LAM_ALEF_FORMS = "\uFEF5\uFEF7\uFEF9\uFEFB";

    public static String reshape(String text) {
        if (text == null)
            return null;
        StringBuilder out = new StringBuilder(text.length());
        int length = text.length();
        for (int i = 0; i < length; i++) {
            char c = text.charAt(i);
            int forms = formCount(c);
            if (forms == 0) {
                out.append(c);
                continue;
            }
            boolean joinsPrevious = joinsForward(previousLetter(text, i));
            if (c == '\u0644' && i + 1 < length && LAM_ALEF.indexOf(text.charAt(i + 1)) >= 0) {
                char ligature = LAM_ALEF_FORMS.charAt(LAM_ALEF.indexOf(text.charAt(i + 1)));
                out.append((char) (ligature + (joinsPrevious ? 1 : 0)));
                i++;
                continue;
            }
            if (c == TATWEEL) {
                out.append(c);
                continue;
            }
            boolean joinsNext = forms == 4 && formCount(nextLetter(text, i)) > 1;
            int form;
            if (joinsPrevious && joinsNext)
                form = 3;
            else if (joinsNext)
                form = 2;
            else if (joinsPrevious && forms > 1)
                form = 1;
            else
                form = 0;
            out.append((char) (isolatedForm(c) + form));
        }
        return out.toString();
    }

    /**
     * 4 for a letter that joins on both sides, 2 for one that joins only the letter before it, 1
     * for hamza, 0 for anything that is not a letter. Tatweel counts as joining on both sides.
     */
    private static int formCount(char c) {
        if (c == TATWEEL)
            return 4;
        if (c >= '\u0621' && c <= '\u063A')
            return ARABIC_FORMS.charAt(c - '\u0621') - '0';
        if (c >= '\u0641' && c <= '\u064A')
            return ARABIC_FORMS.charAt(c - '\u0641' + 26) - '0';
        for (char[] persian : PERSIAN_FORMS)
            if (persian[0] == c)
                return persian[2];
        return 0;
    }

    private static char isolatedForm(char c) {
        for (char[] persian : PERSIAN_FORMS)
            if (persian[0] == c)
                return persian[1];
        int index = c <= '\u063A' ? c - '\u0621' : c - '\u0641' + 26;
        char form = '\uFE80';
        for (int i = 0; i < index; i++)
            form += ARABIC_FORMS.charAt(i) - '0';
        return form;
    }

    private static boolean joinsForward(char c) {
        return formCount(c) == 4;
    }

    /**
     * The nearest letter before index, skipping the vowel marks, which do not break joining; 0 if
     * there is none.
     */
    private static char previousLetter(String text, int index) {
        for (int i = index - 1; i >= 0; i--) {
            if (!isMark(text.charAt(i)))
                return text.charAt(i);
        }
        return 0;
    }

    private static char nextLetter(String text, int index) {
        for (int i = index + 1; i < text.length(); i++) {
            if (!isMark(text.charAt(i)))
                return text.charAt(i);
        }
        return 0;
    }

    private static boolean isMark(char c) {
        return (c >= '\u064B' && c <= '\u065F') || c == '\u0670';
    }
}
