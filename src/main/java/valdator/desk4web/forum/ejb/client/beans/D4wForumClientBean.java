/*
 * Client-side bean for a forum entry: it stores user name, subject, text, date range and priority
 * as attribute values and reads related objects through rightward relations. The relation getters
 * fetch relation objects by a relation class key and convert them into typed arrays of file,
 * media, link or answer beans, returning null if an error is handled without rethrowing. getXml
 * builds on the base object's XML and, unless globalObjectOnly is set, appends one wrapper section
 * per relation type, recursing into each answer's own getXml. setAnswer adds answers, and
 * getAnswers and the ANSWERS section read them back.
 */
package valdator.desk4web.forum.ejb.client.beans;

public class D4wForumClientBean extends valdator.roi.ejb.client.beans.FileObjectClientBean implements java.io.Serializable {

    public static String CLASS_NAME = "D4WFORUM";
    /**
     * Attribute keys shared by each setter and its getter; a pair must use the same key or the
     * getter reads a different slot.
     */
    public static final String USERNAME_ATTRIBUTE = "USERNAME";
    public static final String SUBJECT_ATTRIBUTE = "SUBJECT";
    public static final String TEXT_ATTRIBUTE = "TEXT";
    public static final String DATEFROM_ATTRIBUTE = "DATEFROM";
    public static final String DATETO_ATTRIBUTE = "DATETO";
    public static final String PRIORITAET_ATTRIBUTE = "PRIORITAET";

    @Override()
    public valdator.roi.ejb.client.beans.SuperObjectClientBeanDefinition getNewDefinition(valdator.roi.ejb.common.SessionController sessionController) throws Exception {
        return new valdator.desk4web.forum.ejb.client.beans.D4wForumClientBeanDefinition(sessionController);
    }

    public D4wForumClientBean() {
    }

    /*****************************************************
     ******        DATA ACCESS FUNCTIONS
     *****************************************************/
    public void setUserName(String value) throws Exception {
        // Each setter wraps its value through the AttributeValue factory; the String or Date
        // overload is picked by the parameter's static type.
        setAttribute(USERNAME_ATTRIBUTE, valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(value));
    }

    public void setSubject(String value) throws Exception {
        setAttribute(SUBJECT_ATTRIBUTE, valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(value));
    }

    public void setText(String value) throws Exception {
        setAttribute(TEXT_ATTRIBUTE, valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(value));
    }

    public void setDatefrom(java.util.Date value) throws Exception {
        setAttribute(DATEFROM_ATTRIBUTE, valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(value));
    }

    public void setDateto(java.util.Date value) throws Exception {
        setAttribute(DATETO_ATTRIBUTE, valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(value));
    }

    public void setPrioritaet(String value) throws Exception {
        setAttribute(PRIORITAET_ATTRIBUTE, valdator.roi.ejb.common.AttributeValue.newAttributeValueObject(value));
    }

    public String getUserName() throws Exception {
        return getAttribute(USERNAME_ATTRIBUTE).getString();
    }

    public String getSubject() throws Exception {
        return getAttribute(SUBJECT_ATTRIBUTE).getString();
    }

    public String getText() throws Exception {
        return getAttribute(TEXT_ATTRIBUTE).getString();
    }

    public java.util.Date getDatefrom() throws Exception {
        // Read back with getDate, matching the Date stored by setDatefrom; the string attributes
        // use getString instead.
        return getAttribute(DATEFROM_ATTRIBUTE).getDate();
    }

    public java.util.Date getDateto() throws Exception {
        return getAttribute(DATETO_ATTRIBUTE).getDate();
    }

    public String getPrioritaet() throws Exception {
        return getAttribute(PRIORITAET_ATTRIBUTE).getString();
    }

    /**
     * Reads relation objects keyed by the file relation class and converts the array to
     * D4wForumFileClientBean elements, naming the target class through the cached Class object.
     */
    public valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBean[] getFiles() throws Exception {
        try {
            valdator.roi.common.utils.JavaUtil ju = new valdator.roi.common.utils.JavaUtil();
            return (valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBean[]) ju.convertArray(
                    getRightwardRelationObjects(valdator.roi.ejb.client.beans.FileRelationObjectClientBean.CLASS_NAME),
                    (d4wForumFileClientBeanClass == null ? (d4wForumFileClientBeanClass = classForName("valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBean")) : d4wForumFileClientBeanClass).getName());
        } catch (Exception e) {
            // Any exception goes to handleException; null is returned only if that call comes back
            // without throwing, so callers must allow for null.
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
            return null;
        }
    }

    /**
     * Same pattern as getFiles, keyed by the media relation class and typed as media beans.
     */
    public valdator.desk4web.forum.ejb.client.beans.D4wForumMediaClientBean[] getMedias() throws Exception {
        try {
            valdator.roi.common.utils.JavaUtil ju = new valdator.roi.common.utils.JavaUtil();
            return (valdator.desk4web.forum.ejb.client.beans.D4wForumMediaClientBean[]) ju.convertArray(
                    getRightwardRelationObjects(valdator.roi.ejb.client.beans.MediaRelationObjectClientBean.CLASS_NAME),
                    (d4wForumMediaClientBeanClass == null ? (d4wForumMediaClientBeanClass = classForName("valdator.desk4web.forum.ejb.client.beans.D4wForumMediaClientBean")) : d4wForumMediaClientBeanClass).getName());
        } catch (Exception e) {
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
            return null;
        }
    }

