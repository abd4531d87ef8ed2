/*
 * Builds display values of objects and users for pages. Names come from
 * WebHelper.getObjectDisplayName, which prefers a translated text key, and icons come from
 * WebResourcesProperties. The methods keep no state between calls.
 */
package valdator.roiwebui.common;

import valdator.roi.ejb.client.beans.DirectoryUserObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.InfoUserProfileObjectClientBean;
import valdator.webcomponents.common.WebContext;

import javax.servlet.http.HttpServletRequest;

/** Display data of objects and users for the web UI. */
public class RoiWebUIHelper
{
    /** Id, display name, icon and file flag of the object. */
    public ObjectInfoBean getObjectInfo(GlobalObjectClientBean globalObject, HttpServletRequest request) throws Exception
    {
        WebContext webContext = WebContext.getInstance(request);
        ObjectInfoBean objectInfoBean = new ObjectInfoBean();
        // A null id throws here and propagates to the caller.
        objectInfoBean.setId(globalObject.getId().toString());
        objectInfoBean.setName(new WebHelper().getObjectDisplayName(webContext, globalObject));
        // Icon looked up from the object's class name in the base web resources bundle.
        objectInfoBean.setSymbol(WebResourcesProperties.getInstance().getSmallIcon(globalObject));
        // Anything that is not a folder counts as a file.
        objectInfoBean.setIsFile(!globalObject.getIsFolder());
        objectInfoBean.setGlobalObject(globalObject);
        return objectInfoBean;
    }

    /** Full name from the user's info profile; the display name when it has none. */
    public String getFullName(WebContext webContext, DirectoryUserObjectClientBean user) throws Exception
    {
        String fullName = null;
        InfoUserProfileObjectClientBean infoUserProfile = user.getInfoUserProfile();
        if (infoUserProfile != null) {
            fullName = infoUserProfile.getFullName();
        }
        // A full name of spaces only counts as missing, so the user's display name or translated
        // text key is used instead.
        if (fullName == null || fullName.trim().length() == 0) {
            fullName = new WebHelper().getObjectDisplayName(webContext, user);
        }
        return fullName;
    }
}
