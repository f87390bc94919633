// Stand-in for the maker's application-language compiler (not served by any registry): a property of the
// application description: its name, its type (a key of Metametadata.getPropertyTypes()) and group.
package oracle.apexlang.metametadata;

public class Property {
    private final String name;
    private final String type;
    private final String groupName;

    public Property(String name, String type, String groupName) {
        this.name = name;
        this.type = type;
        this.groupName = groupName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getGroupName() {
        return groupName;
    }
}
