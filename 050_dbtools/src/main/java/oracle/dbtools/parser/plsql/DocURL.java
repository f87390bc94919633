package oracle.dbtools.parser.plsql;

/**
 * A page of the database documentation that a suggestion comes from: its manual and the page.
 */
public class DocURL {
    /** The manuals, by the name their pages are kept under. */
    public enum Manual {
        SQL("sqlrf"), PLSQL("lnpls"), SQLPLUS("sqpug");

        final String book;

        Manual(String book) {
            this.book = book;
        }
    }

    /** Where the manuals are published (the system property oracle.dbtools.doc.url). */
    private static final String BASE = System.getProperty("oracle.dbtools.doc.url", ""); //$NON-NLS-1$ //$NON-NLS-2$

    private final Manual m_manual;
    private final String m_page;

    public DocURL(Manual manual, String page) {
        m_manual = manual;
        m_page = page;
    }

    /** A page of the manual named man (SQL, PLSQL, SQLPLUS). */
    public DocURL(String man, String page) {
        this(Manual.valueOf(man.toUpperCase()), page);
    }

    /** Where the page is published. */
    public String getPublicURL() {
        return BASE + m_manual.book + "/" + m_page; //$NON-NLS-1$
    }
}
