package oracle.dbtools.raptor.controls;

/** A combo box of the named connections to Oracle databases (JDBC subtype oraJDBC). */
public class OracleConnectionComboBox extends DBConnectionComboBox {
    public OracleConnectionComboBox() {
        super(new String[] { "oraJDBC" }); //$NON-NLS-1$
    }
}
