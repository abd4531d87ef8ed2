package valdator.roiwebui.pagecontrol.actionforms;

import valdator.roiwebui.portal.actionforms.TabActionForm;

/**
 * ActionForm zur Steuerung eines Miniloaders Objekt zum Laden einer bestimmten
 * Seite. Geerbte Klasse von {@link TabActionForm} zur Implementierung der durch
 * das Tab-Framework bereitgestellten Methoden
 * 
 * 
 */
public class MiniMaskLoaderActionForm extends TabActionForm {

    /**
     * Unterseite, die geladen werden soll
     */
    private String subPage = null;

    /**
     * Identifikationsstring mit dem Hashtable-Paramter (soll an die Seite
     * weitergereicht werden)
     */
    private String parameterIdentifier = null;

    /**
     * Tab-Nummer zur "Verwaltung" (mögliche Abfragen mehrere Formen
     * gleichzeitig im Autom offenzuhalten)
     */
    private String tabNumber = null;

    /**
     * Action zum autmatischen "Absenden" der Mask ohne Benutzer-Interaktion
     */
    private String action = null;

    /**
     * Einstellung, ob der miniloader über den Schließen Button verfügt
     * (standardmässig verfügt er über einen)
     */
    private String windowCloseButton = "true";

    /**
     * Einstellung des Wigets, ob ein loading Layer geladen werden soll
     * (standardmässig ein)
     */
    private String windowLoadLayer = "true";

    /**
     * Position des Wigets (standardmässig center)
     */
    private String windowPositon = "center";

    /**
     * Einstellung, ob das Fenster beim Klick in den Dokumentbereich wieder
     * geschlossen werden soll
     */
    private String windowCloseOnDocumentClick = "false";

    /**
     * Getter-Methode zum Lesen des Attributes {@link #subPage}
     * 
     * @return String
     */
    public String getSubPage() {
        // Null until set; no default sub page is assumed here.
        return this.subPage;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #subPage}
     * 
     * @param subPage
     */
    public void setSubPage(String subPage) {
        this.subPage = subPage;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #parameterIdentifier}
     * 
     * @return String
     */
    public String getParameterIdentifier() {
        return parameterIdentifier;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #parameterIdentifier}
     * 
     * @param parameterIdentifier
     */
    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #tabNumber}
     * 
     * @return String
     */
    public String getTabNumber() {
        // Held as a string; no number parsing or range check happens here.
        return tabNumber;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #tabNumber}
     * 
     * @param tabNumber
     */
    public void setTabNumber(String tabNumber) {
        this.tabNumber = tabNumber;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #action}
     * 
     * @return String
     */
    public String getAction() {
        return action;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #action}
     * 
     * @param action
     */
    public void setAction(String action) {
        // Null until set; nothing here checks the value.
        this.action = action;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #windowCloseButton}
     * 
     * @return String
     */
    public String getWindowCloseButton() {
        // Default is the string "true", not a boolean. Callers receive text and must compare it as
        // text.
        return windowCloseButton;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #windowCloseButton}
     * 
     * @param windowCloseButton
     */
    public void setWindowCloseButton(String windowCloseButton) {
        this.windowCloseButton = windowCloseButton;
    }

    /**
     * Getter-Methode zum Lesen des Attributs {@link #windowLoadLayer}
     * 
     * @return String
     */
    public String getWindowLoadLayer() {
        // Same as windowCloseButton: a string whose default is "true".
        return windowLoadLayer;
    }

    /**
     * Setter-Methode zum Ändern des Attribut {@link #windowLoadLayer}
     * 
     * @param windowLoadLayer
     */
    public void setWindowLoadLayer(String windowLoadLayer) {
        this.windowLoadLayer = windowLoadLayer;
    }

    /**
     * Getter-Methode zum Lesen des Attribut {@link #windowPositon}
     * 
     * @return String
     */
    public String getWindowPositon() {
        // The property name follows this spelling, windowPositon. Anything binding by name must
        // use it. Default is "center".
        return windowPositon;
    }

    /**
     * Setter-Methode zum Ändern des Attributs {@link #windowPositon}
     * 
     * @param windowPositon
     */
    public void setWindowPositon(String windowPositon) {
        // Any string is accepted; nothing here restricts it to known positions.
        this.windowPositon = windowPositon;
    }

    /**
     * Getter-Methode für das Attribut {@link #windowCloseOnDocumentClick}
     * 
     * @return String
     */
    public String getWindowCloseOnDocumentClick() {
        // Default is the string "false".
        return windowCloseOnDocumentClick;
    }

    /**
     * Setter-Methode für das Attribut {@link #windowCloseOnDocumentClick}
     * 
     * @param windowCloseOnDocumentClick
     */
    public void setWindowCloseOnDocumentClick(String windowCloseOnDocumentClick) {
        this.windowCloseOnDocumentClick = windowCloseOnDocumentClick;
    }

}
