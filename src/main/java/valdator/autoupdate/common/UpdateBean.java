/*
 * Holds one Update element from an update XML, together with the module named on that file's root
 * element. parseUpdates fills it, and UpdateComparator orders it by version and then by module.
 */
package valdator.autoupdate.common;

import java.io.Serializable;

/**
 * One application update of a module: from version to updateToVersion by updateClass.
 */
public class UpdateBean implements Serializable {

    private String module = null;
    /**
     * The version the update applies to; UpdateComparator compares it part by part.
     */
    private String version = null;
    private String updateToVersion = null;
    /**
     * A class name kept as plain text; nothing here loads or checks it.
     */
    private String updateClass = null;
    private String description = null;

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUpdateToVersion() {
        return updateToVersion;
    }

    public void setUpdateToVersion(String updateToVersion) {
        this.updateToVersion = updateToVersion;
    }

    public String getUpdateClass() {
        return updateClass;
    }

    public void setUpdateClass(String updateClass) {
        this.updateClass = updateClass;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
