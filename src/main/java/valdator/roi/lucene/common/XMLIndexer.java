package valdator.roi.lucene.common;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.TempFile;
import valdator.commons.utils.WaitThread;
import valdator.commons.xml.XMLUtils;
import valdator.documentservice.client.common.DocumentServiceWSUtils;
import valdator.roi.ejb.client.beans.ClassObjectClientBean;
import valdator.roi.ejb.client.beans.FormatObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.RelationObjectClientBean;
import valdator.roi.ejb.common.ContentInterface;
import valdator.roi.ejb.common.DocumentTextHelper;
import valdator.roi.ejb.common.ExceptionUtils;
import valdator.roi.ejb.common.LuceneProperties;
import valdator.roi.ejb.common.RoiPropertiesMetaDb;
import valdator.roi.ejb.common.SessionController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns an object's index XML into one Lucene document. Each element tag becomes a field, and all
 * text is also gathered into "content".
 */
public class XMLIndexer {

	private boolean isWhiteSpace(final char c) {
		return Character.isWhitespace(c);
	}

	private String filterOutChars(String inString, String filterChar) {
		char[] chars = inString.toCharArray();
		char[] filterChars = filterChar.toCharArray();

		// create a string buffer (performance reasons) for processing one word
		StringBuffer sBuffer = new StringBuffer();
		// var definition out of loops (performance reasons)
		StringBuffer tmpBuffer = new StringBuffer();
		// has the string already been replaced
		boolean hasReplaced = false;
		boolean ignoreChar = false;

		// process each character, look carefully at the logic here !
		for (int x = 0; x < chars.length; x++) {
			char c = chars[x];

			final int len = filterChars.length;
			// reset switch from last iteration
			ignoreChar = false;
			for (int i = 0; i < len; i++) {
				if (c == filterChars[i]) {
					// is the char in the filter string
					ignoreChar = true;
					break;
				}
			}

			// current character is a whitespace or the last char in the string
			// if this is true then append the last word that has been processed
			if (isWhiteSpace(c) || (x == (chars.length - 1))) {
				// append the current character to the string if this was
				// the last character in the string
				if (!isWhiteSpace(c) && (!ignoreChar)) {
					tmpBuffer.append(c);
				}

				// replace this word with a white space
				if (hasReplaced || ignoreChar) {
					hasReplaced = false;
					// also strip away whitespaces
					sBuffer.append(' ' + tmpBuffer.toString().trim());
				}
				// and get another string buffer for the next word
				tmpBuffer = new StringBuffer();
			}

			// if the char is in the filter string replace it
			if (ignoreChar) {
				// The replacement space is whitespace, so the append at the end of the loop skips
				// it and only one space is added per filtered char.
				c = ' ';
				hasReplaced = true;
				tmpBuffer.append(c);
			}

			// append the current character to the string
			if (!isWhiteSpace(c)) {
				tmpBuffer.append(c);
			}
		}
		return sBuffer.toString().trim();
	}

	public static void main(String[] args) {

		try {
			XMLIndexer xml = new XMLIndexer();
			new StringUtils();
			// With this filter the call prints "www vendor example". Only words holding a filter
			// char reach the result, and each filter char becomes a single space, so "test" and
			// "1234" are not written.
			String s = xml.filterOutChars("test www.vendor.example 1234", "-_.,%@/");
			System.err.println("\"" + s + "\"");
		} catch (Exception e) {
		}
	}

