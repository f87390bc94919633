package oracle.dbtools.scheduler.panels.common.repeatinterval.model;

/** A schedule object of the database, by owner (which may be left out) and name. */
public class NamedSchedule implements ClauseElement, Comparable<NamedSchedule> {
    private final String owner;
    private final String name;

    public NamedSchedule(String owner, String name) {
        this.owner = owner;
        this.name = name;
    }

    /** A name as written in a clause: {@code NAME} or {@code OWNER.NAME}, quoted where it must be. */
    public static NamedSchedule parse(String text) {
        // names outside quotes are not case sensitive: they stand for their upper case
        StringBuilder sb = new StringBuilder();
        boolean quoted = false;
        for (char c : text.trim().toCharArray()) {
            quoted ^= c == '"';
            sb.append(quoted ? c : Character.toUpperCase(c));
        }
        QualifiedIdentifier id = new QualifiedIdentifier(sb.toString());
        Identifier user = id.getUserNameId();
        String owner = user == null ? null : user.getId(false);
        return new NamedSchedule(owner != null && owner.length() == 0 ? null : owner, id.getObjectNameId().getId(false));
    }

    public String getOwner() {
        return owner;
    }

    public String getName() {
        return name;
    }

    @Override
    public StringBuilder buildClause(StringBuilder sb) {
        return sb.append(toString());
    }

    @Override
    public String toString() {
        return new QualifiedIdentifier(owner, name).getId();
    }

    @Override
    public int compareTo(NamedSchedule o) {
        return toString().compareTo(o.toString());
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
