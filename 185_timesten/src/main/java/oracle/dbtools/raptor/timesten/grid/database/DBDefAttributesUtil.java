/*
 * Reads the bundled attribute metadata JSON into one template list of typed attributes and hands
 * out copies of it. loadAttributes must run before getAttributes or getAttribute, because
 * allAttributes stays null until then; each load replaces the list. The group length passed in
 * shapes the topology and durability choices, so a different group length needs a new load. Copies
 * come from each subclass copy constructor, so callers can edit values without touching the
 * templates.
 */
package oracle.dbtools.raptor.timesten.grid.database;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonObject;
import javax.json.JsonReader;

import oracle.dbtools.raptor.timesten.Messages;

public class DBDefAttributesUtil {

    private ArrayList<DBDefAttribute> allAttributes = null;

    /**
     * Resource name, resolved relative to this class's package.
     */
    static final String JSON_FILE = "DBDefMetaData.json";

    /**
     * Keys and inputType values expected in the metadata file.
     */
    static final String JSON_ATTR = "attributes";
    static final String JSON_NAME = "name";
    static final String JSON_MANDATORY = "mandatory";
    static final String JSON_ATTR_TYPE = "attributeType";
    static final String JSON_DEF = "definition";
    static final String JSON_INPUT = "inputType";
    static final String JSON_DEFAULT = "default";
    static final String JSON_ENUM_VALS = "enumVals";
    static final String JSON_VAL = "value";
    static final String JSON_DIR = "directory";
    static final String JSON_ENUM = "enum";
    static final String JSON_BOOL = "boolean";
    static final String JSON_CONS = "constraint";
    static final String JSON_NUMB = "number";
    static final String JSON_STR = "custom";
    static final String JSON_MIN = "min";
    static final String JSON_MAX = "max";
    static final String JSON_SHOWDEF = "showEnumName";
    static final String JSON_UNITS = "units";
	
	
    final static Logger log = Logger.getLogger(DBDefAttributesUtil.class.getName());

    public DBDefAttributesUtil() {}