	/**
	 * synchronized, so one instance adds one document at a time to the writer. Failures are logged
	 * and never thrown, despite the throws clause.
	 */
	public synchronized void indexNewDocument(SessionController sessionController, GlobalObjectClientBean clientBean, IndexWriter writer, int pass) throws Exception {

		try {

			String baseKey = "MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer";

			// Wieso diese Property? Angenommen man schreibt evtl. Sonderzeichen einzeln oder Zeichenketten in den index unanalyzed.
			// Manche dieser Sonderzeichen werden aber vom Analyzer im Standard-Analyzedschreib-Modus genau wegen diesem
			// weggebuegelt. Will man, dass der Tokenizer solche Task-zeichen nicht entfernt, muss man den
			// CharTokenizer des Luceneanalyzers ueberschreiben und in isTokenChar()
			// kann man angeben, welche Zeichen der Analyzer akzeptieren soll.
			MetaDb metaDb = null;

			boolean analyzedAndUnanalyzed = false;
			String tokenChars = null;
			try {
				metaDb = sessionController.getMetaDbInstance();
				String analyzedAndUnanalyzedS = metaDb
						.getSimplePropertyValue(baseKey + "/WriteAnalyzedAndUnanalyzed")[0];
				// new Boolean yields true only for "true" in any case; null gives false.
				analyzedAndUnanalyzed = new Boolean(analyzedAndUnanalyzedS).booleanValue();

				if (analyzedAndUnanalyzed) {
					tokenChars = metaDb.getSimplePropertyValue(baseKey + "/LuceneAnalyzerTokenChars")[0];
				}

			} catch (Throwable t) {

			}

			// The combined mode needs token chars; without them it is switched off.
			if (tokenChars == null) {
				analyzedAndUnanalyzed = false;
			}

			Document inDom = null;

			// Parsen der XML-Datei
			try {
				XMLUtils xu = new XMLUtils();

				String xml = clientBean.getParseableForIndexXml();

				// If parsing fails, inDom stays null and getDocumentElement throws
				// NullPointerException. The outer catch logs it, and nothing is added to the
				// writer.
				inDom = xu.parseXML(xml, true);
			} catch (Throwable e) {
				System.err.println(
						"Error parsing XML from Object: " + clientBean.getId() + ", name: " + clientBean.getName());
				ExceptionUtils.handleException(e);
			}

			// -----------------------------------------------------------------

			Element elem = inDom.getDocumentElement();

			// Wir nehmen die Parent-Element-Tennung als Referenz für die Felder. ACHTUNG: kann zu Chaos führen, wenn gleiche
			// Objekte mit unterschiedlichen Geschwistern verknuepft sind
			// wir fuellen als bei jedem Knoten unseren String "ancestors" mit key-feldern
			// und erstellen einen stringbuffer fuer die allgemeine suche ueber alle felder content
			org.apache.lucene.document.Document doc = new org.apache.lucene.document.Document();
			StringBuffer contentBuffer = new StringBuffer();

			Hashtable tagBuffer = new Hashtable();
			StringBuffer ancestors = new StringBuffer();
			// The leading space lets the " tag " lookup in indexNode match the very first entry
			// too.
			ancestors.append(" ");
			StringBuffer treelocOfNode = new StringBuffer();
			treelocOfNode.append("0");

			// Bei jedem indizierten Dokument wird jetzt das XML
			// rekursiv durchlaufen.
			indexNode(elem, clientBean, ancestors, contentBuffer, tagBuffer, treelocOfNode, false, false);
			GlobalObjectClientBean mainObject = clientBean.getMainObject();
			// The main object's class is added only when it is a different object from this one.
			if (mainObject != null && mainObject.getId().longValue() != clientBean.getId().longValue() && mainObject.getClassName() != null) {
				ancestors.append(" ");
				ancestors.append(mainObject.getClassName());
				ancestors.append(" ");
			}

			// Rekonnect (Safety)
			sessionController.reconnectIfNeeded();

			// Und jetzt die indizierung in dieses ominoese doc umwandeln
			// das sind alle lucene-felder, die angelegt werden
			// als erstes die id
			String id = clientBean.getId().toString();

			LuceneProperties lp = new LuceneProperties(sessionController);
			boolean store = lp.getTextIndexStoreContent();

			doc.add(
					new Field("id", id, Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
			// The update time is written as milliseconds in decimal.
			doc.add(new Field("lucenelongsortfield",
					"" + clientBean.getUpdateDate().getTime(),
					Field.Store.YES, Field.Index.TOKENIZED, Field.TermVector.YES));
			// Only ancestors, relations, tag fields and content follow the store setting. id and
			// lucenelongsortfield are always stored, and allfields never is.
			Field.Store fStore = Field.Store.NO;
			if (store) {
				fStore = Field.Store.YES;
			}
			doc.add(new Field("ancestors", ancestors.toString(), fStore, Field.Index.TOKENIZED,
					Field.TermVector.YES));

			RelationObjectClientBean[] lRel = clientBean.getLeftwardRelations();
			String sRel = "";
			if (lRel != null) {
				int lRelLen = lRel.length;
				for (int i = 0; i < lRelLen; i++) {
					if (lRel[i] != null) {
						String myRel = lRel[i].getClassName();

						ClassObjectClientBean classObject = sessionController
								.getClassObject(lRel[i].getClassName());

						long sId = 0;
						long cId = classObject.getId();
						int ic = 0;
						// Walks up the superclasses, at most 1000 steps, and stops when a class is
						// its own superclass. For class B under root A this gives "A B".
						while (ic < 1000) {
							// anti loop in case there is a corrupt database
							ic++;
							classObject = classObject.getSuperClass(sessionController);
							sId = classObject.getId();
							if (cId == sId) {
								break;
							}
							myRel = classObject.getName() + " " + myRel;
							cId = sId;
						}

						sRel = sRel + " " + myRel;
					}
				}
				if (sRel.length() > 0) {
					Field.Store fStore1 = Field.Store.NO;
					if (store) {
						fStore1 = Field.Store.YES;
					}
					doc.add(new Field("leftwardrelations", sRel.toLowerCase(), fStore1, Field.Index.TOKENIZED, Field.TermVector.YES));
				}
			}

			// Ende felder relations
			Enumeration enu = tagBuffer.keys();

			StringBuffer allFields = new StringBuffer();
			allFields.append("allfields");
			while (enu.hasMoreElements()) {
				String key = (String) enu.nextElement();
				StringBuffer value = (StringBuffer) tagBuffer.get(key);

				// Hashtable gives keys in no set order, so the order in allfields varies. Keys
				// that differ only in case become two fields of the same name.
				key = key.toLowerCase();
				Field.Store fStore1 = Field.Store.NO;
				if (store) {
					fStore1 = Field.Store.YES;
				}
				doc.add(new Field(key, value.toString(), fStore1, Field.Index.TOKENIZED,
						Field.TermVector.YES));
				allFields.append(" " + key);
			}

			doc.add(new Field("allfields", allFields.toString(), Field.Store.NO, Field.Index.TOKENIZED,
					Field.TermVector.YES));

			Field.Store fStore1 = Field.Store.NO;
			if (store) {
				fStore1 = Field.Store.YES;
			}
			doc.add(new Field("content", contentBuffer.toString(), fStore1,
					Field.Index.TOKENIZED, Field.TermVector.YES));
			// das Objekt anlegen. Alle Exceptions werden abgefangen, man braucht keinen Fehler zurückzugeben, da ja ein
			// bereits bestehender Index noch funktioniert

			try {
				writer.addDocument(doc);
			} catch (IOException e) {
				e.printStackTrace(System.err);
				ExceptionUtils.handleException(e);
			}

			sessionController.reconnectIfNeeded();

		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		}

	}

	private void fillTagBuffer(SessionController sessionController, Hashtable tagBuffer, String tagname, String tagContent, StringBuffer contentBuffer) throws Exception {

		StringBuffer content = null;

		// The tag and content buffers may hold twice the document limit, 10,485,760 chars with the
		// 5 MiB default. A tag's first value is stored whole even above that; later values that
		// would cross the limit are skipped, not cut.
		long maxAmount = getMaxDocumentSize(sessionController) * 2;

		if (tagContent != null) {
			if (tagBuffer.containsKey(tagname)) {
				content = (StringBuffer) tagBuffer.get(tagname);

				if ((content.length() + tagContent.length()) <= maxAmount) {
					content.append(" ");
					content.append(tagContent);
				}
			} else {
				content = new StringBuffer();
				content.append(tagContent);
				tagBuffer.put(tagname, content);
			}

			// A null contentBuffer fills only the tag field. The date, time and contentonly
			// subfields use this to stay out of "content".
			if (contentBuffer != null) {
				if ((contentBuffer.length() + tagContent.length() <= maxAmount)) {
					contentBuffer.append(" ");
					contentBuffer.append(tagContent);
				}
			}

		}
	}

	private boolean indexNode(
			Node node,
			GlobalObjectClientBean clientBean,
			StringBuffer ancestors,
			StringBuffer contentBuffer,
			Hashtable tagBuffer,
			StringBuffer sAbsoluteTreeloc,
			boolean roiOnly,
			boolean optimize) throws Exception {

		boolean isContent = false;

		String sAncestors = null;
		String contentStr = "";
		String contentFieldName = "content";

		// Bei Kommentarknoten wird der Text erstmal in der Stringvariable contentStr gesammelt.

		switch (node.getNodeType()) {
		case Node.ELEMENT_NODE: {

			contentFieldName = ((Element) node).getTagName();
			sAncestors = ((Element) node).getTagName();

			if (contentFieldName.equalsIgnoreCase("CONTENT")) {
				isContent = true;
			}
			break;
		}
		case Node.COMMENT_NODE:

			contentFieldName = "commenttext";
			if (node.getNodeValue() != null) {
				contentStr = node.getNodeValue().trim();
			}

			break;

		}

		// Attribute "array-tag-name" ? Dann könnten wir sagen, es kommt eine Liste von Elementen in der Form <Beispiel>
		// sowieso nachher, und dieser Text soll dann unter dem nodeName den ArrayTagName indiziert werden.
		// Das Problem ist, dass wir das evtl. im XML-Code bei der Wurzel des Teilbaums angeben müssen, und dann
		// Die Kinder-Kinderk-noten schon in Reih und Glied durchtraversiert haben.

		NamedNodeMap atts = node.getAttributes();
		if (atts != null && !roiOnly) {
			String dateValue = null;
			String timeValue = null;

			for (int i = 0; i < atts.getLength(); i++) {
				String attname = atts.item(i).getNodeName();
				// ArrayTagName replaces the field name used for this node's own text and for its
				// DateDate and DateTime subfields.
				if (attname.equalsIgnoreCase("ArrayTagName")) {
					contentFieldName = atts.item(i).getNodeValue();
				}

				// Add fuer DATE und TIME. Wir schreiben das Datum jetzt zusaetzlich
				// in eigenes Subfield, dadurch werden Suchen ueber Datum einfacher und koennen mit
				// stemmern etc. nicht mehr durcheinander kommen. Bsp. 19.03.2006 --> man
				// man kann jetzt im feld Datum suchen und findet alles was in 2006 stattfand
				if (attname.equalsIgnoreCase("DateValue")) {
					dateValue = atts.item(i).getNodeValue();
				}

				if (attname.equalsIgnoreCase("TimeValue")) {
					timeValue = atts.item(i).getNodeValue();
				}

			}

			if (dateValue != null) {
				fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName + "DateDate", dateValue, null);
			}
			if (timeValue != null) {
				fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName + "DateTime", timeValue, null);
			}
		}

		NodeList childs = node.getChildNodes();

		// Sind Kinder vorhanden in dieser Element Node, dann gehen wir in die Kinder
		if (childs.getLength() > 0) {
			for (int i = 0; i < childs.getLength(); i++) {

				Node item = childs.item(i);

				switch (item.getNodeType()) {

				case Node.ELEMENT_NODE:
				case Node.PROCESSING_INSTRUCTION_NODE:
				case Node.COMMENT_NODE: {
					sAbsoluteTreeloc.append(" ");
					sAbsoluteTreeloc.append(String.valueOf(i));

					if (sAncestors != null) {
						// sAncestors is set only for element nodes, so this cast holds. The parent
						// tag is added to ancestors at most once, before its first non-text child.
						// A non-blank text child seen first clears sAncestors, and then the tag is
						// not added.
						String tagName = ((Element) node).getTagName();
						if (ancestors.toString().indexOf(" " + tagName + " ") < 0) {
							ancestors.append(" ");
							ancestors.append(((Element) node).getTagName());
							ancestors.append(" ");

							sAncestors = null;
						}
					}

					// Parsen des Unterknotens
					optimize = indexNode(item, clientBean, ancestors, contentBuffer, tagBuffer, sAbsoluteTreeloc,
							roiOnly, optimize);

					break;
				}
				case Node.TEXT_NODE:
				case Node.CDATA_SECTION_NODE: {
					// Only a text node of exactly "\n" is skipped here. Other whitespace trims to
					// empty and is dropped at the empty check below.
					if (!item.getNodeValue().equals("\n")) {
						sAncestors = null;

						contentStr = item.getNodeValue();

						// Fall der Darstellung von Formular-Objekten: der Text ist die Id des Objekts
						if (isContent == true) {

							// The text of a CONTENT element must be a numeric object id.
							// Non-numeric text throws NumberFormatException outside the try below,
							// which ends indexNode and drops the whole document in
							// indexNewDocument's outer catch.
							GlobalObjectClientBean gocb = clientBean.getSessionController()
									.getGlobalObjectById(new Long(contentStr));

							try {
								DocumentTextHelper helper = new DocumentTextHelper();
								contentStr = helper.getDocumentText(gocb, false, false, -1);
							} catch (Exception e) {
								e.printStackTrace(System.err);
							}

							if (contentStr == null) {
								contentStr = "";
							}

							// An empty extracted text is replaced by a fixed marker, so such an
							// element still yields a value.
							if (contentStr.trim().length() == 0) {
								contentStr = "documenttext.contentnotfound";
							}

							clientBean.getSessionController().reconnectIfNeeded();

						}

						// repliziere das tag (in kleinbuchstaben) in den Stringbuffer, wenn nicht leer
						contentStr = contentStr.toLowerCase().trim();

						if (!contentStr.equals("")) {

							fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName, contentStr,
									contentBuffer);

							// falls ich jetzt ja ein contentstring gefüllt habe, sollte dieser
							// noch an den contentonly-buffer geknallt werden fuer googleartiges durchsuchen
							if (isContent) {
								fillTagBuffer(clientBean.getSessionController(), tagBuffer, "contentonly", contentStr, null);
							}

							contentStr = "";
						}

					}
					contentStr = contentStr.trim();
					break;
				}
				default: {
					System.err.println("NodeType " + item.getNodeType() + " nicht implementiert");
					break;
				} // ENDE case

				} // ENDE switch
			} // for-schleife
		} // if-kindervorhanden

