package oracle.dbtools.raptor.newscriptrunner.commands.net;

/**
 * One named net entry: the connect text a name stands for, with its description.
 */
public class Net {

    private final String name;
    private final String query;
    private final String description;

    public Net(String name, String query, String description) {
        this.name = name;
        this.query = query;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getQuery() {
        return query;
    }

    public String getDescription() {
        return description;
    }
}
