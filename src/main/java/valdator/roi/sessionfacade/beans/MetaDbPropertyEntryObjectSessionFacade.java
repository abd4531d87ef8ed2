/*
 * Reuses the file facade for property entries by giving the generic file bean definition the entry
 * class name after the base constructor. setEncryptedValue encrypts the plain text through the
 * crypt key controller with the current session and stores the cipher text as the string value,
 * paired with a data-type marker.
 */
package valdator.roi.sessionfacade.beans;

import valdator.roi.ejb.client.beans.FileObjectClientBeanDefinition;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

/**
 * Creates and updates MetaDb property entries.
 */
public class MetaDbPropertyEntryObjectSessionFacade extends FileObjectSessionFacade {

    public MetaDbPropertyEntryObjectSessionFacade(SessionController sessionController) throws Exception {
        super(sessionController);
        setGlobalObjectClientBeanDefinition(new FileObjectClientBeanDefinition(sessionController, MetaDbPropertyEntryObjectClientBean.CLASS_NAME));
    }

    /**
     * Sets the value of the entry, stored encrypted with the public key of the crypt key "metadb"
     * (entry data type 8192).
     */
    public void setEncryptedValue(String value) throws Exception {
        setAttribute(MetaDbPropertyEntryObjectClientBean.STRINGVALUE_ATTRIBUTE, new CryptKeyController().encrypt(value, "metadb", getSessionController()));
        // Written after the value, so a failing encryption throws before the data type is changed.
        setAttribute(MetaDbPropertyEntryObjectClientBean.ENTRYDATATYPE_ATTRIBUTE, new Long(8192L));
    }
}
