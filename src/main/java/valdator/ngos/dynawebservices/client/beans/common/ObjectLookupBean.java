/*
 * Serializable key that a caller fills in one of three ways: fullPath, objectId, or className with
 * name. Nothing here checks which fields are set; an unset objectId is 0 and unset strings are
 * null. MetaDbObjectLookupBean extends this key.
 */
package valdator.ngos.dynawebservices.client.beans.common;

import java.io.Serializable;

/**
 * Identifies a repository object by full path, by id or by class name plus name.
 */
public class ObjectLookupBean implements Serializable {

    private String fullPath;
    private long objectId;
    private String className;
    private String name;

    public String getFullPath() {
        return fullPath;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public long getObjectId() {
        return objectId;
    }

    public void setObjectId(long objectId) {
        this.objectId = objectId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
