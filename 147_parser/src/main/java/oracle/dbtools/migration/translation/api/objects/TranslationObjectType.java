/*
 * A closed set of object kinds, built as a type-safe enum. The private constructor means the
 * constants declared here are the only instances, so kinds can be compared with == and sorted by
 * name.
 */
package oracle.dbtools.migration.translation.api.objects;

/** The kinds of database object a translation reads or writes, by name. */
public final class TranslationObjectType implements Comparable<TranslationObjectType> {
    /**
     * Each constant's name is also what getName, getSimpleTypeName and toString return. The
     * combined kinds TABLE_OR_VIEW and PROCEDURE_OR_FUNCTION are kinds of their own, not unions
     * this class resolves.
     */
    public static final TranslationObjectType DATABASE_TYPE = new TranslationObjectType("DATABASE");
    public static final TranslationObjectType SCHEMA_TYPE = new TranslationObjectType("SCHEMA");
    public static final TranslationObjectType TABLE_TYPE = new TranslationObjectType("TABLE");
    public static final TranslationObjectType VIEW_TYPE = new TranslationObjectType("VIEW");
    public static final TranslationObjectType TABLE_OR_VIEW_TYPE = new TranslationObjectType("TABLE_OR_VIEW");
    public static final TranslationObjectType COLUMN_TYPE = new TranslationObjectType("COLUMN");
    public static final TranslationObjectType CONSTRAINT_TYPE = new TranslationObjectType("CONSTRAINT");
    public static final TranslationObjectType INDEX_TYPE = new TranslationObjectType("INDEX");
    public static final TranslationObjectType TRIGGER_TYPE = new TranslationObjectType("TRIGGER");
    public static final TranslationObjectType PROCEDURE_TYPE = new TranslationObjectType("PROCEDURE");
    public static final TranslationObjectType FUNCTION_TYPE = new TranslationObjectType("FUNCTION");
    public static final TranslationObjectType PROCEDURE_OR_FUNCTION_TYPE = new TranslationObjectType("PROCEDURE_OR_FUNCTION");
    public static final TranslationObjectType PACKAGE_TYPE = new TranslationObjectType("PACKAGE");
    public static final TranslationObjectType SEQUENCE_TYPE = new TranslationObjectType("SEQUENCE");
    public static final TranslationObjectType SYNONYM_TYPE = new TranslationObjectType("SYNONYM");
    public static final TranslationObjectType USER_TYPE = new TranslationObjectType("USER");
    public static final TranslationObjectType GROUP_TYPE = new TranslationObjectType("GROUP");
    public static final TranslationObjectType PRIVILEGE_TYPE = new TranslationObjectType("PRIVILEGE");
    public static final TranslationObjectType TABLESPACE_TYPE = new TranslationObjectType("TABLESPACE");
    public static final TranslationObjectType USERDATATYPE_TYPE = new TranslationObjectType("USERDATATYPE");
    public static final TranslationObjectType OTHEROBJECT_TYPE = new TranslationObjectType("OTHEROBJECT");

    /**
     * Never null, since every instance is given a literal here, which compareTo relies on.
     */
    private final String m_name;

    /**
     * Private, so no other class can make a kind. equals and hashCode stay Object's identity
     * versions, which suffices because each name has exactly one instance.
     */
    private TranslationObjectType(String name) {
        m_name = name;
    }

    /** The kind's name, e.g. PROCEDURE. */
    public String getSimpleTypeName() {
        return m_name;
    }

    public String getName() {
        return m_name;
    }

    /**
     * Orders alphabetically by name, not by declaration order: COLUMN sorts before TABLE because C
     * precedes T. Only the same constant compares as 0, since the names are distinct.
     */
    public int compareTo(TranslationObjectType o) {
        return m_name.compareTo(o.m_name);
    }

    @Override
    public String toString() {
        return m_name;
    }
}
