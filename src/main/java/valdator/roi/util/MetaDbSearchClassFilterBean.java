/*
 * Serializable holder pairing a class name with its class id, both as strings; both start null and
 * are read and written only through the plain accessors.
 */
package valdator.roi.util;

import java.io.Serializable;

/**
 * A class enabled for searching in the MetaDb: its name and its class id.
 */
public class MetaDbSearchClassFilterBean implements Serializable {

    private String className = null;
    private String classId = null;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
