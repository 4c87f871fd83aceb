/*
 * Stand-in for the 3270 host session library (a host and a device: a plain stand-in over an
 * in-memory host): the fields of the presentation space, in screen order.
 */
package com.ibm.eNetwork.ECL;

import java.util.Vector;

/**
 * The fields of a screen. The type argument filters them: 1 gives the input (unprotected)
 * fields, any other value all fields.
 */
public class ECLFieldList {
    private final Vector fields;

    ECLFieldList(Vector fields) {
        this.fields = fields;
    }

    /** Returns the first field of the type, or null. */
    public ECLField GetFirstField(int type) {
        return next(0, type);
    }

    /** Returns the field of the type after the given one, or null. */
    public ECLField GetNextField(ECLField field, int type) {
        return next(fields.indexOf(field) + 1, type);
    }

    /** Returns the field holding the position, or null. */
    public ECLField FindField(int pos) {
        for (int i = 0; i < fields.size(); i++) {
            ECLField f = (ECLField) fields.elementAt(i);
            if (f.contains(pos)) {
                return f;
            }
        }
        return null;
    }

    private ECLField next(int from, int type) {
        for (int i = from; i < fields.size(); i++) {
            ECLField f = (ECLField) fields.elementAt(i);
            if (type != 1 || !f.protect) {
                return f;
            }
        }
        return null;
    }
}
