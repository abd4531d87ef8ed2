/*
 * Gives note objects typed attribute access and gathers the notes' related files, media and links.
 * It can also render a note and its children as XML. Setters and getters map onto fixed attribute
 * keys through the inherited setAttribute and getAttribute. The three child lookups follow
 * rightward relations of a given relation class and convert the results into arrays of the
 * matching note-child type. The element classes are resolved on first use and cached in static
 * fields. getXml calls those lookups and nests each child's own XML inside FILES, MEDIAS and LINKS
 * sections.
 */
package valdator.roi.ejb.client.beans;

import valdator.commons.string.StringUtils;
import valdator.roi.common.utils.JavaUtil;
import valdator.roi.ejb.common.AttributeValue;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.SessionController;

import java.io.Serializable;
import java.util.Date;

public class NoteObjectClientBean extends FileObjectClientBean implements Serializable
{
	/**
	 * Unlike the attribute keys below, this field is not final, so an assignment would change the
	 * class name for every reader of the field.
	 */
	public static String CLASS_NAME="NOTEOBJECT";
	public static final String USERNAME_ATTRIBUTE = "USERNAME";
	public static final String SUBJECT_ATTRIBUTE = "SUBJECT";
	public static final String TEXT_ATTRIBUTE = "TEXT";
	public static final String DATEFROM_ATTRIBUTE = "DATEFROM";
	public static final String DATETO_ATTRIBUTE = "DATETO";
	public static final String PRIORITAET_ATTRIBUTE = "PRIORITAET";
	
	/**
	 * Pairs this bean with its own definition type, so new definitions carry the note class name.
	 */
	public SuperObjectClientBeanDefinition getNewDefinition(SessionController sessionController) throws Exception
	{
		return new NoteObjectClientBeanDefinition(sessionController);
	}

