/*
 * Builds one OpenDocumentByFileExtensionControlBean per XML element, pairing a regular expression
 * with a parameter identifier, and saves it under "OpenDocumentByFileExtensionController" keyed by
 * the regex text. A lookup scans every bean stored for the request's locale-variant mandator in
 * list order and returns the first whose pattern occurs in the document name. performPostTask does
 * nothing.
 */
package valdator.roiwebui.pagecontrol.xmlcontroller;

import valdator.commons.xml.XMLUtils;
import valdator.roiwebui.pagecontrol.beans.OpenDocumentByFileExtensionControlBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.xmlcontroller.XmlConfiguratorInterface;
import valdator.webcomponents.xmlcontroller.XmlController;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class OpenDocumentByFileExtensionControllerConfigurator implements XmlConfiguratorInterface {
	private String mandatorIdent = null;
	private String actualMandator = null;
	private WebContext webContext = null;
	private XmlController xmlController = null;
	private boolean isStatic = false;

	public OpenDocumentByFileExtensionControllerConfigurator() {
		super();
	}

	/**
	 * Lookup constructor: it takes the controller, static flag and locale-variant mandator from
	 * the request.
	 */
	public OpenDocumentByFileExtensionControllerConfigurator(HttpServletRequest request) throws Exception {
		xmlController = XmlController.getInstance(request);
		isStatic = xmlController.getIsStatic(this);
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null)
			actualMandator = (webContext.getLocale().getVariant() == null ? (actualMandator = "")
					: (actualMandator = webContext.getLocale().getVariant()));
	}

	@Override
	public void configure(Node xmlDoc, XmlController xmlController, HttpServletRequest request, String mandatorIdent,
			boolean isStatic) throws Exception {
		this.isStatic = isStatic;
		webContext = WebContext.getInstance(request);
		if (webContext.getLocale() != null)
			actualMandator = (webContext.getLocale().getVariant() == null ? (actualMandator = "")
					: (actualMandator = webContext.getLocale().getVariant()));
		this.mandatorIdent = mandatorIdent;
		this.xmlController = xmlController;
		parseOpenDocumentbyFileExtensionController(xmlDoc);
	}

	/*
	 * Das XML sollte bisher so aufgebaut sein: 
	 * <OpenDocumentByFileextensionController>
	 * 		<Entry>
	 * 			<RegExp> </RegExp>
	 *  			<ParameterIdentifier> </ParameterIdentifier>
	 * 		</Entry>
	 * </OpenDocumentByFileextensionController>
	 */
	private void parseOpenDocumentbyFileExtensionController(Node subNode) throws Exception {
		XMLUtils xu = new XMLUtils();
		OpenDocumentByFileExtensionControlBean controlBean = new OpenDocumentByFileExtensionControlBean();
		// Both stay empty when their element is missing, so the bean is saved under the empty key
		// without a RegExp child.
		String regExp = "";
		String parameterIdentifier = "";
		NodeList nodeList = subNode.getChildNodes();
		int len = nodeList.getLength();
		for (int i = 0; i < len; i++) {
			Node xmeSub = nodeList.item(i);
			if (xmeSub.getNodeName().equals("RegExp")) {
				regExp = xu.getValueFromNode(xmeSub);
				controlBean.setRegExp(regExp);
			} else if (xmeSub.getNodeName().equals("ParameterIdentifier")) {
				parameterIdentifier = xu.getValueFromNode(xmeSub);
				controlBean.setParameterIdentifier(parameterIdentifier);
			}
		}

		// The regex text is the key, so two elements with the same RegExp share one key.
		xmlController.saveConfig("OpenDocumentByFileExtensionController", mandatorIdent, regExp, controlBean, isStatic);
	}

	public OpenDocumentByFileExtensionControlBean getOpenDocumentByFileExtensionControlBean(String docName) {
		Pattern pattern;
		Matcher matcher;
		OpenDocumentByFileExtensionControlBean cb;
		// List order sets precedence: the first matching bean wins, even when a later one matches
		// more precisely.
		List controlBeanList = xmlController.getAllConfigs("OpenDocumentByFileExtensionController", actualMandator,
				isStatic);
		for (int i = 0; i < controlBeanList.size(); i++) {
			cb = (OpenDocumentByFileExtensionControlBean) controlBeanList.get(i);
			// Patterns are compiled on every call; an invalid one throws PatternSyntaxException
			// out of this method.
			pattern = Pattern.compile(cb.getRegExp());
			matcher = pattern.matcher(docName);
			// find matches anywhere in the name: "\.pdf$" matches "report.pdf", and "pdf" would
			// also match "pdfnotes.txt".
			if (matcher.find())
				return cb;
		}
		// Null when the list is empty or no pattern matches.
		return null;
	}

	@Override
	public void performPostTask() {
	}
}
