/*
 * A string hash set that keeps only non-null values longer than five characters.
 */
package app.mint;

import java.util.HashSet;

public class NonShortStringSet extends HashSet<String>
{
    public NonShortStringSet(final String[] array) {
        for (final String s : array) {
            this.addIfLongEnough(s);
        }
    }
    
    /**
     * A five-character string is dropped, while a six-character one is kept.
     */
    public void addIfLongEnough(final String s) {
        if (s != null && s.length() > 5) {
            this.add(s);
        }
    }
}
