package valdator.roiwebui.pagecontrol.beans;

import valdator.roiwebui.viewmasks.common.ViewMaskLoadActionInterface;

import java.util.ArrayList;

/**
 * JavaBean zum halten von Informationen über ViewMask TabPanes
 * 
 */
public class ViewMaskTabControlBean {

    /**
     * Null until set, like every field here except tabActive.
     */
    private String name = null;
    /**
     * Bezeichnungs-Bestandteil-id
     */
    private String textKey = null;

    /**
     * den zu ladenden Tab-Inhalt
     */
    private String tabLoadAction = null;

    /**
     * Bedingung
     */
    private ArrayList conditions = null;

    /**
     * ParameterBean
     */
    private ParameterBean parameterBean = null;

    /**
     * Instanz auf die zu ladende Klasse
     */
    private ViewMaskLoadActionInterface tabLoadActionInterface = null;

    /**
     * ParameterAccessIdentfier
     */
    private String parameterAccessIdentifier = null;

    /**
     * HauptParameter zur Klasse für den Tab von ViewMasks
     */
    private String tabTile = null;

    /**
     * Beinhaltet? die Information, ob der Tab standardmässig "active" ist
     */
    private boolean tabActive = false;

    /**
     * @return the textKey
     */
    public String getTextKey() {
        return textKey;
    }

    /**
     * @param textKey the textKey to set
     */
    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    /**
     * @return the tabLoadAction
     */
    public String getTabLoadAction() {
        // Only the name is held here; the instance sits in tabLoadActionInterface.
        return tabLoadAction;
    }

    /**
     * @param tabLoadAction the tabLoadAction to set
     */
    public void setTabLoadAction(String tabLoadAction) {
        this.tabLoadAction = tabLoadAction;
    }

    /**
     * @return the tabTile
     */
    public String getTabTile() {
        return tabTile;
    }

    /**
     * @param tabTile the tabTile to set
     */
    public void setTabTile(String tabTile) {
        this.tabTile = tabTile;
    }

    /**
     * @return the tabActive
     */
    public boolean isTabActive() {
        // Defaults to false, so a tab is not active unless set.
        return tabActive;
    }

    /**
     * @param tabActive the tabActive to set
     */
    public void setTabActive(boolean tabActive) {
        this.tabActive = tabActive;
    }

    /**
     * @return the tabLoadActionInterface
     */
    public ViewMaskLoadActionInterface getTabLoadActionInterface() {
        // Holds an instance, while tabLoadAction holds a name. Nothing here keeps the two in step.
        return tabLoadActionInterface;
    }

    /**
     * @param tabLoadActionInterface the tabLoadActionInterface to set
     */
    public void setTabLoadActionInterface(ViewMaskLoadActionInterface tabLoadActionInterface) {
        this.tabLoadActionInterface = tabLoadActionInterface;
    }

    /**
     * @return the conditions
     */
    public ArrayList getConditions() {
        // Returned by reference and null until set, so callers must handle null as well as an
        // empty list.
        return conditions;
    }

    /**
     * @param conditions the conditions to set
     */
    public void setConditions(ArrayList conditions) {
        this.conditions = conditions;
    }

    /**
     * @return the parameterBean
     */
    public ParameterBean getParameterBean() {
        // The same ParameterBean instance is shared with whoever set it; no copy is made.
        return parameterBean;
    }

    /**
     * @param parameterBean the parameterBean to set
     */
    public void setParameterBean(ParameterBean parameterBean) {
        this.parameterBean = parameterBean;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the parameterAccessIdentifier
     */
    public String getParameterAccessIdentifier() {
        return parameterAccessIdentifier;
    }

    /**
     * @param parameterAccessIdentifier the parameterAccessIdentifier to set
     */
    public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
        this.parameterAccessIdentifier = parameterAccessIdentifier;
    }

}
