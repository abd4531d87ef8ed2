/*
 * One node in a tree of portal menu items. A main menu holds its children in portalMenuItems,
 * which has this same type, so nesting can go to any depth. Besides its name, translated text and
 * action, an item carries two name/value parameter lists and the access identifier of a parameter.
 */
package valdator.clientexecute.client.beans;

import java.io.Serializable;

/**
 * One portal menu item; a main menu holds its sub items.
 */
public class PortalMenuItemBean implements Serializable {

    private String name;
    private String translation;
    private String action;
    /**
     * Kept separate from parameterAccessIdentifier; this bean gives the two no fixed relation.
     */
    private String parameterIdentifier;
    private String parameterAccessIdentifier;
    /**
     * Names and values are held in two separate arrays, and this bean does not check that their
     * lengths match.
     */
    private String[] parameterNames;
    private String[] parameterValues;
    /**
     * A second name/value list, kept apart from parameterNames and parameterValues.
     */
    private String[] transParameterNames;
    private String[] transParameterValues;
    /**
     * Set on its own, apart from portalMenuItems; nothing here requires a main menu to have
     * children.
     */
    private boolean isMainMenu;
    private boolean isCustomEntry;
    /**
     * Because the items nest, serializing one item also walks every item below it.
     */
    private PortalMenuItemBean[] portalMenuItems;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getParameterIdentifier() {
        return parameterIdentifier;
    }

    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }

    public String getParameterAccessIdentifier() {
        return parameterAccessIdentifier;
    }

    public void setParameterAccessIdentifier(String parameterAccessIdentifier) {
        this.parameterAccessIdentifier = parameterAccessIdentifier;
    }

    public String[] getParameterNames() {
        return parameterNames;
    }

    public void setParameterNames(String[] parameterNames) {
        this.parameterNames = parameterNames;
    }

    public String[] getParameterValues() {
        return parameterValues;
    }

    public void setParameterValues(String[] parameterValues) {
        this.parameterValues = parameterValues;
    }

    public String[] getTransParameterNames() {
        return transParameterNames;
    }

    public void setTransParameterNames(String[] transParameterNames) {
        this.transParameterNames = transParameterNames;
    }

    public String[] getTransParameterValues() {
        return transParameterValues;
    }

    public void setTransParameterValues(String[] transParameterValues) {
        this.transParameterValues = transParameterValues;
    }

    /**
     * The getIs prefix means bean tools see the property as "isMainMenu".
     */
    public boolean getIsMainMenu() {
        return isMainMenu;
    }

    public void setIsMainMenu(boolean isMainMenu) {
        this.isMainMenu = isMainMenu;
    }

    public boolean getIsCustomEntry() {
        return isCustomEntry;
    }

    public void setIsCustomEntry(boolean isCustomEntry) {
        this.isCustomEntry = isCustomEntry;
    }

    public PortalMenuItemBean[] getPortalMenuItems() {
        return portalMenuItems;
    }

    public void setPortalMenuItems(PortalMenuItemBean[] portalMenuItems) {
        this.portalMenuItems = portalMenuItems;
    }
}
