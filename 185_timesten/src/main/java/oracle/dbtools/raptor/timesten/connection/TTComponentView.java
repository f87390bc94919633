package oracle.dbtools.raptor.timesten.connection;

import java.util.Properties;

import oracle.jdeveloper.db.ConnectionException;

/** Common interface of the panels used to enter TimesTen connection information. */
public interface TTComponentView {
    /**
     * Populates the Properties object with the connection information entered in the panel.
     * @param properties The properties object that the components will use to populate with the
     * required connection information.
     * @throws ConnectionException Thrown if not all the required parameters are specified.
     */
    void populateComponent(Properties properties) throws ConnectionException;

    /** Clear the content of the text fields in the panel. */
    void clear();

    /** Set the default prompts on the panel. */
    void setDefaultPrompts();
}
