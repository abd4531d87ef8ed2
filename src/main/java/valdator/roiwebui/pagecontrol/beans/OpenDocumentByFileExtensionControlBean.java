package valdator.roiwebui.pagecontrol.beans;

/**
 * JavaBean, das einem regulären Ausdruck einen Parameteridentifier zuordnet.
 * 
 */
public class OpenDocumentByFileExtensionControlBean {

    /**
     * Held as a plain string and never compiled here, so an invalid pattern fails only where it is
     * used.
     */
    private String regExp;

    /**
     * Both fields start null. This bean is not Serializable, unlike the menu beans.
     */
    private String parameterIdentifier;

    /**
     * @return the regExp
     */
    public String getRegExp() {
        return this.regExp;
    }

    /**
     * @param regExp the regExp to set
     */
    public void setRegExp(String regExp) {
        this.regExp = regExp;
    }

    /**
     * @return the parameterIdentifier
     */
    public String getParameterIdentifier() {
        return this.parameterIdentifier;
    }

    /**
     * @param parameterIdentifier the parameterIdentifier to set
     */
    public void setParameterIdentifier(String parameterIdentifier) {
        this.parameterIdentifier = parameterIdentifier;
    }

}
