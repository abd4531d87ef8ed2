/*
 * Holds one configured parameter set: an identifier, an action, two raw Hashtables, an access
 * identifier and a custom flag. Every value is stored and returned by reference, without copying
 * or checks.
 */
package valdator.roiwebui.pagecontrol.beans;

import java.util.Hashtable;

/** Configured parameter set: action, parameters and parameters to pass on. */
public class ParameterControlBean {
    private String parameterIdentifier = null;
    private String action = null;
    /**
     * Null until set; the getter returns this same table, so changes a caller makes to it show up
     * in the bean.
     */
    private Hashtable parameters = null;
    /**
     * Kept separate from parameters; it is also null until set and shared by reference.
     */
    private Hashtable transParameters = null;
    private String parameterAccessIdentifier = null;
    private boolean isCustom = false;

    public String getParameterIdentifier() {
        return parameterIdentifier;
    }

    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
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

    public String getParameterAccessIdentifier() {
        return parameterAccessIdentifier;
    }

    public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
        this.parameterAccessIdentifier = parameterAccessIdentifier;
    }

    /**
     * The get/set IsCustom pair makes bean introspection see a property named isCustom rather than
     * custom.
     */
    public boolean getIsCustom() {
        return isCustom;
    }

    public void setIsCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }
}
