/*
 * Builds an ordered list of TranslationSegment values from a string so it can be shown with
 * pinyin. Each Han character becomes its own segment carrying its reading, and the characters
 * between Han characters are gathered into a single segment that repeats them unchanged. One
 * shared instance is created on the first getInstance call. It holds a single ICU Transliterator
 * that segment uses for every Han character.
 */
package com.calrelor.ginger.text;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits text into segments and gives each Chinese character its pinyin (without tones), through
 * the platform's ICU transliterator.
 */
public class TranslationService {

    /**
     * Values of TranslationSegment.type. TYPE_ORIGINAL marks a run that is copied as is;
     * TYPE_TRANSLATED marks one Han character with its reading.
     */
    public static final int TYPE_ORIGINAL = 1;
    public static final int TYPE_TRANSLATED = 2;

    private static TranslationService instance;

    private Transliterator transliterator;

    public static synchronized TranslationService getInstance() {
        if (instance == null) {
            instance = new TranslationService();
        }
        return instance;
    }

    private TranslationService() {
        // Han-Latin gives pinyin with tone marks, and Latin-ASCII then drops the diacritics, so 你
        // comes out as ni rather than nǐ.
        transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /**
     * One TYPE_TRANSLATED segment per Chinese character, and one TYPE_ORIGINAL segment for each run
     * of other characters. A null or empty text gives an empty list.
     */
    public ArrayList<TranslationSegment> segment(String words) {
        ArrayList<TranslationSegment> segments = new ArrayList<>();
        if (words == null) {
            return segments;
        }
        StringBuilder other = new StringBuilder();
        // The loop steps by code point rather than by char, so a Han character outside the Basic
        // Multilingual Plane, stored as a surrogate pair, stays one segment.
        for (int i = 0; i < words.length(); ) {
            int cp = words.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            // ch.length() is 1 or 2, the number of chars this code point used.
            i += ch.length();
            // Punctuation such as the ideographic comma belongs to the COMMON script, not HAN, so
            // it stays in the run of other characters.
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                // The pending run is flushed before the Han segment is added, which keeps segments
                // in text order. For example, "我a1你" gives 我/wo, then "a1"/"a1", then 你/ni.
                if (other.length() > 0) {
                    segments.add(new TranslationSegment(TYPE_ORIGINAL, other.toString(), other.toString()));
                    other.setLength(0);
                }
                segments.add(new TranslationSegment(TYPE_TRANSLATED, ch, transliterator.transliterate(ch)));
            } else {
                other.append(ch);
            }
        }
        // When the text ends with non-Han characters they are still in the buffer; without this
        // step the tail would be lost.
        if (other.length() > 0) {
            segments.add(new TranslationSegment(TYPE_ORIGINAL, other.toString(), other.toString()));
        }
        return segments;
    }

    /**
     * For TYPE_ORIGINAL segments, original and translated hold the same run.
     */
    public static class TranslationSegment {
        public int type;
        public String original;
        public String translated;

        public TranslationSegment(int type, String original, String translated) {
            this.type = type;
            this.original = original;
            this.translated = translated;
        }
    }
}
