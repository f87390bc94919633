// Stand-in for the maker's application-language compiler (not served by any registry): a kind of
// component (application, page, region, ...), named in the singular and plural, and a property as a
// component of that kind holds it.
package oracle.apexlang.metametadata;

public class ComponentType {
    public static class Name {
        private final String singular;
        private final String plural;

        public Name(String singular, String plural) {
            this.singular = singular;
            this.plural = plural;
        }

        public String getSingular() {
            return singular;
        }

        public String getPlural() {
            return plural;
        }
    }

    public static class ComponentProperty {
        private final String propertyName;
        private final String groupName;

        public ComponentProperty(String propertyName, String groupName) {
            this.propertyName = propertyName;
            this.groupName = groupName;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public String getGroupName() {
            return groupName;
        }
    }

    private final Name name;

    public ComponentType(Name name) {
        this.name = name;
    }

    public Name getName() {
        return name;
    }
}
