/*
 * Carries an integer event type with an optional parameter array, which is read back as an empty
 * array when none was given.
 */
package com.qq.e.comm.adevent;

public class ADEvent {
    private final int type;
    private final Object[] paras;

    public ADEvent(int type) {
        this(type, null);
    }

    public ADEvent(int type, Object[] paras) {
        this.type = type;
        this.paras = paras;
    }

    public Object[] getParas() {
        // A new empty array replaces null, so callers can loop over the result without a null
        // check.
        return (paras != null) ? paras : new Object[0];
    }

    public int getType() {
        return type;
    }
}
