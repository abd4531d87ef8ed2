/*
 * Extends the folder list entry to the lists of groups and roles. Ordinary members go through the
 * inherited fill and only gain the type attribute. Access control entries are filled here from
 * scratch, with createEntryBean still choosing the bean class, because their shown name and type
 * come from the grantee rather than from the entry.
 */
package valdator.roiwebui.list.entrycontroller;

import valdator.roi.ejb.client.beans.AccessControlEntryObjectClientBean;
import valdator.roi.ejb.client.beans.DirectoryObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roiwebui.common.WebHelper;
import valdator.roiwebui.common.WebResourcesProperties;
import valdator.roiwebui.list.entrybeans.DefaultEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * Entry of a group's list (a direct member) or of a role's list (an access control entry, with the
 * entry's id and its grantee's name): the name and, as attribute "type", the text of
 * valdator.roiwebui.list.type.CLASSNAME of the member or grantee (none for the owner and everybody).
 */
public class DirectoryEntryController extends DefaultEntryController {
    public ListEntryBean fillEntryBean(WebContext webContext, Object object) throws Exception {
        // Anything that is not an access control entry must be a GlobalObjectClientBean, since
        // both the inherited fill and getType cast it.
        if (!(object instanceof AccessControlEntryObjectClientBean)) {
            ListEntryBean entryBean = super.fillEntryBean(webContext, object);
            entryBean.setAttribute("type", getType(webContext, (GlobalObjectClientBean) object));
            return entryBean;
        }
        AccessControlEntryObjectClientBean ace = (AccessControlEntryObjectClientBean) object;
        DirectoryObjectClientBean grantee = ace.getGrantee();
        DefaultEntryBean entryBean = createEntryBean(object);
        // The row id comes from the entry itself, not from its grantee.
        entryBean.setId(ace.getId().toString());
        entryBean.setIsFolder(false);
        // the owner and everybody are no directory objects: named by valdator.roiwebui.list.grantee.ID
        entryBean.setName(grantee == null ? WebResourcesProperties.getInstance().getText(webContext.getLocale(), "valdator.roiwebui.list.grantee."
                + ace.getAttribute(AccessControlEntryObjectClientBean.GRANTEE_ATTRIBUTE).getLong()) : new WebHelper().getObjectDisplayName(webContext, grantee));
        entryBean.setIsNameFilled(true);
        entryBean.setDescription("");
        // Rows without a grantee get an empty type instead of a resource lookup by class name.
        entryBean.setAttribute("type", grantee == null ? "" : getType(webContext, grantee));
        return entryBean;
    }

    private String getType(WebContext webContext, GlobalObjectClientBean object) throws Exception {
        // The key ends in the upper-cased class name: class name group gives
        // valdator.roiwebui.list.type.GROUP, so the resource keys must be written in upper case.
        return WebResourcesProperties.getInstance().getText(webContext.getLocale(), "valdator.roiwebui.list.type." + object.getClassName().toUpperCase());
    }
}
