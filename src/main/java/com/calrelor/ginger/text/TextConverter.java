/*
 * Joins TranslationService segments of the input into one upper-cased string, taking the
 * translated text from type-2 segments and the original text from all others.
 */
package com.calrelor.ginger.text;

import java.util.ArrayList;

public class TextConverter {

    public static String translate(String words) {
        ArrayList<TranslationService.TranslationSegment> segments = TranslationService.getInstance().segment(words);
        StringBuilder stringBuilder = new StringBuilder();
        // A null or empty segment list yields an empty string.
        if (segments != null && segments.size() > 0) {
            for (TranslationService.TranslationSegment segment : segments) {
                if (2 == segment.type) {
                    stringBuilder.append(segment.translated);
                }
                else {
                    stringBuilder.append(segment.original);
                }
            }
        }
        return stringBuilder.toString().toUpperCase();
    }
}
