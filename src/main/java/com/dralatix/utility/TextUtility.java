/*
 * Treats null and zero-length text alike as empty.
 */
package com.dralatix.utility;

/**
 * Text helpers.
 */
public class TextUtility {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