    /**
     * Same pattern as getFiles, keyed by the link relation class and typed as link beans.
     */
    public valdator.desk4web.forum.ejb.client.beans.D4wForumLinkClientBean[] getLinks() throws Exception {
        try {
            valdator.roi.common.utils.JavaUtil ju = new valdator.roi.common.utils.JavaUtil();
            return (valdator.desk4web.forum.ejb.client.beans.D4wForumLinkClientBean[]) ju.convertArray(
                    getRightwardRelationObjects(valdator.roi.ejb.client.beans.LinkRelationObjectClientBean.CLASS_NAME),
                    (d4wForumLinkClientBeanClass == null ? (d4wForumLinkClientBeanClass = classForName("valdator.desk4web.forum.ejb.client.beans.D4wForumLinkClientBean")) : d4wForumLinkClientBeanClass).getName());
        } catch (Exception e) {
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
            return null;
        }
    }

    /**
     * Answers have this same class as element type, so each answer can itself hold answers and
     * forms a tree.
     */
    public valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean[] getAnswers() throws Exception {
        try {
            valdator.roi.common.utils.JavaUtil ju = new valdator.roi.common.utils.JavaUtil();
            return (valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean[]) ju.convertArray(
                    getRightwardRelationObjects(D4wAnswerRelationClientBean.CLASS_NAME),
                    (d4wForumClientBeanClass == null ? (d4wForumClientBeanClass = classForName("valdator.desk4web.forum.ejb.client.beans.D4wForumClientBean")) : d4wForumClientBeanClass).getName());
        } catch (Exception e) {
            valdator.roi.ejb.common.ExceptionUtils.handleException(e);
            return null;
        }
    }

    public void setAnswer(D4wForumClientBean d4wForum) throws Exception {
        // The relation definition is built on this bean's session controller, so the link is made
        // in the same session as this entry.
        D4wAnswerRelationClientBeanDefinition relDef = new D4wAnswerRelationClientBeanDefinition(sessionController);
        this.addRelationship(d4wForum, relDef);
    }

    /*****************************************************
     ******        XML RELATED FUNCTIONS
     *****************************************************/
    @Override()
    public String getXml() throws Exception {
        // Order is fixed: base XML, then the FILES, MEDIAS, LINKS and ANSWERS sections, then the
        // end tag.
        StringBuffer sb = new StringBuffer();

        // Passing false to the base getXml leaves the end tag to be appended by this method after
        // the nested sections.
        sb.append(super.getXml(false));

        // With globalObjectOnly set, only the base XML and end tag are written and no relations
        // are fetched.
        if (!globalObjectOnly) {
            valdator.desk4web.forum.ejb.client.beans.D4wForumFileClientBean[] nfocb = getFiles();
            sb.append("<FILES>\n");
            // A null or empty result still yields the wrapper, e.g. no files gives
            // "<FILES>\n</FILES>\n".
            if (nfocb != null) {
                int len = nfocb.length;
                for (int i = 0; i < len; i++) {
                    sb.append(nfocb[i].getXml());
                }
            }
            sb.append("</FILES>\n");

            valdator.desk4web.forum.ejb.client.beans.D4wForumMediaClientBean[] nmocb = getMedias();
            sb.append("<MEDIAS>\n");
            if (nmocb != null) {
                int len = nmocb.length;
                for (int i = 0; i < len; i++) {
                    sb.append(nmocb[i].getXml());
                }
            }
            sb.append("</MEDIAS>\n");

            valdator.desk4web.forum.ejb.client.beans.D4wForumLinkClientBean[] nlocb = getLinks();
            sb.append("<LINKS>\n");
            if (nlocb != null) {
                int len = nlocb.length;
                for (int i = 0; i < len; i++) {
                    sb.append(nlocb[i].getXml());
                }
            }
            sb.append("</LINKS>\n");

            D4wForumClientBean[] answers = getAnswers();
            sb.append("<ANSWERS>\n");
            if (answers != null) {
                int len = answers.length;
                for (int i = 0; i < len; i++) {
                    // Each answer writes its own full XML, including its own answers, so the
                    // output nests as deep as the answer chain.
                    sb.append(answers[i].getXml());
                }
            }
            sb.append("</ANSWERS>\n");
        }

        // The end tag comes after all nested sections, so they are emitted before it.
        sb.append(getXMLEndTag(sessionController));

        return sb.toString();
    }

    /*****************************************************
     ******        BASE OBJECT FUNCTIONS
     *****************************************************/
    @Override()
    public String getDisplayName() throws Exception {
        // The subject doubles as the display name, so an entry without a subject shows whatever
        // getSubject returns.
        return getSubject();
    }

    @Override()
    public valdator.roi.ejb.client.beans.GlobalObjectClientBean getDisplayableObject() throws Exception {
        // The entry displays itself rather than delegating to a related object.
        return this;
    }

    @Override()
    public boolean hasOwnAttachments() throws Exception {
        // True whenever the file relation lookup returns non-null; media and link relations are
        // not considered.
        return getRightwardRelations(valdator.roi.ejb.client.beans.FileRelationObjectClientBean.CLASS_NAME) != null;
    }

    // Lazily resolved bean classes whose names are passed to convertArray
    static Class d4wForumFileClientBeanClass;
    static Class d4wForumMediaClientBeanClass;
    static Class d4wForumLinkClientBeanClass;
    static Class d4wForumClientBeanClass;

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be called
     * inside the getters' ternaries; being an Error, it escapes their catch (Exception) blocks.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
