/*
 * For links starting with "ngfs", builds a file link directly from the object fetched by id
 * through sessionController. Any other link goes to the parent renderer.
 */
package valdator.desk4web.wiki.functions;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

import java.util.regex.Matcher;

public class D4wWikiGenerateLinkInternInclude extends D4wWikiGenerateLinkIntern {
	public String doFunction(String text, Matcher matcher) {
		String linkintro = null;

		text = matcher.group(2);

		if (normalizeParameter != 2) {
			text = matcher.group(3);
			linkintro = matcher.group(2);
		}

		try {
			if (text.startsWith("ngfs")) {
				StringUtils stringUtils = new StringUtils();
				// The description is always taken from group 3, whatever normalizeParameter says.
				String linkbeschreibung = stringUtils.replaceHtmlChars(matcher.group(3));

				// A non-numeric id or a failed lookup is printed, and the raw link text is
				// returned.
				String objectIdStr = text.substring(7);
				GlobalObjectClientBean obj = sessionController.getGlobalObjectById(new Long(objectIdStr));

				text = "<DontParse>[[link:///files/" + objectIdStr + "/" + obj.getName() + "|" + linkbeschreibung + "]]</DontParse>";
			} else {
				// The parent sets text from its own templates, so the value passed in does not
				// change its result.
				text = super.doFunction(text, matcher);
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		return text;
	}
}
