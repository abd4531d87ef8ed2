/*
 * A parser function that turns a matched image tag into markup. Group 2 is the link text, and
 * groups 1 and 3 are alignment markers. The markers pick a start and end tag from templateProps,
 * and WikiUtils builds the image URL from the link. The result is wrapped in DontParse tags.
 * sessionController and actualFolder come only through the setters, so they must be set before
 * doFunction runs.
 */
package valdator.desk4web.wiki.functions;

import valdator.desk4web.wiki.common.LinkInfoBean;
import valdator.desk4web.wiki.common.WikiUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.wiki.parser.common.WikiPropertiesInterface;
import valdator.wiki.parser.functions.ParserFunctionInterface;

import java.util.regex.Matcher;

/**
 * Diese Klasse ersetzt einen Bild Tag in Wiki mit einem Tag, der dann einen Link auf das Bildobjekt erzeugt.
 * */
public class D4wWikiGenerateImage implements ParserFunctionInterface {
	private SessionController sessionController = null;
	private FolderObjectClientBean actualFolder = null;
	private WikiPropertiesInterface templateProps = null;
	private WikiPropertiesInterface styleProps = null;

	public D4wWikiGenerateImage(WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
		this.templateProps = templateProps;
		this.styleProps = styleProps;
	}

	public String doFunction(String text, Matcher matcher) {
		String alignStarts = matcher.group(1);
		text = matcher.group(2);
		String alignEnds = matcher.group(3);

		try {
			// &dollar; wieder in $ wandeln
			text = text.replaceAll("\\&dollar;", "\\$");

			WikiUtils wikiUtils = new WikiUtils();
			LinkInfoBean linkInfoBean = wikiUtils.buildLinkInfoBean(text);

			String startTag = null;
			String endTag = null;
			String imagelink = null;
			// Both markers exactly one character long select center, only the start marker selects
			// left, and only the end marker selects right. Any other length, such as 0 or 2, gives
			// the plain tags. For example, group 1 "x" with an empty group 3 gives left.
			if (alignStarts.length() == 1 && alignEnds.length() == 1) {
				startTag = templateProps.getProperty("valdator.wiki.ImageTagCenterAlignStart");
				endTag = templateProps.getProperty("valdator.wiki.ImageTagCenterAlignEnd");
			} else {
				if (alignStarts.length() == 1) {
					startTag = templateProps.getProperty("valdator.wiki.ImageTagLeftAlignStart");
					endTag = templateProps.getProperty("valdator.wiki.ImageTagLeftAlignEnd");
				} else {
					if (alignEnds.length() == 1) {
						startTag = templateProps.getProperty("valdator.wiki.ImageTagRightAlignStart");
						endTag = templateProps.getProperty("valdator.wiki.ImageTagRightAlignEnd");
					} else {
						startTag = templateProps.getProperty("valdator.wiki.ImageTagStart");
						endTag = templateProps.getProperty("valdator.wiki.ImageTagEnd");
					}
				}
			}
			imagelink = wikiUtils.buildUrlFromLinkInfoBean(sessionController, linkInfoBean, templateProps, actualFolder);

			// Platzhalter nicht ersetzt: Standardbild verwenden
			if ((imagelink.indexOf("$ID") != -1) || (imagelink.indexOf("$NAME") != -1)) {
				imagelink = "/roiwebui/images/default/wikinoimage.jpg";
			}

			text = startTag + imagelink + endTag;
			text = "<DontParse>" + text + "</DontParse>";
		} catch (Exception e) {
			e.printStackTrace(System.err);
			text = "ERROR IN IMAGE: " + text;
		}

		return text;
	}

	public SessionController getSessionController() {
		return sessionController;
	}

	public void setSessionController(SessionController sessionController) {
		this.sessionController = sessionController;
	}

	public FolderObjectClientBean getActualFolder() {
		return actualFolder;
	}

	public void setActualFolder(FolderObjectClientBean actualFolder) {
		this.actualFolder = actualFolder;
	}
}
