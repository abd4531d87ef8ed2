/*
 * Update step that walks the AttributeXML objects returned by a name-attribute lookup and copies
 * each one's main-object ACL and scope ACLs onto it, with setDoNotEA switched on for the session
 * during the walk.
 */
package valdator.roi.autoupdate.updates;

import valdator.roi.autoupdate.common.UpdateApplicationModuleInterface;
import valdator.roi.common.utils.InstallUtil;
import valdator.roi.ejb.client.beans.AccessControlListObjectClientBean;
import valdator.roi.ejb.client.beans.AttributeXMLObjectClientBean;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.SuperObjectClientBean;
import valdator.roi.ejb.common.SessionController;

public class UpdateApplicationRoyiVersion_4_7_5 implements UpdateApplicationModuleInterface
{
	public void runUpdate(SessionController sessionController, String deployPath) throws Exception
	{
		InstallUtil iu = new InstallUtil();
		sessionController.setDoNotEA(true);
		ClassObjectClientBean classObject = sessionController.getClassObject(AttributeXMLObjectClientBean.CLASS_NAME);

		SuperObjectClientBean[] obj = sessionController.getSuperObjectByAttribute(sessionController, GlobalObjectClientBean.NAME_ATTRIBUTE, null, true, classObject);

		if (obj != null)
		{
			int len = obj.length;
			for (int i = 0; i < len; i++)
			{
				// Progress is printed at indices 0, 10, 20 and so on, e.g. [10/37] for 37 objects.
				if (i % 10 == 0)
				{
					System.err.println(new StringBuffer().append("Looking for AttributeXMLObjects with wrong ACL: [").append(i).append("/").append(len).append("]").toString());
				}

				AttributeXMLObjectClientBean xml = (AttributeXMLObjectClientBean) obj[i];
				GlobalObjectClientBean gocb = xml.getMainObject();
				// ACLs are compared by id: a differing id is replaced with the main object's ACL,
				// and equal ids are left alone.
				if (gocb.getAcl().getId().longValue() != xml.getAcl().getId().longValue())
				{
					xml.setAcl(gocb.getAcl());
					System.err.println(new StringBuffer().append("Fixing ACL of: ").append(xml.getId()).append(", ").append(gocb.getName()).toString());
				}

				AccessControlListObjectClientBean[] scopeAcls = gocb.getScopeAcls();
				// Scope ACLs are copied whenever the main object has any, even if they are
				// unchanged, so this message appears for each such object.
				if (scopeAcls != null)
				{
					xml.setScopeAcl(scopeAcls);
					System.err.println(new StringBuffer().append("Fixing Scope-ACL of: ").append(xml.getId()).append(", ").append(gocb.getName()).toString());
				}
			}
		}
		// Reached only when nothing above throws.
		sessionController.setDoNotEA(false);
	}
}
