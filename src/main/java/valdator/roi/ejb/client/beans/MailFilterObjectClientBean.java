/*
 * Client bean for mail filters, stored as file objects. It holds sort order, action code, flags,
 * and parallel arrays of action parameter names and values and of search attributes and values.
 * Setters write AttributeValues, and getters read them back. Action parameters can also be looked
 * up by name through a table built lazily from the two parallel parameter arrays.
 */
package valdator.roi.ejb.client.beans;

import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Hashtable;

public class MailFilterObjectClientBean extends FileObjectClientBean implements Serializable {

    public static String CLASS_NAME = "MAILFILTEROBJECT";

    public static final String SORTORDER_ATTRIBUTE = "SORTORDER";
    public static final String ACTION_ATTRIBUTE = "ACTION";
    public static final String ACTIVE_ATTRIBUTE = "ACTIVE";
    public static final String ALLINCOMING_ATTRIBUTE = "ALLINCOMING";
    public static final String ACTIONPARAMETERNAMES_ATTRIBUTE = "ACTIONPARAMETERNAMES";
    public static final String ACTIONPARAMETERVALUES_ATTRIBUTE = "ACTIONPARAMETERVALUES";
    public static final String MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE = "MAILFILTERSEARCHATTRIBUTES";
    public static final String MAILFILTERSEARCHVALUES_ATTRIBUTE = "MAILFILTERSEARCHVALUES";
    public static final String GLOBAL_ATTRIBUTE = "GLOBAL";
    public static final String STOPFILTER_ATTRIBUTE = "STOPFILTER";
    /**
     * Action codes stored in the ACTION attribute through setAction and read back by getAction.
     */
    public static final int MAILFILTERACTION_NOACTION = 0;
    public static final int MAILFILTERACTION_MOVE = 1;
    public static final int MAILFILTERACTION_DELETE = 2;
    public static final int MAILFILTERACTION_SENDANSWER = 3;
    public static final int MAILFILTERACTION_FORWARD_WITHSTORE = 4;
    public static final int MAILFILTERACTION_FORWARD_WITHOUTSTORE = 5;
    public static final int MAILFILTERACTION_STARTWORKFLOW = 6;
    /**
     * Name-to-value cache for getActionParameter. It is built on first use and never rebuilt, so
     * later calls to setActionParameterNames or setActionParameterValues are not reflected in it.
     */
    private Hashtable parameterTable = null;

    public MailFilterObjectClientBean() {
    }

    @Override
    public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception {
        return new MailFilterObjectClientBeanDefinition(sessionController);
    }

    public void setSortorder(long value) throws Exception {
        setAttribute(SORTORDER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAction(int value) throws Exception {
        setAttribute(ACTION_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setActive(boolean value) throws Exception {
        setAttribute(ACTIVE_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setAllIncoming(boolean value) throws Exception {
        setAttribute(ALLINCOMING_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public long getSortorder() throws Exception {
        return getAttribute(SORTORDER_ATTRIBUTE).getLong();
    }

    public int getAction() throws Exception {
        return getAttribute(ACTION_ATTRIBUTE).getInteger();
    }

    public boolean getActive() throws Exception {
        return getAttribute(ACTIVE_ATTRIBUTE).getBoolean();
    }

    public boolean getAllIncoming() throws Exception {
        return getAttribute(ALLINCOMING_ATTRIBUTE).getBoolean();
    }

    /**
     * Names and values are parallel arrays; index i of one pairs with index i of the other in
     * getActionParameter.
     */
    public void setActionParameterNames(String[] s) throws Exception {
        setAttribute(ACTIONPARAMETERNAMES_ATTRIBUTE, AttributeValue.newAttributeValueObject(s));
    }

    public void setActionParameterValues(String[] s) throws Exception {
        setAttribute(ACTIONPARAMETERVALUES_ATTRIBUTE, AttributeValue.newAttributeValueObject(s));
    }

    public void setMailFilterSearchAttributes(String[] s) throws Exception {
        setAttribute(MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE, AttributeValue.newAttributeValueObject(s));
    }

    public void setMailFilterSearchValues(String[] s) throws Exception {
        setAttribute(MAILFILTERSEARCHVALUES_ATTRIBUTE, AttributeValue.newAttributeValueObject(s));
    }

    public void setGlobal(boolean value) throws Exception {
        setAttribute(GLOBAL_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public void setStopFilter(boolean value) throws Exception {
        setAttribute(STOPFILTER_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
    }

    public String[] getActionParameterNames() throws Exception {
        return getAttribute(ACTIONPARAMETERNAMES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getActionParameterValues() throws Exception {
        return getAttribute(ACTIONPARAMETERVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getMailFilterSearchAttributes() throws Exception {
        return getAttribute(MAILFILTERSEARCHATTRIBUTES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public String[] getMailFilterSearchValues() throws Exception {
        return getAttribute(MAILFILTERSEARCHVALUES_ATTRIBUTE).getStringArrayObject(sessionController);
    }

    public boolean getGlobal() throws Exception {
        return getAttribute(GLOBAL_ATTRIBUTE).getBoolean();
    }

    public boolean getStopFilter() throws Exception {
        return getAttribute(STOPFILTER_ATTRIBUTE).getBoolean();
    }

    /**
     * Pairs names and values by index on the first call, then answers from the cache. For example,
     * names {"to","subject"} with values {"x@y"} give only "to" = "x@y", and a lookup of "subject"
     * returns null. A repeated name keeps its later value. A null name paired with a non-null
     * value, or a null attrName, throws NullPointerException from Hashtable.
     */
    public String getActionParameter(String attrName) throws Exception {
        if (parameterTable == null) {
            parameterTable = new Hashtable();
            String[] paramNames = getActionParameterNames();
            String[] paramValues = getActionParameterValues();
            if (paramNames != null) {
                int len = paramNames.length;
                for (int i = 0; i < len; i++) {
                    // names without a matching value are skipped
                    if (paramValues != null && i < paramValues.length && paramValues[i] != null) {
                        parameterTable.put(paramNames[i], paramValues[i]);
                    }
                }
            }
        }
        return (String) parameterTable.get(attrName);
    }
}
