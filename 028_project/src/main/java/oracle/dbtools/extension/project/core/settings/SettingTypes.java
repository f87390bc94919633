package oracle.dbtools.extension.project.core.settings;

/** The type of a project setting's value. */
public enum SettingTypes {
    STRING, INTEGER, BOOLEAN, OBJECT, ARRAY
}
