/*
 * Compares only the text after the last "--". Fixed-width yyyyMMdd-HHmmss text sorts lexically in
 * time order. A name without "--" is compared from its second character, since -1 plus 2 is 1.
 */
package com.garsadex.bugreport.logger;

import java.util.Comparator;

/**
 * Orders crash file names "crash-<process>--yyyyMMdd-HHmmss.<ext>" oldest first, by the time after "--".
 */
class CompareFileName implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        return lhs.substring(lhs.lastIndexOf("--") + 2).compareTo(rhs.substring(rhs.lastIndexOf("--") + 2));
    }
}
