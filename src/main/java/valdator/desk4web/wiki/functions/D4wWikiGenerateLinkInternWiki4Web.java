/*
 * Links starting with "ngfs" are rendered through the InternalLinkW4W template, filling in their
 * URL and description. All other links go to the parent renderer.
 */
package valdator.desk4web.wiki.functions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.common.LinkInfoBean;
import valdator.desk4web.wiki.common.WikiUtils;

import java.util.regex.Matcher;

public class D4wWikiGenerateLinkInternWiki4Web extends D4wWikiGenerateLinkIntern {
	public String doFunction(String text, Matcher matcher) {
		StringUtils stringUtils = new StringUtils();

		//// Hole den ersten interner Link
		String linkName = matcher.group(2);
		//// Hole die Linkbeschreibung
		String linkBeschreibung = linkName;
		// If reading or converting group 3 throws, the description stays the link name.
		try {
			linkBeschreibung = stringUtils.replaceHtmlChars(matcher.group(3));
		} catch (Exception e) {}

		try {
			if (linkName.startsWith("ngfs")) {
				//// Hole Template für vorhandenes Ziel
				text = templateProps.getProperty("valdator.wiki.InternalLinkW4W");

				// URL des Wikiobjektes holen:
				WikiUtils wikiUtilsTemp = new WikiUtils();
				LinkInfoBean linkInfoBean = wikiUtilsTemp.buildLinkInfoBean(linkName);
				String url = wikiUtilsTemp.buildUrlFromLinkInfoBean(sessionController, linkInfoBean, templateProps,
						actualFolder);

				text = stringUtils.strReplace(text, "$URL", url);
				text = stringUtils.strReplace(text, "$DESCRIPTION", linkBeschreibung);

				text = "<DontParse>" + text + "</DontParse>";
			} else {
				text = super.doFunction(text, matcher);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return text;
	}
}
