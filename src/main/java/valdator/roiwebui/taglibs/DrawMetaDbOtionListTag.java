/*
 * JSP tag that writes HTML option elements from two parallel MetaDb properties,
 * "<list>/ListValues" and "<list>/ListTexts". The list name comes from the drawMetaDbOptionList
 * attribute. All output happens in doEndTag. Any error is printed and output stops where it
 * failed, while the rest of the page still renders.
 */
package valdator.roiwebui.taglibs;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.roi.ejb.common.SessionController;
import valdator.webcomponents.common.WebSessionHelper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class DrawMetaDbOtionListTag extends TagSupport {
	private String drawMetaDbOptionList = null;

	public DrawMetaDbOtionListTag() {
		super();
	}

	public int doEndTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		try {
			SessionController sessionController = (SessionController) WebSessionHelper.getSessionController(request);
			JspWriter out = pageContext.getOut();
			MetaDb metaDb = sessionController.getMetaDbInstance();
			String[] listValues = metaDb.getSimplePropertyValue(new StringBuffer().append(drawMetaDbOptionList).append("/ListValues").toString());
			String[] listTexts = metaDb.getSimplePropertyValue(new StringBuffer().append(drawMetaDbOptionList).append("/ListTexts").toString());
			// The loop count comes from the values array, so the texts array must have at least as
			// many entries.
			int len = listValues.length;
			for (int i = 0; i < len; i++) {
				// 34 and 39 are the character codes for the double and single quote. A value that
				// contains a double quote is wrapped in single quotes instead, so a"b is written
				// as value='a"b'.
				char quoteChar = 34;
				if (listValues[i].indexOf('"') != -1) {
					quoteChar = 39;
				}
				out.print(new StringBuffer().append("<option value=").append(quoteChar).append(listValues[i]).append(quoteChar).append(">").append(listTexts[i]).append("</option>\n").toString());
			}
		} catch (Throwable e) {
			e.printStackTrace(System.err);
		}
		return SKIP_BODY;
	}

	public int doStartTag() throws JspException {
		return EVAL_PAGE;
	}

	/**
	 * @return Returns the drawMetaDbOptionList.
	 */
	public String getDrawMetaDbOptionList() {
		return drawMetaDbOptionList;
	}

	/**
	 * @param drawMetaDbOptionList
	 *            The drawMetaDbOptionList to set.
	 */
	public void setDrawMetaDbOptionList(String drawMetaDbOptionList) {
		this.drawMetaDbOptionList = drawMetaDbOptionList;
	}
}
