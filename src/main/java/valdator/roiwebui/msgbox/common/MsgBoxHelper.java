/*
 * Each instance serves one request. setReloadTabNumber and setImageType only store values, which
 * take effect when a later show call runs generateMsgBox, so they must be called first. Every show
 * method writes the full set of attributes, removing those whose value is null, and then looks up
 * its forward in the mapping; showAskMsgBox also builds the confirmation URL and may keep the
 * request's selected ids in a shared cache.
 */
package valdator.roiwebui.msgbox.common;

import valdator.commons.cache.GenericCache;
import valdator.roiwebui.msgbox.beans.MsgBoxListBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.common.WebResourcesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Prepares a message box for the message box page: its content goes into request attributes
 * (MsgBoxMessageKey, MsgBoxQuestionKey, MsgBoxList, MsgBoxImageType, MsgBoxButtons,
 * MsgBoxErrorText, MsgBoxReloadTabNumber, MsgBoxAskUrl) and the show methods return the forward
 * to the page: "showFunctionIFMsgBox" (message frame) or "showActualFrameMsgBox" (current frame).
 */
public class MsgBoxHelper {

	public static final String FORWARD_FUNCTION_IF = "showFunctionIFMsgBox";
	public static final String FORWARD_ACTUAL_FRAME = "showActualFrameMsgBox";

	private HttpServletRequest request = null;
	private ActionMapping mapping = null;
	/**
	 * Read by generateMsgBox on each call and set by showAskMsgBox from portalTabNumber only while
	 * it is still null, so a value set beforehand wins.
	 */
	private String reloadTabNumber = null;
	private String imageType = null;

	public MsgBoxHelper(HttpServletRequest request, ActionMapping mapping) {
		this.request = request;
		this.mapping = mapping;
	}

	/**
	 * The portal tab the page reloads when the box is closed.
	 */
	public void setReloadTabNumber(String reloadTabNumber) {
		this.reloadTabNumber = reloadTabNumber;
	}

	/**
	 * The icon type of the box, e.g. "1" for a question, "2" for information.
	 */
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public ActionForward showFunctionIFMsgBox(String messageKey) {
		// The cast selects the list overload rather than the exception one, which a bare null
		// would make ambiguous.
		return showFunctionIFMsgBox(messageKey, (ArrayList) null);
	}

	/**
	 * Shows the message with a list of MsgBoxListBeans (e.g. the objects it concerns).
	 */
	public ActionForward showFunctionIFMsgBox(String messageKey, ArrayList list) {
		generateMsgBox(messageKey, null, list, imageType, null, null);
		return mapping.findForward(FORWARD_FUNCTION_IF);
	}

	/**
	 * Shows the message with the text of the exception.
	 */
	public ActionForward showFunctionIFMsgBox(String messageKey, Exception exception) {
		// The error text is the exception's toString, i.e. its class name plus message; a null
		// exception removes the attribute.
		generateMsgBox(messageKey, null, null, imageType, null, exception != null ? exception.toString() : null);
		return mapping.findForward(FORWARD_FUNCTION_IF);
	}

	/**
	 * Shows the message and question keys with a list in the current frame.
	 */
	public ActionForward showActualFrameMsgBox(String messageKey, String questionKey, ArrayList list) {
		generateMsgBox(messageKey, questionKey, list, imageType, null, null);
		return mapping.findForward(FORWARD_ACTUAL_FRAME);
	}

	public ActionForward showAskMsgBox(String action, String objectIds, String folderId, String folderIds,
			String portalTabNumber, String messageKey, String questionKey, ArrayList list) {
		return showAskMsgBox(action, objectIds, folderId, folderIds, portalTabNumber, messageKey, questionKey, list, null);
	}

