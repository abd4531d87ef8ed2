/*
 * Renders an internal wiki link from a regex match. Fields come from the constructor or init, and
 * the two templates and the group index come from the setters. doFunction resolves the link
 * through WikiUtils and picks replaceMissing or replaceNormal. It then fills $ID with the current
 * folder's id and $1 to $9 with the match groups.
 */
package valdator.desk4web.wiki.functions;

import valdator.commons.string.StringUtils;
import valdator.desk4web.wiki.common.WikiUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.common.SessionController;
import valdator.wiki.parser.common.WikiPropertiesInterface;
import valdator.wiki.parser.functions.GenerateLinkIntern;

import java.util.regex.Matcher;

/**
 * Diese Klasse ersetzt einen internen Linktag in Wiki mit einem Tag der auf die URL des Objektes zeigt.
 * */
public class D4wWikiGenerateLinkIntern extends GenerateLinkIntern {
	protected WikiPropertiesInterface templateProps = null;
	protected WikiPropertiesInterface styleProps = null;

	protected String replaceNormal = null;
	protected String replaceMissing = null;
	protected SessionController sessionController = null;
	protected FolderObjectClientBean actualFolder = null;
	
	/**
	 * Match group holding the link. At 2 the link is group 2. Any other value reads the link from
	 * group 3 and group 2 as its intro, while the loop below still normalizes group
	 * normalizeParameter.
	 */
	protected int normalizeParameter = 2;

	public D4wWikiGenerateLinkIntern() {
		super();
	}

	public D4wWikiGenerateLinkIntern(SessionController sessionController, FolderObjectClientBean actualFolder,
			WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
		super();
		this.templateProps = templateProps;
		this.styleProps = styleProps;
		this.sessionController = sessionController;
		this.actualFolder = actualFolder;
	}

	public void init(SessionController sessionController, FolderObjectClientBean actualFolder,
			WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
		this.templateProps = templateProps;
		this.styleProps = styleProps;
		this.sessionController = sessionController;
		this.actualFolder = actualFolder;
	}

	public String doFunction(String text, Matcher matcher) {
		String tmp = null;
		StringUtils stringUtils = new StringUtils();
		String linkintro = null;

		//// Hole den Parameter 2 der den internen Link enthält
		String link = matcher.group(2);
		if (normalizeParameter != 2) {
			link = matcher.group(3);
			linkintro = matcher.group(2);
		}

		// Verlinkungen normalisieren:
		if (!link.startsWith("ngfs")) {
			// Every character other than an ASCII letter, digit or colon becomes "_", so "My
			// Page-1" turns into "My_Page_1". Links starting with "ngfs" are kept as written.
			link = link.replaceAll("[^a-zA-Z0-9\\:]", "_");
		}
		
		WikiUtils wikiUtils = new WikiUtils();
		try {
			// A failure here is only printed, and the template choice below then reads getWikiFile
			// as it stands.
			wikiUtils.buildUpWikiInfo(sessionController, actualFolder, link, linkintro, false, null);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		// Links starting with "ngfs" always use replaceNormal, even if no wiki file was found.
		if (((wikiUtils == null) || (wikiUtils.getWikiFile() == null)) && (!link.startsWith("ngfs"))) {
			text = replaceMissing;
		} else {
			text = replaceNormal;
		}

		try {
			// If actualFolder is null the exception is printed and $ID stays in the text.
			text = stringUtils.strReplace(text, "$ID", "" + actualFolder.getId());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		}

		// For a pattern with three groups, $1 to $3 are filled and group(4) throws, which returns
		// the text built so far. An unmatched group is null, so its $i is left in place.
		for (int i = 1; i < 10; i++) {
			try {
				tmp = matcher.group(i);
				if (i == normalizeParameter && (!link.startsWith("ngfs"))) {
					tmp = tmp.replaceAll("[^a-zA-Z0-9\\:]", "_");
				} else {
					if (i == normalizeParameter + 1) {
						// Die Beschreibung "auspacken", um
						// Entitäten wieder zu "normalisieren"
						tmp = stringUtils.replaceHtmlChars(tmp);
					}
				}
			} catch (Exception e) {
				return text;
			}

			if (tmp != null) {
				text = stringUtils.strReplace(text, "$" + i, tmp);
			}
		}

		return text;
	}

	public void setReplaceNormal(String replaceNormal) {
		this.replaceNormal = replaceNormal;
	}

	public void setReplaceMissing(String replaceMissing) {
		this.replaceMissing = replaceMissing;
	}

	public void setNormalizeParameter(int normalizeParameter) {
		this.normalizeParameter = normalizeParameter;
	}
}