    public void setUserName(String value) throws Exception
	{
		setAttribute(USERNAME_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setSubject(String value) throws Exception
	{
		setAttribute(SUBJECT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setText(String value) throws Exception
	{
		setAttribute(TEXT_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setDatefrom(Date value) throws Exception
	{
		setAttribute(DATEFROM_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setDateto(Date value) throws Exception
	{
		setAttribute(DATETO_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	public void setPrioritaet(String value) throws Exception
	{
		setAttribute(PRIORITAET_ATTRIBUTE, AttributeValue.newAttributeValueObject(value));
	}
	
	public String getUserName() throws Exception
	{
		return getAttribute(USERNAME_ATTRIBUTE).getString();
	}
	public String getSubject() throws Exception
	{
		return getAttribute(SUBJECT_ATTRIBUTE).getString();
	}	
	public String getText() throws Exception
	{
		return getAttribute(TEXT_ATTRIBUTE).getString();
	}
	public Date getDatefrom() throws Exception
	{
		return getAttribute(DATEFROM_ATTRIBUTE).getDate();
	}
	public Date getDateto() throws Exception
	{
		return getAttribute(DATETO_ATTRIBUTE).getDate();
	}
	public String getPrioritaet() throws Exception
	{
		return getAttribute(PRIORITAET_ATTRIBUTE).getString();
	}
	/**
	 * Reads the objects reached through FILERELATIONOBJECT-class relations and converts the array
	 * to NoteFileObjectClientBean elements by class name. Any exception goes to
	 * ExceptionUtils.handleException. If that call returns, the result is null instead of an
	 * array.
	 */
	public NoteFileObjectClientBean[] getFiles() throws Exception
	{
		try
		{
			JavaUtil ju = new JavaUtil();	
			// The Class is looked up on the first call only and kept in the static field. Later
			// calls reuse it instead of calling Class.forName again.
			return (NoteFileObjectClientBean[])(ju.convertArray(getRightwardRelationObjects(FileRelationObjectClientBean.CLASS_NAME),(noteFileObjectClientBeanClass==null?noteFileObjectClientBeanClass=classForName("valdator.roi.ejb.client.beans.NoteFileObjectClientBean"):noteFileObjectClientBeanClass).getName()));
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
			// getXml treats this null the same as an empty array and still writes an empty FILES
			// section.
			return null;
		}
	}
	
	/**
	 * Works like getFiles, but follows MediaRelationObjectClientBean relations and yields
	 * NoteMediaObjectClientBean elements.
	 */
	public NoteMediaObjectClientBean[] getMedias() throws Exception
	{
		try
		{
			JavaUtil ju = new JavaUtil();	
			return (NoteMediaObjectClientBean[])(ju.convertArray(getRightwardRelationObjects(MediaRelationObjectClientBean.CLASS_NAME),(noteMediaObjectClientBeanClass==null?noteMediaObjectClientBeanClass=classForName("valdator.roi.ejb.client.beans.NoteMediaObjectClientBean"):noteMediaObjectClientBeanClass).getName()));
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
			return null;
		}
	}
	
	/**
	 * Works like getFiles, but follows LinkRelationObjectClientBean relations and yields
	 * NoteLinkObjectClientBean elements.
	 */
	public NoteLinkObjectClientBean[] getLinks() throws Exception
	{
		
		try
		{
			JavaUtil ju = new JavaUtil();	
			return (NoteLinkObjectClientBean[])(ju.convertArray(getRightwardRelationObjects(LinkRelationObjectClientBean.CLASS_NAME),(noteLinkObjectClientBeanClass==null?noteLinkObjectClientBeanClass=classForName("valdator.roi.ejb.client.beans.NoteLinkObjectClientBean"):noteLinkObjectClientBeanClass).getName()));
		}
		catch(Exception e)
		{
			ExceptionUtils.handleException(e);
			return null;
		}
	}
	public String getDisplayName() throws Exception
	{
		StringUtils su = new StringUtils();
		// The display name comes from the note's content stream, not from a name attribute. A null
		// result becomes an empty string on the next line.
		String displayName=su.streamToString(getContentStreamNoRead());
		if(displayName==null)displayName="";
		// shorten long note texts for display
		if(displayName.length()>30)
		{
			// For example, a 40-character text becomes its first 29 characters plus "...", which
			// is 32 characters in all. A text of exactly 30 characters is left unchanged.
			displayName=displayName.substring(0,29)+"...";
		}
		return displayName;		
	}
	public GlobalObjectClientBean  getDisplayableObject() throws Exception
	{
		return this;
	}
		
	public GlobalObjectClientBean getMainObjectForList() throws Exception
	{
		return getMainObject();
	}
	/**
	 * Appends the inherited XML first, then the three child sections, then the end tag. The child
	 * elements therefore end up inside this note's element.
	 */
	public String getXml() throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append(super.getXml(false));
		
		// When the inherited globalObjectOnly flag is set, all child sections are skipped and only
		// the note's own XML and end tag are written.
		if (!globalObjectOnly)
		{
			NoteFileObjectClientBean[] nfocb = getFiles();
			// The wrapper tags are written even when there are no children, so a reader always
			// finds FILES, MEDIAS and LINKS.
			sb.append("<FILES>\n");
			if(nfocb != null)
			{
				int len = nfocb.length;
				for(int i=0;i<len;i++)
				{
					sb.append(nfocb[i].getXml());
				}
			}
			sb.append("</FILES>\n");
	
			NoteMediaObjectClientBean[] nmocb = getMedias();
			sb.append("<MEDIAS>\n");
			if(nmocb != null)
			{
				int len = nmocb.length;
				for(int i=0;i<len;i++)
				{
					sb.append(nmocb[i].getXml());
				}
			}
			sb.append("</MEDIAS>\n");
	
			NoteLinkObjectClientBean[] nlocb = getLinks();
			sb.append("<LINKS>\n");
			if(nlocb != null)
			{
				int len = nlocb.length;
				for(int i=0;i<len;i++)
				{
					sb.append(nlocb[i].getXml());
				}
			}
			sb.append("</LINKS>\n");
		
		}
		
		sb.append(this.getXMLEndTag(sessionController));
			
		return sb.toString();
	}
	
	/**
	 * Always returns true. No condition is checked.
	 */
	public boolean findWithoutPath()
	{
		return true;
	}

	/**
	 * These static caches are shared by every instance. Concurrent first calls may each resolve
	 * the class, but both store the same Class object.
	 */
	static Class noteFileObjectClientBeanClass;
	static Class noteMediaObjectClientBeanClass;
	static Class noteLinkObjectClientBeanClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError. That is an Error, not an
	 * Exception, so it passes through the catch blocks in getFiles, getMedias and getLinks rather
	 * than being handled there.
	 */
	static Class classForName(String className) {
		Class c;
		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
		
		return c;
	}
}