		// Text children are written and cleared inside the loop, so this writes only a comment
		// node's own text, under "commenttext".
		contentStr = contentStr.toLowerCase().trim();

		if (!contentStr.equals("")) {
			fillTagBuffer(clientBean.getSessionController(), tagBuffer, contentFieldName, contentStr, contentBuffer);

			contentStr = "";
		}
		return optimize;
	}

	// liefert die letzte Position aus dem Baumpfad, um eins erhoeht
	public String getAbsoluteChildPosOfSelf(String treelocOfNode) {

		String absChildPos;

		// Returns the last space-separated number plus one: "0 3 5" gives "6", "0" gives "1". A
		// trailing space gives "0", and a non-number throws NumberFormatException.
		int absChildIndex = (treelocOfNode.lastIndexOf(" "));
		absChildPos = treelocOfNode.substring(absChildIndex + 1);
		if ((absChildPos == null) || (absChildPos.equals(""))) {
			absChildPos = "0";
		} else {
			int tempInt = new Integer(absChildPos).intValue();
			tempInt = tempInt + 1;
			absChildPos = "" + tempInt;
		}
		return absChildPos;
	}

	/**
	 * Gibt die für Indizierung maximale documentenGröße an.
	 */
	private long getMaxDocumentSize(SessionController sessionController) throws Exception {

		// -------------------------------------------------
		// Groesse der Documente aus den Properties holen
		// -------------------------------------------------

		long maxAmount = 5 * 1024 * 1024;

		try {
			MetaDb metaDb = sessionController.getMetaDbInstance();
			try {
				maxAmount = Long.parseLong(metaDb
						.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/MaxDocumentSize")[0]);
			} catch (Throwable t) {}
		} catch (Throwable t) {}

		return maxAmount;
	}

	// führt die Konvertierung des Objekts in Text durch
	public String getContent(SessionController sessionController, GlobalObjectClientBean clientBean, Long id) throws Exception {

		String content = "";

		// Default is 15 * 60 * 1000 = 900,000 ms. It is cast to int for the converter.
		long getTextTimeout = 15 * 60 * 1000;

		// -------------------------------------------------
		// Groesse der Documente aus den Properties holen
		// -------------------------------------------------

		long maxAmount = 0;

		try {

			maxAmount = getMaxDocumentSize(sessionController);

			MetaDb metaDb = sessionController.getMetaDbInstance();

			// -------------------------------------------------
			// Timeout zum indizieren aus den Properties holen
			// -------------------------------------------------

			try {
				getTextTimeout = Long.parseLong(metaDb
						.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/textindexservice/control/syncdata/indexer/GetDocumentTextTimeoutInMS")[0]);
			} catch (Throwable t) {}
		} catch (Throwable t) {}

		try {
			GlobalObjectClientBean gocb = sessionController.getGlobalObjectById(id);

			// Only objects with content and an indexed format are converted; any other object
			// returns "".
			if (gocb instanceof ContentInterface) {

				ContentInterface contentInterface = (ContentInterface) gocb;

				if (contentInterface != null) {
					FormatObjectClientBean focb = contentInterface.getFormat();

					if (focb != null && focb.getIsIndexed()) {

						File fOut = null;

						try {

							InputStream is = contentInterface.getContentStream();

							long contentSize = contentInterface.getContentSize();
							System.out.println("Index-Converter: contentSize: " + contentSize + ", id: " + contentInterface.getId());

							// Check, if some error has occurred getting the filestream
							if (contentInterface.getContentSize() > 0) {
								// A one-byte probe read tells a broken stream from a working one.
								// The probe uses up that byte, so the stream is reopened before
								// conversion. If no byte comes back, contentSize is set to 0 and
								// conversion is skipped.
								try {
									byte[] buffer = new byte[1];
									// try to read inside the filestream
									int read = is.read(buffer);
									if (read == 1) {
										// ok we were able to read one byte, so the stream seems to work right now
										is.close();
										is = contentInterface.getContentStream();
									} else {
										is.close();
										is = null;
										contentSize = 0;
										System.err.println("DEFECT FILEOBJECT: " + contentInterface.getId() + ", " + contentInterface.getName());
									}
								} catch (Exception e) {
									e.printStackTrace(System.err);
								}
							}

							System.err.println("Converting: " + contentInterface.getName() + ", " + contentInterface.getId());

							InputStream convertedIs = null;

							// The temp file is always created and is deleted in the finally block,
							// whether conversion succeeded or not.
							fOut = TempFile.createTempFile(2 * 1000 * 1000);

							try {

								if (is != null && contentSize > 0) {

									DocumentServiceWSUtils dService = new DocumentServiceWSUtils();

									dService.setTimeout((int) getTextTimeout);

									System.out.println("Index-Converter: convert" + focb.getExtension().toUpperCase() + "2TXT, size: "
											+ contentSize
											+ ", id: " + focb.getId());

									// The operation name comes from the format extension, e.g.
									// "pdf" gives "convertPDF2TXT".
									dService.convertFile(sessionController.getMetaDbInstance(),
											dService.getDefaultServer(), "convert" + focb.getExtension().toUpperCase() + "2TXT", is,
											contentSize, fOut);

									if (fOut.exists()) {
										convertedIs = new FileInputStream(fOut);
									}
								}
							} catch (Throwable t) {
								// On any conversion failure this waits twice the adapter reconnect
								// timeout before the reconnect below. convertedIs stays null, so
								// the content is returned empty.
								RoiPropertiesMetaDb rpmd = new RoiPropertiesMetaDb(sessionController);

								// wait double the adapter reconnect timeout
								WaitThread wt = new WaitThread(rpmd.getAdapterReconnectTimeOut() * 2);
								wt.doWait();
							}

							// Lets do a safety reconnect
							sessionController.reconnectIfNeeded();

							if (convertedIs != null) {

								ByteArrayOutputStream baos = new ByteArrayOutputStream();

								int amount = 0;
								byte[] buffer = new byte[1024];
								int read;
								// Reading stops at the first 1024-byte chunk that pushes the total
								// past maxAmount. That chunk is kept, so up to maxAmount + 1024
								// bytes can end up in the text.
								while (true) {
									read = convertedIs.read(buffer);
									if (read < 0) {
										break;
									}
									baos.write(buffer, 0, read);
									amount += read;

									if (amount > maxAmount) {
										System.err.println("Indexed File is too large, breaking");
										break;
									}
								}

								convertedIs.close();

								if (amount > 0) {
									// Bytes are decoded with the platform default charset.
									content = new String(baos.toByteArray());
								} else {
									System.err.println("XMLIndexer: No content returned");
								}

								baos.close();
								baos = null;

							} else {
								// the content is left empty, never replaced by an error text
								System.err.println(contentInterface.getName() + " could not be " + "indexed");

								content = "";
							}
						} finally {
							try {
								fOut.delete();
							} catch (Exception e) {}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace(System.err);
			ExceptionUtils.handleException(e);
		}

		return content;
	}

}