    /**
     * Any exception while reading or parsing, such as a missing key, is logged and turns the whole
     * result into null. Entries whose inputType matches no case are skipped without notice.
     */
    public ArrayList<DBDefAttribute> loadAttributes(int grouplen) {

        log.log(Level.INFO, "Loading database attributes from " + JSON_FILE);

        try {
            allAttributes = new ArrayList<>();

            // load attribute from json file
            JsonReader reader = Json.createReader(DBDefAttributesUtil.class.getResourceAsStream(JSON_FILE));
            JsonObject jsonSettings;
            try {
                jsonSettings = reader.readObject();
            } finally {
                reader.close();
            }
            JsonArray attributesList = jsonSettings.getJsonArray(JSON_ATTR);
            for (JsonObject att : attributesList.getValuesAs(JsonObject.class)) {
                String attName = att.getString(JSON_NAME);
                boolean mandatory = att.getBoolean(JSON_MANDATORY);
                // An unknown category string yields a null type; such attributes are returned only
                // by getAttributes(null).
                DBDefAttribute.DBDefAttributeType type = DBDefAttribute.DBDefAttributeType.fromString(att.getString(JSON_ATTR_TYPE));
                // The file stores a message key rather than the text, so definitions are localized
                // here.
                String definition = Messages.getString(att.getString(JSON_DEF));
                switch (att.getString(JSON_INPUT)) {
                    case JSON_DIR:
                        String dirDefault = att.getString(JSON_DEFAULT);
                        JsonObject cons = att.getJsonObject(JSON_CONS);
                        allAttributes.add(new DirectoryAttribute(attName, definition, type, dirDefault, mandatory));
                        break;
                    case JSON_ENUM:
                        JsonArray valsArray = att.getJsonArray(JSON_ENUM_VALS);
                        ArrayList<String> vals = new ArrayList<>();
                        ArrayList<String> names = new ArrayList<>();
                        String enumDefault = null;
                        boolean showName = att.getBoolean(JSON_SHOWDEF);
                        // For topology, each enum entry carries a group size "k"; only entries
                        // equal to grouplen are kept, and the first kept name becomes the default.
                        // In this branch the value list takes each entry's name and the display
                        // list its value, the reverse of the other branch. Example: with grouplen
                        // 2, entries with k 1 are dropped.
                        if (attName.equalsIgnoreCase("topology")) {
                            // keep only the topology entries that belong to the given group length
                            for (JsonObject ev : valsArray.getValuesAs(JsonObject.class)) {
                                int grp = ev.getInt("k");
                                if (grp == grouplen) {
                                    if (enumDefault == null)
                                        enumDefault = ev.getString("name");
                                    vals.add(ev.getString("name"));
                                    names.add(ev.getString("value"));
                                }
                            }
                        } else {
                            enumDefault = att.getString(JSON_DEFAULT);
                            for (JsonObject ev : valsArray.getValuesAs(JsonObject.class)) {
                                // Character set names are shown as written; other display names
                                // are message keys and get localized.
                                if (attName.equalsIgnoreCase("DatabaseCharacterSet"))
                                    names.add(ev.getString("name"));
                                else
                                    names.add(Messages.getString(ev.getString("name")));
                                vals.add(ev.getString("value"));
                            }
                        }
                        // With fewer than two members per group, durability is limited to the
                        // single choice "1", whatever the file lists. The default read from the
                        // file is kept as it is.
                        if (attName.equalsIgnoreCase("durability") && grouplen < 2){
                            names.clear();
                            vals.clear();
                            names.add("1");
                            vals.add("1");
                        }
                        allAttributes.add(new EnumAttribute(attName, definition, type, vals, names, enumDefault, mandatory, showName));
                        break;
                    case JSON_BOOL:
                        boolean boolDefault = att.getBoolean(JSON_DEFAULT);
                        allAttributes.add(new BooleanAttribute(attName, definition, type, boolDefault, mandatory));
                        break;
                    case JSON_NUMB:
                        int defInt = att.getInt(JSON_DEFAULT);
                        String units = att.getString(JSON_UNITS);
                        JsonObject iCons = att.getJsonObject(JSON_CONS);
                        // If the constraint object is missing (null, so getInt throws) or lacks
                        // min or max, the catch clears hasMinMax and the constructor without a
                        // maximum is used. Example: constraint {"min":1} sets min to 1, then
                        // reading max throws, so the min-only constructor gets 1.
                        int min = 0, max = 0;
                        boolean hasMinMax = true;
                        try {
                            min = iCons.getInt(JSON_MIN);
                            max = iCons.getInt(JSON_MAX);
                        } catch (Exception e) {
                            hasMinMax = false;
                        }
                        // The bounded constructor takes max before min.
                        if (hasMinMax)
                            allAttributes.add(new NumberAttribute(attName, definition, type, defInt,
                                max, min, mandatory, units));
                        else
                            allAttributes.add(new NumberAttribute(attName, definition, type, defInt,
                                min, mandatory, units));
                        break;
                    case JSON_STR:
                        allAttributes.add(new CustomAttribute(attName, definition, type, mandatory));
                        break;
                }
            }
        } catch (Exception e) {
            log.log(Level.SEVERE, "While reading attributes:" + e.getMessage());
            return null;
        }

        return allAttributes;
    }

    /**
     * A null type returns every attribute. Each result is a fresh copy, so changes do not reach
     * the templates.
     */
    public ArrayList<DBDefAttribute> getAttributes(DBDefAttribute.DBDefAttributeType type) {

        ArrayList<DBDefAttribute> attributes = new ArrayList<>();

        for (DBDefAttribute attribute : this.allAttributes) {
            if (type == null || attribute.getAttributeType() == type) {
                attributes.add(getCopy(attribute));
            }
        }

        return attributes;
    }

    /**
     * The name match ignores case and returns the first hit. An unknown name yields a new empty
     * CustomAttribute instead of null, so unknown names still get an editable free-text attribute.
     */
    public DBDefAttribute getAttribute(String attributeName) {
        for (DBDefAttribute attribute : this.allAttributes) {
            if (attribute.getAttribute().equalsIgnoreCase(attributeName)) {
                return getCopy(attribute);
            }
        }

        return new CustomAttribute(attributeName, "");
    }

    /**
     * Checks each known subclass and calls its copy constructor; any other subclass yields null.
     */
    private DBDefAttribute getCopy(DBDefAttribute attribute) {
        if (attribute instanceof BooleanAttribute) {
            return new BooleanAttribute((BooleanAttribute) attribute);
        }
        if (attribute instanceof DirectoryAttribute) {
            return new DirectoryAttribute((DirectoryAttribute) attribute);
        }
        if (attribute instanceof EnumAttribute) {
            return new EnumAttribute((EnumAttribute) attribute);
        }
        if (attribute instanceof NumberAttribute) {
            return new NumberAttribute((NumberAttribute) attribute);
        }
        if (attribute instanceof CustomAttribute) {
            return new CustomAttribute((CustomAttribute) attribute);
        }

        return null;
    }
}
