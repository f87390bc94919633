package oracle.dbtools.oauth;

import java.math.BigDecimal;

/** An OAuth session of the database: its id and its state (the principal it was made for, as text). */
public class Session {
    public Session(BigDecimal id, String state) {
        this.id = id;
        this.state = state;
    }

    public BigDecimal getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    private final BigDecimal id;
    private final String state;
}
