/*
 * Key, mode and two defaults held by each setting entry.
 */
package com.dorvivia.snail.c;

abstract class PrefEntry {
    protected String key;
    protected int type;
    protected Object primaryValue;
    protected Object secondaryValue;
    PrefEntry() {
    }

}
