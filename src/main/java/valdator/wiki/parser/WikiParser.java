/*
 * Converts wiki-style markup read from an InputStream into a page whose tags and fragments all
 * come from templateProps. parse() reads the whole stream into one string and pushes it through a
 * fixed sequence of regex passes, each one feeding the next. Link, image and no-parse sections are
 * handed to CutAndSave with the shared saveTable, and restoreCutSections later runs RestoreCut on
 * that same table. Headlines are collected into the headers vector, whose size decides how the
 * text is closed and whether a table of contents is prepended. Setters must be called before
 * parse(); saveTable and headers are never cleared and the stream is consumed, so each instance
 * serves one parse.
 */
package valdator.wiki.parser;

import valdator.commons.string.StringUtils;
import valdator.wiki.parser.common.WikiPropertiesInterface;
import valdator.wiki.parser.functions.CutAndSave;
import valdator.wiki.parser.functions.GenerateImage;
import valdator.wiki.parser.functions.GenerateLink;
import valdator.wiki.parser.functions.GenerateLinkIntern;
import valdator.wiki.parser.functions.GenerateLinkInternImpl;
import valdator.wiki.parser.functions.GenerateLists;
import valdator.wiki.parser.functions.GenerateTable;
import valdator.wiki.parser.functions.HeadLine;
import valdator.wiki.parser.functions.ParserFunctionInterface;
import valdator.wiki.parser.functions.ReplaceHtmlChars;
import valdator.wiki.parser.functions.RestoreCut;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WikiParser {

	private InputStream inputStream = null;
	/**
	 * Shared by every CutAndSave built in this class and by the RestoreCut in restoreCutSections,
	 * so sections handed over in early passes are available again at the end of parse().
	 */
	private Hashtable saveTable = new Hashtable();
	/**
	 * Filled by parseHeadlines: one HeadLineHeader entry, whatever HeadLine adds, then one
	 * HeadLineFooter entry; stays empty when hasHeadLines is false.
	 */
	private Vector headers = new Vector();

	/**
	 * Maps placeholder names to values; parse() replaces each "${name}" in the PageHeader
	 * template. Keys and values are cast to String, so other types throw ClassCastException.
	 */
	private Hashtable replaceHeaderHash = null;

	// links
	private static final String URLS = "(https?|telnet|gopher|file|wais|ftp|ed2k|irc|mailto)";
	/**
	 * Word characters plus the lowercase and uppercase umlaut letters; all four constants below
	 * are spliced into regex character classes, so they hold escaped class contents rather than
	 * whole patterns.
	 */
	private static final String LTRS = "\\w\u00e4\u00f6\u00fc\u00c4\u00d6\u00dc";
	private static final String GUNK = "/\\#~:.?+=&%@!\\-";
	private static final String PUNC = ".:?\\-;,";
	private static final String HOST = LTRS + PUNC;
	/**
	 * Everything a URL body may contain; a bare URL ends at the first character outside this set.
	 */
	private static final String ANY = LTRS + GUNK + PUNC;

	private WikiPropertiesInterface templateProps = null;
	private WikiPropertiesInterface styleProps = null;

	/**
	 * Set from outside through setHasHeadLines; when false the headline pass is skipped and
	 * headers stays empty.
	 */
	private boolean hasHeadLines = true;
	private boolean hasInternalLinks = true;
	/**
	 * Turned off either by its setter or by a "[NoMenu]" marker found in the text during parse().
	 */
	private boolean hasTableOfContents = true;

	/**
	 * When set, replaces the default internal-link generator in parseUrl and must be a
	 * GenerateLinkIntern, otherwise the cast there throws.
	 */
	private ParserFunctionInterface linkHandler = null;
	private ParserFunctionInterface imageHandler = null;

	// Konstruktor

	public WikiParser(InputStream inputStream, WikiPropertiesInterface templateProps, WikiPropertiesInterface styleProps) {
		this.inputStream = inputStream;
		this.templateProps = templateProps;
		this.styleProps = styleProps;
	}

	/**
	 * Parst den Text
	 * 
	 * @return String - PageHeader + Text + PageFooter
	 */
	@SuppressWarnings("unchecked")
	public String parse() {

		// Lazily supplies the default image generator so a handler set through setImageHandler
		// before parse() takes precedence.
		if (imageHandler == null) {
			imageHandler = new GenerateImage(templateProps, styleProps);
		}

		StringUtils sUtils = new StringUtils();
		// The whole stream is read into memory; all passes below work on this single string.
		String content = sUtils.streamToString(inputStream);

		// CR loeschen
		content = sUtils.strReplace(content, "\r", "");

		// PageHeader
		String header = this.templateProps.getProperty("valdator.wiki.PageHeader");
		// Placeholders are replaced only in the header template, never in the page content;
		// Hashtable enumeration order is unspecified, so one value containing another key's
		// placeholder gives order-dependent results.
		if (this.replaceHeaderHash != null) {
			Enumeration enumer = this.replaceHeaderHash.keys();
			while (enumer.hasMoreElements()) {
				String key = (String) enumer.nextElement();
				String val = (String) this.replaceHeaderHash.get(key);
				header = sUtils.strReplace(header, "${" + key + "}", val);
			}
		}

		// Pass order matters: the [NoMenu] flag is read first, dollar signs are escaped and code
		// blocks prepared before the no-parse, image and link sections are handed away, inline
		// markup and headlines run on what remains, and cut sections come back only after tables.
		content = this.parseWikiControls(content);
		content = this.parseHtml1(content);
		content = this.parseNoWikiParse(content);
		content = this.parseImage(content);
		content = this.parseUrl(content);
		content = this.parseHtml2(content);
		content = this.parseWiki(content);
		if (this.hasHeadLines) {
			content = this.parseHeadlines(content);
		}
		content = this.parseList(content);
		content = this.parseUrlPost(content);
		content = this.replacePattern(content, "link://", "");
		content = this.parseTable(content);
		content = this.restoreCutSections(content);

		// The replacement "\\$" is the regex escape for a literal dollar sign, since a bare "$" in
		// a replacement string would start a group reference.
		content = content.replaceAll("\\&dollar;", "\\$");

		// headers holds the HeadLineHeader and HeadLineFooter entries whenever parseHeadlines ran,
		// so more than two means HeadLine added at least one heading; otherwise the body is
		// wrapped as a single paragraph.
		if (this.headers.size() > 2) {
			// Ueberschrift
			content = content + this.templateProps.getProperty("valdator.wiki.CloseHeader");
		} else {
			// Keine Ueberschrift
			content = this.templateProps.getProperty("valdator.wiki.OpenParagraph") + content;
			content = content + this.templateProps.getProperty("valdator.wiki.CloseParagraph");
		}

		// Inhaltsverzeichnis erzeugen
		if (this.hasTableOfContents) {
			// Needs more than four entries, i.e. at least three beyond the header and footer pair.
			if (this.headers.size() > 4) {
				int len = this.headers.size();
				for (int i = len - 1; i >= 0; i--) {
					// Prepending from the last index down leaves the entries in vector order: for
					// [H, a, b, c, F] the result starts H a b c F followed by the content.
					content = this.headers.elementAt(i) + content;
				}
			}
		}

		// Header
		content = header + content;

		// Footer
		content = content + this.templateProps.getProperty("valdator.wiki.PageFooter");

		return content;
	}

	/**
	 * Zieht die Wiki Marker ab
	 * 
	 * @param content
	 * @return
	 */
	private String parseWikiControls(String content) {
		// The presence check is case-sensitive while the removal patterns below are
		// case-insensitive.
		if (content.indexOf("[NoMenu]") != -1) {
			this.hasTableOfContents = false;
			// Removing the marker together with its newline first avoids leaving an empty line,
			// which parseWiki would turn into a paragraph; the second call catches a marker with
			// no newline after it.
			content = this.replacePattern(content, "\\[NoMenu\\]\\n", "");
			content = this.replacePattern(content, "\\[NoMenu\\]", "");
		}
		return content;
	}

	/**
	 * Erzeugt Listen
	 * 
	 * @param content
	 * @return
	 */
	private String parseList(String content) {
		GenerateLists gl = new GenerateLists(this.templateProps, this.styleProps);
		// A block starts at text start or a newline, then two or more spaces or a tab and a "*" or
		// "-"; following lines that are also indented join it. For "\n  * a\n  * b" the whole
		// match, leading newline included, goes to GenerateLists through "$0".
		content = this.replaceWithFunction(content, "((\\n|^)(\\ {2,}|\\t)[\\*\\-][^\\n]+)(\\n(\\ {2,}|\\t)[^\\n]*)*", "$0", gl);
		return content;
	}

	@SuppressWarnings("unchecked")
	private String restoreCutSections(String content) {
		RestoreCut rc = new RestoreCut(this.saveTable, this.templateProps, this.styleProps);
		// Each match's inner text is passed to RestoreCut, which holds the same saveTable the
		// CutAndSave passes used.
		content = this.replaceWithFunction(content, "\\<RestoreCat\\>(.+?)\\</RestoreCat\\>", "$1", rc);
		return content;
	}

	/**
	 * Parst die Tabellen
	 * 
	 * @param content
	 * @return
	 */
	private String parseTable(String content) {
		// StringTokenizer treats a run of newlines as one delimiter, so empty lines are dropped,
		// and every kept line is written back with a trailing newline.
		StringTokenizer st = new StringTokenizer(content, "\n");
		StringBuffer wholeContent = new StringBuffer();
		while (st.hasMoreElements()) {
			String line = (String) st.nextElement();
			// A table row both starts and ends with "^" or "|"; consecutive rows are gathered into
			// one block for GenerateTable.
			if ((line.startsWith("^") || line.startsWith("|")) && (line.endsWith("^") || line.endsWith("|"))) {
				StringBuffer tableContent = new StringBuffer();
				tableContent.append(line + "\n");
				// Stays true when the tokens run out inside the table; otherwise the inner loop
				// has already consumed the first non-row line, which must still be written after
				// the table.
				boolean wasLastLine = true;
				while (st.hasMoreElements()) {
					line = (String) st.nextElement();
					if ((line.startsWith("^") || line.startsWith("|")) && (line.endsWith("^") || line.endsWith("|"))) {
						tableContent.append(line + "\n");
					} else {
						wasLastLine = false;
						break;
					}
				}
				GenerateTable gt = new GenerateTable(this.templateProps, this.styleProps);
				wholeContent.append(gt.doFunctionOwn(tableContent.toString()) + "\n");
				if (!wasLastLine) {
					wholeContent.append(line + "\n");
				}
			} else {
				wholeContent.append(line + "\n");
			}
		}
		return wholeContent.toString();
	}

	/**
	 * Parst die Ueberschriften
	 * 
	 * @param content
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String parseHeadlines(String content) {
		String headLineHeader = this.templateProps.getProperty("valdator.wiki.HeadLineHeader");
		// Added before HeadLine runs so the header entry is first and the footer added after it is
		// last, the layout parse() expects.
		this.headers.addElement(headLineHeader);
		HeadLine headLine = new HeadLine(this.headers, this.templateProps, this.styleProps);
		// Runs after parseWiki, so a line of only four or more "=" has already become a spacer and
		// is not taken as a heading.
		content = this.replaceWithFunction(content, "^(\\s)*(==+)(.+?)(==+)(\\s*)$", "$1", headLine);
		String headLineFooter = this.templateProps.getProperty("valdator.wiki.HeadLineFooter");
		this.headers.addElement(headLineFooter);
		return content;
	}

	/**
	 * Parst die Bilder
	 * 
	 * @param content
	 * @return
	 */
	private String parseImage(String content) {
		// Images in double braces go to the image handler with an empty replaceTo; the handler
		// builds its output from the matcher alone.
		content = this.replaceWithFunction(content, "\\{\\{( ?)(.+?)( ?)\\}\\}", "", this.imageHandler);

		// save function
		CutAndSave cas = new CutAndSave(this.saveTable, this.templateProps, this.styleProps);
		// Any DontParse wrapper produced by the image handler is handed to CutAndSave right away.
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		return content;
	}

	/**
	 * Alle anderen Wiki Marker
	 * 
	 * @param content
	 * @return
	 */
	private String parseWiki(String content) {
		// Plain replaceAll: the template properties serve as replacement strings, so group
		// references in them such as $1 pick up the matched text.
		content = this.replacePattern(content, "\\*\\*(.+?)\\*\\*", this.templateProps.getProperty("valdator.wiki.StrongTag"));
		// Matches two literal backslashes followed by one whitespace character, the forced line
		// break.
		content = this.replacePattern(content, "\\\\\\\\\\s", this.templateProps.getProperty("valdator.wiki.LineFeedTag") + "\n");
		content = this.replacePattern(content, "\\/\\/(.+?)\\/\\/", this.templateProps.getProperty("valdator.wiki.ItalicTag"));
		content = this.replacePattern(content, "\\_\\_(.+?)\\_\\_", this.templateProps.getProperty("valdator.wiki.UnderlineTag"));
		content = this.replacePattern(content, "\\<del\\>(.*?)\\</del\\>", this.templateProps.getProperty("valdator.wiki.DeleteTag"));
		content = this.replacePattern(content, "^(\\s)*----+(\\s*)$", this.templateProps.getProperty("valdator.wiki.HorizontalRuleTag"));
		content = this.replacePattern(content, "^(\\s)*====+(\\s*)$", this.templateProps.getProperty("valdator.wiki.SpacerTag"));
		content = this.replacePattern(content, "\\<sub\\>(.+?)\\</sub\\>", this.templateProps.getProperty("valdator.wiki.SubTag"));
		content = this.replacePattern(content, "\\<sup\\>(.+?)\\</sup\\>", this.templateProps.getProperty("valdator.wiki.SupTag"));
		// Runs last among these so rules and spacers are already replaced; with MULTILINE, a
		// whitespace-only line matches, and because \s also matches newlines one match can span
		// several blank lines.
		content = this.replacePattern(content, "^(\\s)*$", this.templateProps.getProperty("valdator.wiki.ParagraphsTag"));
		return content;
	}

	/**
	 * Alles was nicht geparst wird
	 * 
	 * @param content
	 * @return
	 */
	private String parseNoWikiParse(String content) {
		// save function
		CutAndSave cas = new CutAndSave(this.saveTable, this.templateProps, this.styleProps);

		// Nowiki Plugin
		content = this.replaceWithFunction(content, "%%(.+?)%%", this.templateProps.getProperty("valdator.wiki.NowikiTag"), cas);
		// All four sections share one CutAndSave and the saveTable, so their content is set aside
		// before images, links and inline markup run.
		content = this.replaceWithFunction(content, "<nowiki>(.+?)</nowiki>", this.templateProps.getProperty("valdator.wiki.NowikiTag"), cas);
		content = this.replaceWithFunction(content, "\\<code\\>(.+?)\\</code\\>", this.templateProps.getProperty("valdator.wiki.CodeTag"), cas);
		content = this.replaceWithFunction(content, "\\<file\\>(.+?)\\</file\\>", this.templateProps.getProperty("valdator.wiki.FileTag"), cas);
		return content;
	}

	/**
	 * Parst die HTML Zeichen (1)
	 * 
	 * @param content
	 * @return
	 */
	private String parseHtml1(String content) {

		// Every "$" becomes "&dollar;" before any pattern runs, and line 105 turns it back at the
		// end, so no step sees a literal dollar sign in the text. A literal "&dollar;" typed by
		// the user also comes out as "$".
		content = content.replaceAll("\\$", "&dollar;");
		// HTML Function
		ReplaceHtmlChars rhc = new ReplaceHtmlChars(this.templateProps, this.styleProps);
		// The first two calls use position 1 with setOnlyUmlaute(true); the file and code calls
		// switch to position 2 and false, so these setters must stay paired with their calls.
		rhc.setPos(1);
		rhc.setOnlyUmlaute(true);
		content = this.replaceWithFunction(content, "%%(.+?)%%", "%%$1%%", rhc);
		content = this.replaceWithFunction(content, "<nowiki>(.+?)</nowiki>", "<nowiki>$1</nowiki>", rhc);
		rhc.setPos(2);
		rhc.setOnlyUmlaute(false);
		// A file block holding only a newline is rewritten with a space inside the tag names
		// before the general file pattern runs.
		content = this.replacePattern(content, "\\<file\\>(\n)\\</file\\>", "< file>\n\n< /file>");
		content = this.replaceWithFunction(content, "\\<file\\>(\n?)(.+?)(\n?)\\</file\\>", "< file>$1< /file>", rhc);
		// An empty code block holding one newline is widened to two newlines before the general
		// code pattern runs.
		content = this.replacePattern(content, "\\<code\\>(\n)\\</code\\>", "<code>\n\n</code>");
		content = this.replaceWithFunction(content, "\\<code\\>(\n?)(.+?)(\n?)\\</code\\>", "<code>$1</code>", rhc);
		return content;
	}

	/**
	 * Parst die HTML Zeichen (2)
	 * 
	 * @param content
	 * @return
	 */
	private String parseHtml2(String content) {
		StringUtils stringUtils = new StringUtils();
		// Runs after parseUrl, so text already handed to CutAndSave as links, images or no-parse
		// sections is not processed here.
		content = stringUtils.replaceHtmlChars(content);
		return content;
	}

	@SuppressWarnings("unchecked")
	private String parseUrl(String content) {

		// links

		// save function
		CutAndSave cas = new CutAndSave(this.saveTable, this.templateProps, this.styleProps);

		// Externe URL Plugin
		GenerateLink gl = new GenerateLink(this.templateProps, this.styleProps);

		// intern Link Plugin
		GenerateLinkIntern glIntern = new GenerateLinkInternImpl(this.templateProps, this.styleProps);
		if (this.linkHandler != null) {
			// The cast throws ClassCastException if the configured handler does not implement
			// GenerateLinkIntern.
			glIntern = (GenerateLinkIntern) linkHandler;
		}

		// Get external links beginning with scheme.
		// [[http://www.google.com|Google description]]
		content = this.replaceWithFunction(content, "\\[\\[(\\b)(" + URLS + ":[" + ANY + "]+?)\\|(.+?)\\]\\]", "<DontParse>"
				+ this.templateProps.getProperty("valdator.wiki.ExternalLinkDescription") + " </DontParse>", gl);
		// Each link form is wrapped in DontParse and immediately handed to CutAndSave before the
		// next, looser pattern runs on the remaining text.
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		// Link Plugin
		content = this.replaceWithFunction(content, "\\[\\[(\\b)(link://[" + ANY + "]+?)\\|(.+?)\\]\\]", "<DontParse>"
				+ this.templateProps.getProperty("valdator.wiki.LinkLinkDescription") + " </DontParse>", gl);
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		// Get external links beginning with scheme
		// [[http://www.google.com|Google description]]
		content = this.replaceWithFunction(content, "\\[\\[(\\b)(" + URLS + "://[" + ANY + "]+?)\\|(.+?)\\]\\]", "<DontParse>"
				+ this.templateProps.getProperty("valdator.wiki.ExternalLinkDescription") + " </DontParse>", gl);
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		// Get scheme URL with "://"
		// http://www.jguru.com/
		content = this.replacePattern(content, "(\\b)(" + URLS + "://[" + ANY + "]+?)([" + PUNC + "]*[^" + ANY + "])",
				"<DontParse>" + this.templateProps.getProperty("valdator.wiki.ExternalLink") + " </DontParse>");
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		// Get shortened URL without scheme. Starts with www.
		// www.google.com/search?q=foo
		content = this.replacePattern(content, "(\\b)(www\\.[" + HOST + "]+?\\.[" + HOST + "]+?[" + ANY + "]+?)([" + PUNC
				+ "]*[^" + ANY + "])", "<DontParse>" + this.templateProps.getProperty("valdator.wiki.ExternalLinkShort")
				+ " </DontParse>");
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		// Get scheme URL
		// http://www.jguru.com/
		// file:/home/root/file.txt
		content = this.replacePattern(content, "(\\b)(" + URLS + ":[" + ANY + "]+?)([" + PUNC + "]*[^" + ANY + "])",
				"<DontParse>" + this.templateProps.getProperty("valdator.wiki.ExternalLink") + " </DontParse>");
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

		// intern Link replaces
		if (this.hasInternalLinks) {

			// [[Abteilungsname!Bereich#Team|linkdescription]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkDA") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkDAMissing")
					+ "</DontParse>");
			// Patterns run from most to least specific; a general one such as "[[A!B]]" first
			// would swallow "[[A!B#C|d]]" with "B#C|d" as one group. The empty first group keeps
			// the captured parts at group 2 onward, as in the external-link patterns.
			glIntern.setNormalizeParameter(3);
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\!([^\\]]+)\\#([^\\]]+)\\|([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Abteilungsname!Bereich#Team]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkA") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkAMissing")
					+ "</DontParse>");
			glIntern.setNormalizeParameter(3);
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\!([^\\]]+)\\#([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Abteilungsname!Namensraum#Seite|seitenbeschreibung]]
			// [[Abteilungsname!Bereich#Seite@Version|seitenbeschreibung]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkD") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkDMissing")
					+ "</DontParse>");
			glIntern.setNormalizeParameter(3);
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\!([^\\]]+)\\|([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Abteilungsname!Bereich#Seite]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLink") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.IntraLinkMissing")
					+ "</DontParse>");
			glIntern.setNormalizeParameter(3);
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\!([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Bereich#Team|linkdescription]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkDA") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkDAMissing")
					+ "</DontParse>");
			glIntern.setNormalizeParameter(2);
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\#([^\\]]+)\\|([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Bereich#Team]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkA") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkAMissing")
					+ "</DontParse>");
			// No setNormalizeParameter call here, so this pass keeps the value 2 set in the block
			// above.
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\#([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Bereich#Seite@Version|seitenbeschreibung]]
			glIntern.setNormalizeParameter(2);
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkD") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkDMissing")
					+ "</DontParse>");
			// The group excludes "]", "^" and "|", so the text before the first "|" becomes the
			// target and the rest the description.
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]^\\|]+)\\|([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);

			// [[Namensraum#Seite]]
			glIntern.setReplaceNormal("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLink") + "</DontParse>");
			glIntern.setReplaceMissing("<DontParse>" + this.templateProps.getProperty("valdator.wiki.InternalLinkMissing")
					+ "</DontParse>");
			glIntern.setNormalizeParameter(2);
			// Last catch-all: any remaining double-bracket text with no "]" inside is treated as
			// an internal link.
			content = this.replaceWithFunction(content, "\\[\\[()([^\\]]+)\\]\\]", "", glIntern);
			content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);
		}

		return content;
	}

	@SuppressWarnings("unchecked")
	private String parseUrlPost(String content) {

		// links

		// save function
		CutAndSave cas = new CutAndSave(this.saveTable, this.templateProps, this.styleProps);

		// Link Plugin
		GenerateLink gl = new GenerateLink(this.templateProps, this.styleProps);
		content = this.replaceWithFunction(content, "\\[\\[(\\b)(link://[" + ANY + "]+?)\\|(.+?)\\]\\]", "<DontParse>"
				+ this.templateProps.getProperty("valdator.wiki.LinkLinkDescription") + " </DontParse>", gl);
		content = this.replaceWithFunction(content, "\\<DontParse\\>(.+?)\\</DontParse\\>", "$1", cas);
		return content;
	}

	/**
	 * Ersatz String per Regexpr
	 * 
	 * @param s
	 * @param regEx
	 * @param replaceTo
	 * @return
	 */
	private String replacePattern(String s, String regEx, String replaceTo) {

		// CASE_INSENSITIVE applies to every pattern, MULTILINE lets ^ and $ match at each line,
		// and DOTALL lets lazy ".+?" spans cross newlines up to the nearest closing marker.
		int options = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		Pattern pattern = Pattern.compile(regEx, options);
		Matcher matcher = pattern.matcher(s);
		return matcher.replaceAll(replaceTo);
	}

	/**
	 * Ersatz String per Pattern + Function
	 * 
	 * @param s
	 * @param regEx
	 * @param replaceTo
	 * @param pfi
	 * @return
	 */
	private String replaceWithFunction(String s, String regEx, String replaceTo, ParserFunctionInterface pfi) {

		int options = Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL;
		StringBuffer myStringBuffer = new StringBuffer();
		Pattern pattern = Pattern.compile(regEx, options);
		Matcher myMatcher = pattern.matcher(s);

		int lastEnd = 0;

		while (myMatcher.find()) {
			String founder = myMatcher.group();
			int actStart = myMatcher.start();

			// The handler receives the matcher still on this match, so it can read the groups; its
			// result is appended as is, without the group-reference expansion replaceAll would
			// apply.
			founder = pfi.doFunction(replaceTo, myMatcher);

			// Text between the previous match end and this match start is copied unchanged; the
			// tail after the last match is appended after the loop, and with no match the input
			// comes back whole.
			myStringBuffer.append(s.substring(lastEnd, actStart) + founder);
			lastEnd = myMatcher.end();
		}
		myStringBuffer.append(s.substring(lastEnd));
		return myStringBuffer.toString();
	}

	public void setHasHeadLines(boolean hasHeadLines) {
		this.hasHeadLines = hasHeadLines;
	}

	public void setHasInternalLinks(boolean hasInternalLinks) {
		this.hasInternalLinks = hasInternalLinks;
	}

	public void setHasTableOfContents(boolean hasTableOfContents) {
		this.hasTableOfContents = hasTableOfContents;
	}

	public void setLinkHandler(ParserFunctionInterface linkHandler) {
		this.linkHandler = linkHandler;
	}

	public void setImageHandler(ParserFunctionInterface imageHandler) {
		this.imageHandler = imageHandler;
	}

	@SuppressWarnings("unchecked")
	public Hashtable getReplaceHeaderHash() {
		return this.replaceHeaderHash;
	}

	/**
	 * Setzt einen Hashtable was ersetzt werden soll. ("Pattern","Text")
	 * 
	 * @param replaceHeaderHash
	 */
	@SuppressWarnings("unchecked")
	public void setReplaceHeaderHash(Hashtable replaceHeaderHash) {
		this.replaceHeaderHash = replaceHeaderHash;
	}

}
