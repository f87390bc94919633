package oracle.dbtools.raptor.navigator.plsql;

/**
 * A member a PL/SQL unit declares (a procedure, function, type, variable): its name, kind, where
 * its declaration starts in the text, and the declaration's text (its tool tip).
 */
public class Member {
    public final String name;
    public final String type;
    public final int codeOffset;
    public final String tooltip;

    public Member(String name, String type, int codeOffset, String tooltip) {
        this.name = name;
        this.type = type;
        this.codeOffset = codeOffset;
        this.tooltip = tooltip;
    }

    @Override
    public String toString() {
        return name;
    }
}
