package valdator.roiwebui.pagecontrol.beans;

import valdator.roiwebui.editmasks.common.EditMaskLoadActionInterface;
import valdator.roiwebui.editmasks.common.EditMaskSaveActionInterface;

import java.util.ArrayList;

/**
 * JavaBean zur Informationenthaltung über EditMask TabPanes
 * 
 */
public class EditMaskTabControlBean {

    /**
     * Optische Bezeichnung der EditMask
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
     * den zu speichernden Tab-Inhalt
     */
    private String tabSaveAction = null;

    /**
     * Instanz auf die zu ladende Klasse
     */
    private EditMaskLoadActionInterface tabLoadActionInterface = null;

    /**
     * Instanz auf die zu speichernde Klasse
     */
    private EditMaskSaveActionInterface tabSaveActionInterface = null;

    /**
     * HauptParameter zur Klasse für den Tab von EditMasks
     */
    private String tabTile = null;

    /**
     * Beinhaltet? die Information, ob der Tab standardmässig "active" ist
     */
    private boolean tabActive = false;

    /**
     * ParameterAccessIdentifier
     */
    private String parameterAccessIdentifier = null;

    /**
     * Bedingungen, die erfüllt sein müssen, damit dieser Tab angezeigt wird
     */
    private ArrayList conditions = null;

    /**
     * ParameterBean
     */
    private ParameterBean parameterBean = null;

    /**
     * @return the textKey
     */
    public String getTextKey() {
        return this.textKey;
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
        // Only the name is held here; the matching instance sits in tabLoadActionInterface.
        return this.tabLoadAction;
    }

    /**
     * @param tabLoadAction the tabLoadAction to set
     */
    public void setTabLoadAction(String tabLoadAction) {
        this.tabLoadAction = tabLoadAction;
    }

    /**
     * @return the tabSaveAction
     */
    public String getTabSaveAction() {
        return this.tabSaveAction;
    }

    /**
     * @param tabSaveAction the tabSaveAction to set
     */
    public void setTabSaveAction(String tabSaveAction) {
        this.tabSaveAction = tabSaveAction;
    }

    /**
     * @return the tabTile
     */
    public String getTabTile() {
        return this.tabTile;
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
        return this.tabActive;
    }

    /**
     * @param tabActive the tabActive to set
     */
    public void setTabActive(boolean tabActive) {
        this.tabActive = tabActive;
    }

    /**
     * @return the name
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the tabLoadActionInterface
     */
    public EditMaskLoadActionInterface getTabLoadActionInterface() {
        // Holds an instance, while tabLoadAction holds a name. Nothing here keeps the two in step.
        return this.tabLoadActionInterface;
    }

    /**
     * @param tabLoadActionInterface the tabLoadActionInterface to set
     */
    public void setTabLoadActionInterface(EditMaskLoadActionInterface tabLoadActionInterface) {
        this.tabLoadActionInterface = tabLoadActionInterface;
    }

    /**
     * @return the tabSaveActionInterface
     */
    public EditMaskSaveActionInterface getTabSaveActionInterface() {
        // Holds an instance, while tabSaveAction holds a name. Nothing here keeps the two in step.
        return this.tabSaveActionInterface;
    }

    /**
     * @param tabSaveActionInterface the tabSaveActionInterface to set
     */
    public void setTabSaveActionInterface(EditMaskSaveActionInterface tabSaveActionInterface) {
        this.tabSaveActionInterface = tabSaveActionInterface;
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
        // Replaces any earlier list.
        this.conditions = conditions;
    }

}
