package oracle.dbtools.migration.translation.api.objects;

/** A database a translation reads from or writes to, by its name. */
public class TranslationDatabase {
    private final String m_name;

    public TranslationDatabase(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
