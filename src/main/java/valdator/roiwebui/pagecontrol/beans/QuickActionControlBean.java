package valdator.roiwebui.pagecontrol.beans;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * JavaBean für die Informationen von Quick-Icon Bildern.
 * Die zu übergebenden Parameter sind :
 * 1. identifier: Eindeutiges ID zur Auswahl der Menüs
 * 2. parameters: Optionale Parameter zum Speichern von mitzugebenden Inforamtionen
 * 3. transParameters: Optionale Transparamete zur Übernahme von Page Informationen
 * 4. action: Action, die beim Klick ein das Image auf das ein Image-Link geladen
 *            wird
 * 5. parameterAccessIdentifier: Zugriff auf das Parameter-HashTable bei einer
 *                               Custom implementierung
 * 6. objectAccess: Additive Zeichenfolge für Bildname und Action-Parameter
 * 7. iconImage: Bildname, der angehangen wird
 * 8. text: Textkey, der per i18 Übersetung angezeigt wird
 * 9. needsObjectId: Flag, ob dieser Eintrag eine ID benötigt
 */
public class QuickActionControlBean implements Serializable {

    /**
     * Eindeutiger Identifier für die Auswahl im quickActionSetBean bzw. dem
     * ControlBean
     */
    private String identifier = null;

    /**
     * Flag mit der Info, ob es sich um eine benutzerdefinierte Value-Function
     * handelt oder um eine dotWriter Standartimplementierung (standartwerteig
     * auf false)
     */
    private boolean isCustom = false;

    /**
     * Parameter mit allen Informationen für die dotWriter Struktur
     */
    private Hashtable parameters = new Hashtable();

    /**
     * Transparamete wenn auf die Werte der Portal Ebenen zurückgegriffen werden
     * muss
     */
    private Hashtable transParameters = new Hashtable();

    /**
     * Action, die beim Klick ein das Image auf das ein Image-Link geladen wird
     */
    private String action = null;

    /**
     * Zugriff auf das Parameter-HashTable bei einer Custom implementierung
     */
    private String parameterAccessIdentifier = null;

    /**
     * Additive Zeichenfolge für Bildname und z.B. Action-Parameter im Action
     * Link
     */
    private String objectAccess = null;

    /**
     * Bildname, der angehangen wird
     */
    private String iconImage = null;

    /**
     * Textkey, der per i18 Übersetung angezeigt wird
     */
    private String text = null;

    /**
     * Flag, ob dieses Icon überhaupt Parameter der Objects braucht
     */
    private boolean needsObjectId = false;

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return this.identifier;
    }

    /**
     * @param identifier the identifier to set
     */
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @return the isCustom
     */
    public boolean isCustom() {
        // With isCustom() as getter and setCustom(...) as setter, the bean property is named
        // custom, not isCustom.
        return isCustom;
    }

    /**
     * @param isCustom the isCustom to set
     */
    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    /**
     * @return the parameters
     */
    public Hashtable getParameters() {
        // Starts as an empty Hashtable, so it is non-null unless setParameters(null) is called.
        // Hashtable accepts no null keys or values.
        return parameters;
    }

    /**
     * @param parameters the parameters to set
     */
    public void setParameters(Hashtable parameters) {
        // Replaces the whole table. Earlier entries are dropped, not merged.
        this.parameters = parameters;
    }

    /**
     * @return the transParameters
     */
    public Hashtable getTransParameters() {
        // Also starts as an empty Hashtable, with the same no-null rule for keys and values.
        return transParameters;
    }

    /**
     * @param transParameters the transParameters to set
     */
    public void setTransParameters(Hashtable transParameters) {
        // Replaces the whole table. Nothing is merged with earlier entries.
        this.transParameters = transParameters;
    }

    /**
     * @return the action
     */
    public String getAction() {
        // Null until set; no default action is supplied here.
        return action;
    }

    /**
     * @param action the action to set
     */
    public void setAction(String action) {
        this.action = action;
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
     * @return the objectAccess
     */
    public String getObjectAccess() {
        return this.objectAccess;
    }

    /**
     * @param objectAccess the objectAccess to set
     */
    public void setObjectAccess(String objectAccess) {
        this.objectAccess = objectAccess;
    }

    /**
     * @return the iconImage
     */
    public String getIconImage() {
        return this.iconImage;
    }

    /**
     * @param iconImage the iconImage to set
     */
    public void setIconImage(String iconImage) {
        this.iconImage = iconImage;
    }

    /**
     * @return the text
     */
    public String getText() {
        return this.text;
    }

    /**
     * @param text the text to set
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * @return the needsObjectId
     */
    public boolean getNeedsObjectId() {
        // Defaults to false. A boolean getter with a get prefix still gives the property name
        // needsObjectId.
        return this.needsObjectId;
    }

    /**
     * @param needsObjectId the needsObjectId to set
     */
    public void setNeedsObjectId(boolean needsObjectId) {
        this.needsObjectId = needsObjectId;
    }

}
