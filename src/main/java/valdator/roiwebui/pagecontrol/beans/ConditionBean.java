/*
 * Carries one Condition's handler class name; ConditionParserHelper only adds beans whose handler
 * is non-null.
 */
package valdator.roiwebui.pagecontrol.beans;

/** Condition of a mask tab: the class name of its ComparatorInterface handler. */
public class ConditionBean {
    private String conditionHandler = null;

    public String getConditionHandler() {
        return conditionHandler;
    }

    public void setConditionHandler(String conditionHandler) {
        this.conditionHandler = conditionHandler;
    }
}
