package oracle.dbtools.raptor.navigator.db.model;

import javax.swing.Icon;

/**
 * What the navigator shows for a folder of one object type; folders are ordered by weight (lowest
 * first).
 */
public class DatabaseFolder extends DatabaseItem {
    private final double m_weight;

    public DatabaseFolder(String label, Icon icon, double weight) {
        super(label, icon);
        m_weight = weight;
    }

    public double getWeight() {
        return m_weight;
    }
}
