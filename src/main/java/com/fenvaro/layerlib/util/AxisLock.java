/*
 * Four axis-lock states, each tied to a one-letter char, so a state can be stored as a char and
 * mapped back with fromValue.
 */
package com.fenvaro.layerlib.util;

public enum AxisLock {
    NONE('N'), VERTICAL('V'), HORIZONTAL('H'), BOTH('B');

    char mValue;

    AxisLock(char value) {
        mValue = value;
    }

    public char value() {
        return mValue;
    }

    public static AxisLock fromValue(char value) {
        switch (value) {
            case 'N':
                return NONE;
            case 'V':
                return VERTICAL;
            case 'H':
                return HORIZONTAL;
            case 'B':
                return BOTH;
        }
        // Any char other than N, V, H or B yields null, so callers must handle a missing lock.
        return null;
    }
}
