package oracle.dbtools.extension.project.core.settings;

import java.util.List;

/**
 * One node of the project settings' definition (the bundled {@code projectDefaultSettings.json}):
 * a setting's name, type, default and allowed values, and whether it is public ({@code "Y"}:
 * written to a project's {@code .dbtools/project.config.json}); a group holds its children.
 */
public class Settings {
    private String name;
    private SettingTypes type;
    private String defaultVal;
    private String allowedVal;
    private String pub;
    private String description;
    private List<Settings> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public SettingTypes getType() {
        return type;
    }

    public void setType(SettingTypes type) {
        this.type = type;
    }

    public String getDefaultVal() {
        return defaultVal;
    }

    public void setDefaultVal(String defaultVal) {
        this.defaultVal = defaultVal;
    }

    public String getAllowedVal() {
        return allowedVal;
    }

    public void setAllowedVal(String allowedVal) {
        this.allowedVal = allowedVal;
    }

    public String getPub() {
        return pub;
    }

    public void setPub(String pub) {
        this.pub = pub;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<Settings> getChildren() {
        return children;
    }

    public void setChildren(List<Settings> children) {
        this.children = children;
    }
}
