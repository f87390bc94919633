package oracle.dbtools.raptor.datatypes.objects;

import oracle.sql.INTERVALDS;

/**
 * An INTERVAL DAY TO SECOND value; its text is the datum's ("+D HH:MM:SS.fffffffff"), which the
 * scheduler's dialogs compare with the text of their interval fields.
 */
public class OraINTERVALDS {

    private final INTERVALDS datum;

    public static OraINTERVALDS getInstance(final INTERVALDS value) {
        return value != null ? new OraINTERVALDS(value) : null;
    }

    protected OraINTERVALDS(final INTERVALDS datum) {
        this.datum = datum;
    }

    public INTERVALDS getDatum() {
        return datum;
    }

    @Override
    public String toString() {
        return datum.stringValue();
    }
}
