/*
 * Holds one configured class action: class name, action, URL, parameter identifier and two raw
 * Hashtables. The getters hand back the stored objects themselves, so a caller that changes a
 * returned table changes the bean.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.util.Hashtable;

/** Configured action of a class (ClassNameActionController). */
public class ClassNameActionControlBean {
    private String className = null;
    private String action = null;
    private String url = null;
    private String parameterIdentifier = null;
    /**
     * Raw Hashtable that stays null until set; the bean neither copies it nor checks its key or
     * value types.
     */
    private Hashtable parameters = null;
    /**
     * Kept apart from parameters; like that table, it is null until set and stored by reference.
     */
    private Hashtable transParameters = null;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getParameterIdentifier() {
        return parameterIdentifier;
    }

    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }

    public Hashtable getParameters() {
        return parameters;
    }

    public void setParameters(Hashtable parameters) {
        this.parameters = parameters;
    }

    public Hashtable getTransParameters() {
        return transParameters;
    }

    public void setTransParameters(Hashtable transParameters) {
        this.transParameters = transParameters;
    }
}