	/**
	 * Asks the question; confirming calls the action again with ask=false and the given
	 * parameters (those that are null are left out). Without objectIds and collectItemsId the
	 * request's objectIds and folderIds are kept in the cache RoiWebUI.CollectListItemsCache under a
	 * new collectItemsId, from which ValdatorRequestProcessor fills the confirming request.
	 */
	public ActionForward showAskMsgBox(String action, String objectIds, String folderId, String folderIds,
			String portalTabNumber, String messageKey, String questionKey, ArrayList list, String collectItemsId) {
		// Besides the two missing arguments, the request itself must carry objectIds; otherwise no
		// cache entry is made and collectItemsId stays null.
		if (objectIds == null && collectItemsId == null && request.getParameter("objectIds") != null) {
			GenericCache gc = GenericCache.getInstance("RoiWebUI.CollectListItemsCache", Integer.MAX_VALUE, 10000, 10 * 60 * 1000);
			// A fresh random id keeps concurrent confirmations apart; both cache keys use it as a
			// prefix, e.g. id_objectIds and id_folderIds.
			collectItemsId = UUID.randomUUID().toString();
			gc.put(collectItemsId + "_objectIds", request.getParameter("objectIds"));
			if (request.getParameter("folderIds") != null) {
				gc.put(collectItemsId + "_folderIds", request.getParameter("folderIds"));
			}
		}
		StringBuffer url = new StringBuffer(action);
		// The separator depends on the action: /lock.do gives /lock.do?ask=false, while
		// /lock.do?x=1 gives /lock.do?x=1&ask=false.
		url.append(action.indexOf('?') < 0 ? "?" : "&").append("ask=false");
		// Each value is URL-encoded as UTF-8, so the commas of an id list are sent as %2C and
		// decoded again when the request parameters are read.
		appendParameter(url, "objectIds", objectIds);
		appendParameter(url, "folderId", folderId);
		appendParameter(url, "folderIds", folderIds);
		appendParameter(url, "portalTabNumber", portalTabNumber);
		appendParameter(url, "collectItemsId", collectItemsId);
		request.setAttribute("MsgBoxAskUrl", url.toString());
		// Falls back to portalTabNumber only when setReloadTabNumber was not called; the value
		// then stays on the instance for any later box.
		if (reloadTabNumber == null) {
			reloadTabNumber = portalTabNumber;
		}
		generateMsgBox(messageKey, questionKey, list, imageType, null, null);
		return mapping.findForward(FORWARD_FUNCTION_IF);
	}

	/**
	 * A button of a box: the translated text, the icon and the JavaScript it runs.
	 */
	public MsgBoxListBean generateButton(String textKey, String icon, String javaScript) {
		// The text is looked up in the request's locale when the button is created, so the bean
		// holds finished text rather than a key.
		String text = WebResourcesHelper.getInstance().getText(WebContext.getInstance(request).getLocale(), textKey);
		return new MsgBoxListBean(icon, text, javaScript);
	}

	/**
	 * Puts the content of a box into the request; the caller chooses the forward.
	 */
	public void generateMsgBox(String messageKey, String questionKey, ArrayList list, String imageType,
			ArrayList buttons, String errorText) {
		// Every attribute is written or removed on each call, so values from an earlier box in the
		// same request never carry over.
		setRequestAttribute("MsgBoxMessageKey", messageKey);
		setRequestAttribute("MsgBoxQuestionKey", questionKey);
		// List and buttons are never absent: null becomes an empty list, so the page can iterate
		// without a null check.
		setRequestAttribute("MsgBoxList", list != null ? list : new ArrayList());
		setRequestAttribute("MsgBoxImageType", imageType);
		setRequestAttribute("MsgBoxButtons", buttons != null ? buttons : new ArrayList());
		setRequestAttribute("MsgBoxErrorText", errorText);
		setRequestAttribute("MsgBoxReloadTabNumber", reloadTabNumber);
	}

	private void setRequestAttribute(String name, Object value) {
		if (value == null) {
			request.removeAttribute(name);
		} else {
			request.setAttribute(name, value);
		}
	}

	private static void appendParameter(StringBuffer url, String name, String value) {
		if (value != null) {
			try {
				url.append("&").append(name).append("=").append(URLEncoder.encode(value, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				// UTF-8 is always supported on the Java platform, so this branch only satisfies
				// the checked exception.
				throw new IllegalStateException(e);
			}
		}
	}

}
