/*
 * Base for one database-definition attribute: name, help text, category, mandatory flag, and a
 * typed current and default value. Subclasses decide, through the abstract methods, how the value
 * is parsed from text, shown, checked and written out. This class supplies naming, category
 * lookup, comparison and password detection. The copy constructor copies only the shared fields,
 * so each subclass copy constructor must also copy value and defaultValue.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import oracle.dbtools.raptor.timesten.Messages;

public abstract class DBDefAttribute<T> {

    protected String attributeName;
    private String definition;
    private DBDefAttributeType attributeType;
    private boolean mandatory;
    protected T value;
    protected T defaultValue;

    /**
     * Categories an attribute can belong to; each pairs the key used in the metadata file with a
     * localized display name.
     */
    public enum DBDefAttributeType {

        DATASTORE("database", Messages.getString("TimesTenGrid.datastoreAttribute")),
        FIRST_CONNECTION("firstconnection", Messages.getString("TimesTenGrid.firstConnectionAttribute")),
        GENERAL_CONNECTION("generalconnection", Messages.getString("TimesTenGrid.generalConnectionAttribute")),
        CUSTOM("custom", Messages.getString("TimesTenGrid.customAttribute"));

        private String jsonName;
        private String showName;

        DBDefAttributeType(String jsonName, String showName) {
            this.jsonName = jsonName;
            this.showName = showName;
        }

        public String getJsonName() {
            return jsonName;
        }

        public String getShowName(){
            return this.showName;
        }

        /**
         * Returning the display name means the constant shows its localized label wherever it is
         * turned into text.
         */
        public String toString(){
            return this.showName;
        }

        /**
         * Matches the metadata key ignoring case, so "Database" yields DATASTORE; null or an
         * unknown key yields null.
         */
        public static DBDefAttributeType fromString(String text) {
            if (text!=null) {
                for (DBDefAttributeType type : DBDefAttributeType.values()) {
                    if (text.equalsIgnoreCase(type.getJsonName())) {
                        return type;
                    }
                }
            }
            return null;
        }

        /**
         * Display names in declaration order, one per constant.
         */
        public static String[] getNames(){
            String[] names = new String[DBDefAttributeType.values().length];
            int i=0;
            for (DBDefAttributeType type : DBDefAttributeType.values()) {
                names[i++]=type.getShowName();
            }
            return names;
        }
    }

    public DBDefAttribute(String attribute, String definition, DBDefAttributeType attributeType, boolean mandatory) {
        this.attributeName = attribute;
        this.definition = definition;
        this.attributeType = attributeType;
        this.mandatory = mandatory;
    }

    // Used for cloning the object
    public DBDefAttribute(DBDefAttribute att) {
        this.attributeName = att.getAttribute();
        this.definition = att.getDefinition();
        this.attributeType = att.getAttributeType();
        this.mandatory = att.isMandatory();
    }

    public T getDefaultValue(){
        return this.defaultValue;
    }

    public DBDefAttributeType getAttributeType() {
        return attributeType;
    }

    public boolean isMandatory() {
        return this.mandatory;
    }

    public void setAttributeType(DBDefAttributeType attributeType) {
        this.attributeType = attributeType;
    }

    public String getAttribute() {
        return attributeName;
    }

    public void setAttribute(String attribute) {
        this.attributeName = attribute;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    @Override
    public String toString(){
        return getAttribute();
    }

    public void setValueToDefault() {
        this.value = this.defaultValue;
    }

    public abstract T getValue();
    public abstract void setValue(T value);
    public abstract void setValueFromString(String value);
    public abstract String getValueAsString();
    public abstract boolean isValid();
    public abstract String getErrorMessage();
    public abstract String getDBDefValue();

    public boolean isSameAttribute(DBDefAttribute obj) {
        return this.getAttribute().equalsIgnoreCase(obj.getAttribute());
    }

    /**
     * Takes a DBDefAttribute rather than Object, so it is chosen only when the argument's static
     * type is DBDefAttribute. It compares the names and the display strings, both ignoring case;
     * for example, two Boolean attributes with the same name that both show the yes text are
     * equal.
     */
    public boolean equals(DBDefAttribute obj) {
        return this.isSameAttribute(obj) && this.getValueAsString().equalsIgnoreCase(obj.getValueAsString());
    }

    public boolean isPasswordAttribute() {
        return this.isPasswordAttribute(this.attributeName);
    }

    /**
     * Lower-cases the name and checks for either substring, so "PWDCrypt" and "AdminPassword" both
     * count as passwords.
     */
    public static boolean isPasswordAttribute(String attributeName) {
        attributeName = attributeName.toLowerCase();
        if (attributeName.contains("pwd") || attributeName.contains("password")) {
            return true;
        }

        return false;
    }
}
