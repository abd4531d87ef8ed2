/*
 * Converts a .msg compound document, read through POI's POIFS classes, into a JavaMail MIME
 * message that is returned either as a string or as a temporary file. Both public entry points
 * build a Session and pass the root directory to parseMsgRecursive. That method reads property
 * streams through parseValue, hands recipient folders to parseRecipients and attachment folders to
 * parseAttachmentFolder, and embedded messages recurse back into it. Attachment bytes are written
 * to temporary files listed in tmpFilePool, and the entry points delete those files in their
 * finally blocks, so the message must be written out before that cleanup runs. RTF bodies are
 * unpacked and turned into HTML by parseRTF and decodeRtfHtml.
 */
package valdator.roi.parser.mail;

import valdator.commons.string.StringUtils;
import valdator.roi.parser.mail.internet.MsgMimeMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.DocumentEntry;
import org.apache.poi.poifs.filesystem.DocumentInputStream;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Diese Klasse transformiert einen Microsoft Outlook .msg Datenstrom in einen
 * MIME .eml Datenstrom.
 */
public class MsgParser {
	// ------------------- Konstanten -------------------------------

	/**
	 * Magic Number, um einen komprimierten RTF Datenblock zu erkennen.
	 */
	private static final int COMPRESSED_RTF = 0x75465a4c;

	/**
	 * Magic Number, um einen unkomprimierten RTF Datenblock zu erkennen.
	 */
	private static final int UNCOMPRESSED_RTF = 0x414c454d;

	/**
	 * Standard Header fuer ein komprimiertes RTF Dokument.
	 */
	private static String COMPRESSED_RTF_HEADER = "{\\rtf1\\ansi\\mac\\deff0\\deftab720{\\fonttbl;}"
			+ "{\\f0\\fnil \\froman \\fswiss \\fmodern \\fscript \\fdecor MS Sans SerifSymbolArialTimes New RomanCourier"
			+ "{\\colortbl\\red0\\green0\\blue0\n\r\\par \\pard\\plain\\f0\\fs20\\b\\i\\u\\tab\\tx";

	/**
	 * Eine Tabelle, um effizient den CRC Code zu berechnen.
	 */
	private static int[] CRC32_TABLE = new int[256];

	// ------------------- Instanzvariablen -------------------------
	private Vector tmpFilePool = new Vector();

	// -------------------- Klassenvariablen ------------------------
	public static long globalCounter = 0;

	// static initializer
	static {
		// Artbeitstabelle fuer CRC32 Berechnung erzeugen.

		for (int i = 0; i < 256; i++) {
			// Each table entry is byte value i put through eight rounds of shifting right and
			// xoring in the constant whenever the low bit is set, so calculateCRC32 can then
			// handle a whole input byte with one table lookup.
			int c = i;
			for (int j = 0; j < 8; j++)
				c = ((c & 1) == 1) ? 0xedb88320 ^ (c >>> 1) : (c >>> 1);
			CRC32_TABLE[i] = c;
		}
	}

	// ------------------- Instanz-Methoden -------------------------

	/**
	 * Parsen.
	 * 
	 * @param is
	 * @return String
	 */
	public String parse(InputStream is) {
		// Builds the whole message in memory, writes it to a byte array and decodes that array
		// with the platform default charset; if anything throws, the trace is printed and null is
		// returned.
		MsgMimeMessage mimeMessage = null;
		String mimeString = null;
		ByteArrayOutputStream contentOutput = null;
		int i, len;
		File f;

		try {
			// Session erzeugen
			Properties props = System.getProperties();
			// The session is created from the system properties and here only serves to construct
			// the message objects.
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(false);

			// Nachricht parsen
			POIFSFileSystem fs = new POIFSFileSystem(is);
			mimeMessage = parseMsgRecursive(fs.getRoot(), session);
			// saveChanges lets JavaMail update the derived headers, such as Content-Type and the
			// multipart boundaries, before the message is serialized.
			mimeMessage.saveChanges();
			// MimeMessage in ByteArrayOutputStream schreiben.
			contentOutput = new ByteArrayOutputStream();
			// Serialization has to happen here, before the finally block runs, because the
			// attachment parts read their bytes from the temporary files through FileDataSource
			// only at write time.
			mimeMessage.writeTo(contentOutput);
			contentOutput.close();
			// String zurueckliefern
			mimeString = new String(contentOutput.toByteArray());
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// Temporaere Dateien loeschen.
			for (i = 0, len = tmpFilePool.size(); i < len; i++) {
				// Temporary attachment files are deleted whether parsing succeeded or failed, and
				// errors during deletion are ignored.
				try {
					f = ((File) tmpFilePool.elementAt(i));
					f.delete();
				} catch (Exception fe) {
				}
			}
			try {
				// The caller's stream is always closed here, so it cannot be reused after the
				// call.
				is.close();
			} catch (Exception e) {
			}
		}

		return mimeString;
	}

	/**
	 * Parst den gesamten Maildatenstrom als Datei. Diese Datei muss extern
	 * geloescht werden. Tritt ein Fehler auf, bevor die Datei angelegt wurde,
	 * wird null zurueckgeliefert, ansonsten wird File zurueckgeliefert.
	 * 
	 * @param is
	 * @return File
	 */
	public File parseAsTmpFile(InputStream is) {
		// Runs the same pipeline as parse but writes the MIME output to a file, which the caller
		// must delete; if a failure happens after the file was created, the partly written file is
		// still returned.
		File tmpFile = null;
		FileOutputStream fos = null;
		java.io.File f;
		int i;
		int len;

		try {
			// Session erzeugen
			Properties props = System.getProperties();
			Session session = Session.getDefaultInstance(props, null);
			session.setDebug(false);
			POIFSFileSystem fs = new POIFSFileSystem(is);
			MsgMimeMessage mimeMessage = parseMsgRecursive(fs.getRoot(), session);
			mimeMessage.saveChanges();

			// The name is relative, so the file is created in the working directory; the timestamp
			// together with getCounter keeps names distinct even within the same millisecond.
			tmpFile = new File("tmpmail_" + System.currentTimeMillis() + "_" + getCounter());
			fos = new FileOutputStream(tmpFile);
			// As in parse, the file is written before the finally block deletes the attachment
			// files that the parts read from.
			mimeMessage.writeTo(fos);
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			// Temporaere Dateien loeschen.
			for (i = 0, len = tmpFilePool.size(); i < len; i++) {
				try {
					f = ((File) tmpFilePool.elementAt(i));
					f.delete();
				} catch (Exception fe) {
				}
			}
			try {
				// fos is null when the failure happened before the file was opened, and the
				// resulting exception is swallowed here.
				fos.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
		}

		return tmpFile;
	}

	/**
	 * Parst eine DirectoryEntry Enity und baut eine MimeMessage
	 * 
	 * @param dir
	 * @param session
	 * @return MimeMessage ein MimeTeil in dem die Maildaten geparst werden
	 */
	private MsgMimeMessage parseMsgRecursive(DirectoryEntry dir, Session session) throws Exception {
		// Property values are only collected during the loop and are applied to the message after
		// it, so the order of entries inside the directory matters only where a branch checks for
		// an earlier value.
		String subject = null;
		String header = null;
		String messageId = null;
		String fromAddress = null;
		String toAddress = null;
		String ccAddress = null;
		String bccAddress = null;

		// Maps a recipient display name to its e-mail address. parseRecipients fills it, and
		// buildInternetAddresses uses it to resolve the semicolon-separated display names held in
		// the TO, CC and BCC properties.
		Hashtable addressContainer = new Hashtable();

		// Created lazily on the first body or attachment, so a message that has neither never gets
		// content set.
		Multipart multiPart = null;

		for (Iterator iter = dir.getEntries(); iter.hasNext();) {
			String info, docProperty, docEncoding;
			Entry entry = (Entry) iter.next();

			if (entry.isDirectoryEntry()) {
				// Unterhalb dieses Eintrages gibt es weitere Daten. Diese haben
				// eine feste Namenskonvention. Diese werden geparst und in einem
				// gesonderten Objekt abgelegt.
				if (entry.getName().startsWith("__recip_version1.0_")) {

					// Each recipient folder adds at most one name-to-address pair, and a later
					// recipient with the same display name replaces the earlier pair.
					parseRecipients((DirectoryEntry) entry, addressContainer);

				} else if (entry.getName().startsWith("__attach_version1.0_")) {
					// Der Eintrag beinhaltet einen einzelnen Anhang.

					MimeBodyPart attaBodyPart = parseAttachmentFolder(
							(DirectoryEntry) entry, session);

					if (multiPart == null) {
						multiPart = new MimeMultipart();
					}

					// Bodies and attachments all go into one multipart in the order the directory
					// iterator yields them.
					multiPart.addBodyPart(attaBodyPart);

				}
			} else if (entry.isDocumentEntry()) {
				// The last eight characters of an entry name hold four hex digits of property ID
				// followed by four of value type. For example, a name ending in 0037001F gives
				// property 0037 and type 001F, which parseValue reads as UTF-16LE.
				DocumentEntry docEntry = (DocumentEntry) entry;

				// Suche nach Property ID
				info = docEntry.getName().substring(
						docEntry.getName().length() - 8).toUpperCase();

				// Die letzten 8 Zeichen enthalten Property ID und Typ
				docProperty = info.substring(0, 4);
				docEncoding = info.substring(4);

				if (docProperty.equals("0037")) {
					// Subject
					subject = (String) parseValue(docEntry, docEncoding);
					subject = subject.trim();
				} else if (docProperty.equals("0042")) {
					// From Name
					if (fromAddress == null) {
						// The from-name is only used while no address has been read; a 0C1F entry
						// overwrites it unconditionally, so the address wins whichever entry comes
						// first.
						fromAddress = (String) parseValue(docEntry, docEncoding);
						fromAddress = fromAddress.trim();
					}
				} else if (docProperty.equals("007D")) {
					// Header
					header = (String) parseValue(docEntry, docEncoding);
				} else if (docProperty.equals("0C1F")) {
					// From address
					fromAddress = (String) parseValue(docEntry, docEncoding);
					fromAddress = fromAddress.trim();
				} else if (docProperty.equals("0E02")) {
					// BCC
					bccAddress = (String) parseValue(docEntry, docEncoding);
					bccAddress = bccAddress.trim();
				} else if (docProperty.equals("0E03")) {
					// CC
					ccAddress = (String) parseValue(docEntry, docEncoding);
					ccAddress = ccAddress.trim();
				} else if (docProperty.equals("0E04")) {
					// TO
					toAddress = (String) parseValue(docEntry, docEncoding);
					toAddress = toAddress.trim();
				} else if (docProperty.equals("1000")) {
					// Plain-Text Body
					String body = (String) parseValue(docEntry, docEncoding);
					// Empty bodies produce no part, so a message that carries plain text, RTF and
					// HTML bodies ends up with up to three separate parts.
					if ((body != null) && (body.length() > 0)) {
						if (multiPart == null) {
							multiPart = new MimeMultipart();
						}

						MimeBodyPart bodyPart = new MimeBodyPart();
						bodyPart.setContent(body, "text/plain");
						multiPart.addBodyPart(bodyPart);
					}
				} else if (docProperty.equals("1009")) {
					// HTML Body als RTF.
					byte[] rtf = (byte[]) parseValue(docEntry, docEncoding);
					// The RTF property is read as binary, and parseRTF returns null when its
					// header checks fail, in which case no part is added.
					String body = parseRTF(rtf);

					if ((body != null) && (body.length() > 0)) {
						if (multiPart == null) {
							multiPart = new MimeMultipart();
						}

						MimeBodyPart bodyPart = new MimeBodyPart();
						bodyPart.setContent(body, "text/html");
						multiPart.addBodyPart(bodyPart);
					}
				} else if (docProperty.equals("1013")) {
					// HTML Body auch
					String body = (String) parseValue(docEntry, docEncoding);
					if ((body != null) && (body.length() > 0)) {
						if (multiPart == null) {
							multiPart = new MimeMultipart();
						}

						MimeBodyPart bodyPart = new MimeBodyPart();
						bodyPart.setContent(body, "text/html");
						multiPart.addBodyPart(bodyPart);
					}
				} else if (docProperty.equals("1035")) {
					// Message-ID
					messageId = (String) parseValue(docEntry, docEncoding);
					messageId = messageId.trim();
				}
			}

		}
		// ----- Die Message Objekt zusammensetzen -----
		MsgMimeMessage message = new MsgMimeMessage(session);

		// The transport header block is parsed and copied one line at a time, so header values
		// such as Subject, From and the recipients are on the message before the property values
		// below are compared against them. The appended CRLF ends the last header line.
		if (header != null) {
			StringUtils su = new StringUtils();
			InternetHeaders ih = new InternetHeaders(su.stringToStream(header + "\r\n"));
			// alle Header einzeln setzen. Vordefinierte Header werden so nicht
			// Dupliziert

			for (Enumeration headerEnum = ih.getAllHeaderLines(); headerEnum
					.hasMoreElements();) {

				String headerLine = (String) headerEnum.nextElement();
				message.addHeaderLine(headerLine);
			}

		}

		if (messageId != null) {
			message.setMessageID(messageId);
		}

		// The Subject property is only a fallback; a non-empty subject from the copied headers
		// wins.
		if ((message.getSubject() == null || message.getSubject().length() == 0)
				&& (subject != null)) {
			message.setSubject(subject);
		}

		// A null recipient type makes buildInternetAddresses compare against the From header, and
		// only the first address that survives becomes the sender.
		ArrayList correctFromAddresses = buildInternetAddresses(fromAddress,
				addressContainer, message, null);
		if ((correctFromAddresses != null) && (correctFromAddresses.size() > 0)) {
			InternetAddress addr = (InternetAddress) correctFromAddresses.get(0);
			message.setFrom(addr);
		}

		// TO addresses that are already present in the copied headers are filtered out, and only
		// the rest are added, which avoids duplicates. An empty result still leads to
		// addRecipients being called with a zero-length array.
		ArrayList correctToAddresses = buildInternetAddresses(
				toAddress,
				addressContainer,
				message,
				Message.RecipientType.TO
		);
		if (correctToAddresses != null) {
			int len = correctToAddresses.size();
			InternetAddress[] addrs = new InternetAddress[len];
			for (int i = 0; i < len; i++) {
				addrs[i] = (InternetAddress) correctToAddresses.get(i);
			}
			message.addRecipients(Message.RecipientType.TO, addrs);
		}

		ArrayList correctCcAddresses = buildInternetAddresses(
				ccAddress,
				addressContainer,
				message,
				Message.RecipientType.CC
		);
		if (correctCcAddresses != null) {
			int len = correctCcAddresses.size();
			InternetAddress[] addrs = new InternetAddress[len];
			for (int i = 0; i < len; i++) {
				addrs[i] = (InternetAddress) correctCcAddresses.get(i);
			}
			message.addRecipients(Message.RecipientType.CC, addrs);
		}

		ArrayList correctBccAddresses = buildInternetAddresses(
				bccAddress,
				addressContainer,
				message,
				Message.RecipientType.BCC
		);
		if (correctBccAddresses != null) {
			int len = correctBccAddresses.size();
			InternetAddress[] addrs = new InternetAddress[len];
			for (int i = 0; i < len; i++) {
				addrs[i] = (InternetAddress) correctBccAddresses.get(i);
			}
			message.addRecipients(Message.RecipientType.BCC, addrs);
		}

		if (multiPart != null) {
			message.setContent(multiPart);
		}

		return message;
	}

	/**
	 * Parst Empfaengerinformationen
	 * 
	 * @param dir
	 * @param addressContainer
	 */
	private void parseRecipients(
			DirectoryEntry dir,
			Hashtable addressContainer) throws Exception {
		// Only the last name and the last address found in the folder are kept, because one folder
		// describes one recipient.
		String name = null;
		String address = null;

		for (Iterator iter = dir.getEntries(); iter.hasNext();) {
			String info, docProperty, docEncoding;
			Entry entry = (Entry) iter.next();

			// Suche nach Property ID
			info = entry.getName().substring(entry.getName().length() - 8).toUpperCase();

			docProperty = info.substring(0, 4);
			docEncoding = info.substring(4);

			if (docProperty.equals("3001")) {
				// Name als VT_BSTR (PR_DISPLAY_NAME).
				name = (String) parseValue((DocumentEntry) entry, docEncoding);
				// A display name that contains '@' stands in as the address, untrimmed, until a
				// 3003 or 403E entry overwrites it.
				if (name.indexOf("@") != -1 && address == null) {
					address = name;
				}
				name = name.trim();
			} else if (docProperty.equals("3002")) {
				// Property PR_ADDRTYPE, wird nicht ausgewertet
			} else if (docProperty.equals("403D")) {
				// wird nicht ausgewertet
			} else if (docProperty.equals("3003")) {
				// Mail-Adress als VT_BSTR (PR_EMAIL_ADDRESS).
				address = (String) parseValue((DocumentEntry) entry, docEncoding);
				address = address.trim();
			} else if (docProperty.equals("403E")) {
				// Both 3003 and 403E overwrite the address, so whichever of the two the iterator
				// yields last wins.
				address = (String) parseValue((DocumentEntry) entry, docEncoding);
				address = address.trim();
			}
		}
		// Without a display name, the address becomes its own key. For example, a recipient with
		// only an address stores that address mapped to itself, so a bare address in a TO list
		// resolves as well.
		if (name == null) {
			name = address;
		}

		// A recipient that has no address at all leaves the container unchanged.
		if (address != null) {
			// name und address merken
			addressContainer.put(name, address);
		}
	}

	/**
	 * Baut aus einem Anhang-Verzeichnis einen MimeBodyPart.
	 * 
	 * @param dir
	 * @param session
	 * @return MimeBodyPart des Anhangs oder null
	 */
	private MimeBodyPart parseAttachmentFolder(DirectoryEntry dir, Session session)
			throws Exception {
		MimeBodyPart attaBodyPart = null;

		// Alle Informationen aus dem Ordner werden solange gelesen, bis
		// entweder komplett klar ist, dass kein Anhang vorhanden ist,
		// oder alle Sachen gefunden wurden um eine komplette MimeBodyPart
		// fuer den Anhang zusammenzubauen.
		String fileName = null;
		String extension = null;
		String contentType = null;
		InputStream contentStream = null;

		// Schnellduchlauf, um wirklich nur die Eigentlichen Daten zu sammeln
		for (Iterator iter = dir.getEntries(); iter.hasNext();) {
			String docProperty, docEncoding, info;
			Entry entry = (Entry) iter.next();

			// Suche nach Property ID
			info = entry.getName().substring(entry.getName().length() - 8).toUpperCase();

			docProperty = info.substring(0, 4);
			docEncoding = info.substring(4);

			if (docProperty.equals("3703")) {
				// Typ-Beschreibung
				extension = (String) parseValue((DocumentEntry) entry,
						docEncoding);
				extension = extension.trim();
			} else if (docProperty.equals("3704")) {
				// 3704 is used only while no name is known, and 3707 overwrites unconditionally,
				// so 3707 wins regardless of entry order.
				if (fileName == null) {
					// Attachment Name as String
					fileName = (String) parseValue((DocumentEntry) entry,
							docEncoding);
					fileName = fileName.trim();
				}
			} else if (docProperty.equals("3707")) {
				// Attachment Name as String - Bevorzugte Quelle
				fileName = (String) parseValue((DocumentEntry) entry,
						docEncoding);
				fileName = fileName.trim();
			} else if (docProperty.equals("370E")) {
				// Attachments MIME type
				contentType = (String) parseValue((DocumentEntry) entry,
						docEncoding);
				contentType = contentType.trim();
			} else if (docProperty.equals("3701")) {
				// Inhalt der Datei
				if (!(entry instanceof DirectoryEntry)) {
					// Die Daten werden aus dem DocumentInputStream gelesen und spaeter in eine Datei weg geschrieben
					contentStream = new DocumentInputStream((DocumentEntry) entry);
				} else {
					// Eingebettete Nachricht
					MsgMimeMessage mailMessage = parseMsgRecursive((DirectoryEntry) entry, session);
					// The embedded message is parsed recursively with the same tmpFilePool, so the
					// temporary files of its own attachments are also deleted by the top-level
					// entry point. It is then wrapped as message/rfc822.
					attaBodyPart = new MimeBodyPart();
					mailMessage.saveChanges();
					attaBodyPart.setContent(mailMessage, "message/rfc822");
					// Scanning stops here, so any later name or type properties are ignored, and
					// the file branch below is skipped because attaBodyPart is already set.
					break;
				}
			}
		}

		// A folder with no file name and no embedded message yields null, and its content stream
		// is never read.
		if (attaBodyPart == null && fileName != null) {
			// Attachment wurde nicht in einer eigenen Mail zusammengebaut,
			// also hole die Information aus der Datei
			FileOutputStream fos = null;
			File tmpAtta = null;

			try {
				// Attachment wegschreiben und anhaengen
				tmpAtta = new File("tmp_mail_atta_" + System.currentTimeMillis() + "_" + getCounter());
				// The temporary file is placed in the working directory and named from the current
				// time plus the counter.
				fos = new FileOutputStream(tmpAtta);

				// Anhang als temporaere Datei speichern, wird nach dem Parsen geloescht
				byte[] buffer = new byte[1024];
				int read;
				// If no 3701 document was seen, contentStream is null and an empty file is
				// written, giving a zero-length attachment.
				while (contentStream != null && (read = contentStream.read(buffer)) >= 0) {
					fos.write(buffer, 0, read);
				}
			} finally {
				fos.close();
			}

			if (tmpAtta != null) {
				// Attachment Objekt anlegen und names setzen.

				attaBodyPart = new MimeBodyPart();

				// FileDataSource reads the file only when the part is written, which is why the
				// file is recorded in tmpFilePool for deletion after writeTo rather than deleted
				// here.
				FileDataSource fds = new FileDataSource(tmpAtta
						.getAbsolutePath());
				attaBodyPart.setDataHandler(new DataHandler(fds));
				// encodeWord with a null encoding lets JavaMail choose Q or B encoding, producing
				// an RFC 2047 encoded-word in UTF-8 when the name is not plain ASCII.
				attaBodyPart.setFileName(MimeUtility.encodeWord(
						fileName, "UTF-8", null));
				attaBodyPart.setHeader("Content-Type", contentType);

				tmpFilePool.addElement(tmpAtta);
			}
		}

		return attaBodyPart;
	}

	/**
	 * Erzeugt eine Liste von aufloesbaren InternetAddressen.
	 * Dabei wird zunaechst der displayname als key in der addressContainer Hashtable gesucht
	 * und, falls gefunden, als Adresse benutzt. Adressen, welche nicht gefunden werden,
	 * werden als Adressen weiterverarbeitet. Bei Leerzeichen und leeren Adressen wird
	 * die Verarbeitung der Adresse abgebrochen.
	 * 
	 * @param addressList
	 * @param addressContainer
	 * @param message
	 * @param recipientType
	 * @return ArrayList
	 */
	private ArrayList buildInternetAddresses(
			String addressList,
			Hashtable addressContainer,
			MsgMimeMessage message,
			Message.RecipientType recipientType
	) throws Exception {
		// Returns null when the list is null or no token yields a usable address, and an empty
		// list when every candidate was filtered out as already present in the headers.
		ArrayList aRet = null;

		if ((addressList != null)) {
			// StringTokenizer skips empty tokens between consecutive semicolons; tokens that are
			// empty after trimming are rejected below.
			StringTokenizer st = new StringTokenizer(addressList, ";");
			while (st.hasMoreElements()) {
				String oneAddress = (String) st.nextElement();
				// TODO: hier muessen Namen und eventuelle Eigenschaften
				// der Addresse bereinigt werden.
				oneAddress = oneAddress.trim();

				// Suche nach dem Namen im kompletten String
				String address = (String) addressContainer.get(oneAddress);
				// A token missing from the container is treated as a literal address. For example,
				// an unresolved display name such as "Sales Team" contains a space and is dropped,
				// while a resolved one is paired with its stored address and kept as the personal
				// name.
				if (address == null) {
					address = oneAddress;
				}

				// The space test applies to the resolved address, so only tokens that resolve, or
				// that are already space-free, survive.
				if ((address != null) && (oneAddress != null)
						&& (address.length() > 0) && (oneAddress.length() > 0)
						&& (address.indexOf(" ") == -1)) {
					// Nun enthaelt "address" die E-Mail-Adresse und "oneAddress" den Namen
					InternetAddress iAdr = new InternetAddress(address, oneAddress);

					if (aRet == null) {
						aRet = new ArrayList();
					}
					aRet.add(iAdr);

				}
			}
		}

		// Adressen, die bereits im Header enthalten sind,
		// muessen weg filtriert werden.
		if (aRet != null) {
			// Alle Adressen, die schon im Header stehen werden nicht
			// nocheinmal gesetzt
			Hashtable hdrAddrsHash = new Hashtable();

			Address[] hdrAddrs = null;
			if (recipientType != null) {
				// These are the addresses of this type that the copied header lines already put on
				// the message.
				hdrAddrs = message.getRecipients(recipientType);
			} else {
				hdrAddrs = message.getFrom();
			}

			if (hdrAddrs != null) {
				int hdrAddrLen = hdrAddrs.length;
				for (int i = 0; i < hdrAddrLen; i++) {
					InternetAddress singleHdrAddr = (InternetAddress) hdrAddrs[i];
					if (singleHdrAddr.getAddress() != null) {
						hdrAddrsHash.put(singleHdrAddr.getAddress(), "");
					}
				}
			}

			// Hier werden alle Addressen aus aRet gefiltert, welche im Header
			// bereits gefunden wurden.
			for (int i = 0, len = aRet.size(); i < len; i++) {
				// Removing while iterating is kept aligned by stepping i and len back. For
				// example, removing index 1 from [A, B, C] moves C to index 1, and C is then
				// checked next. The match is an exact, case-sensitive comparison of the address
				// strings.
				InternetAddress singleAdr = (InternetAddress) aRet.get(i);
				if (hdrAddrsHash.containsKey(singleAdr.getAddress())) {
					aRet.remove(i);
					i--;
					len--;
				}
			}
		}

		return aRet;
	}

	/**
	 * Diese Methode parst RTF Dokumente komprimiert und unkomprimiert.
	 * 
	 * @param in
	 * @return String
	 */
	private String parseRTF(byte[] in) throws Exception {
		// The first 16 bytes are four little-endian 32-bit fields: total size, raw size,
		// compression magic and CRC. Input of 15 bytes or fewer, any failed check, or an unknown
		// magic all leave outBytes null, and the method returns null.
		String out = null;
		byte[] outBytes = null;

		// Sind Daten mit notwendiger Gesamtgroesse vorhanden?
		int posIn = 0;
		int posOut = 0;

		if ((in != null) && (in.length > 15)) {
			// Errechne die Groesse des Inhalts.
			int size = (int) convertByteArrayToInt32(in, posIn);
			posIn = posIn + 4;

			// Errechne die Rohgroesse des Inhalts
			int rawSize = (int) convertByteArrayToInt32(in, posIn);
			posIn = posIn + 4;

			// Magiczahl abfragen. Diese Magiczahl enthaelt das
			// Kompressionsverfahren.
			int magic = (int) convertByteArrayToInt32(in, posIn);
			posIn = posIn + 4;

			// Errechne die CRC32 Checksumme
			int crc = (int) convertByteArrayToInt32(in, posIn);
			posIn = posIn + 4;

			// Pruefe die Groesse der Eingabe
			if (size != (in.length - 4)) {
				return null;
			}

			// Pruefe die CRC32 Checksumme
			if ((magic == COMPRESSED_RTF) && (crc != calculateCRC32(in, 16, (in.length - 16)))) {
				return null;
			}

			// Pruefe die Rohgroesse gegen die vorhandenen Eingabedaten.
			// Komprimiert ergeben hoechstens 17 Eingabebytes 136 Ausgabebytes.
			if (rawSize < 0) {
				return null;
			}
			if ((magic == UNCOMPRESSED_RTF) && (rawSize > (in.length - posIn))) {
				return null;
			}
			// The long arithmetic keeps eight times the remaining byte count from overflowing int.
			if ((magic == COMPRESSED_RTF) && ((long) rawSize > 8L * (in.length - posIn))) {
				return null;
			}

			// Pruefe, ob die Daten komprimiert oder unkomprimiert sind.
			if (magic == UNCOMPRESSED_RTF) {
				// Unkomprimierte RTF Daten.
				outBytes = new byte[rawSize];
				System.arraycopy(in, posIn, outBytes, posOut, rawSize);
			} else if (magic == COMPRESSED_RTF) {
				// Komprimierte RTF Daten. Der Header wird bei der
				// Dekomprimierung benoetigt, um den Ausgabedatenpuffer
				// mit den Dictionarydaten vor zu belegen.
				outBytes = new byte[COMPRESSED_RTF_HEADER.length() + rawSize];

				// Dictionary kopieren.
				System.arraycopy(
						COMPRESSED_RTF_HEADER.getBytes("US-ASCII"),
						0, outBytes, 0,
						COMPRESSED_RTF_HEADER.length()
				);
				// Writing starts right after the prefilled dictionary, so back-references can
				// point into it; the loop ends once the prefix plus rawSize bytes exist.
				posOut = COMPRESSED_RTF_HEADER.length();

				// Beginne mit der eigentlichen Dekomprimierung.
				int flagCount = 0;
				int flags = 0;

				while (posOut < outBytes.length) {
					// Pruefe ob die naechsten 8 Operationen direkte Bytes
					// oder komprimierte direkte Bytes sind.
					if ((flagCount++ % 8) == 0) {
						// One flag byte governs the next eight tokens, read from the least
						// significant bit upward. For example, flags 0x05 mean the first token is
						// a reference, the second a literal, the third a reference, and the
						// remaining five literals.
						flags = convertByteArrayToInt8(in, posIn++);
					} else {
						flags = flags >> 1;
					}

					// Pruefe, ob es ein komprimierter Wert ist.
					if ((flags & 1) == 1) {
						// Es ist ein komprimierter Wert, den es ZU INTERPRETIEREN gilt.
						int offset = convertByteArrayToInt8(in, posIn++);
						int length = convertByteArrayToInt8(in, posIn++);

						// Kuerzt die Daten in 12 Bits fuer den Offset und 4 Bits fuer
						// die Laenge.
						offset = (offset << 4) | (length >>> 4);
						// For example, the bytes 0x12 0x34 give offset 0x123 and length 4 + 2 = 6,
						// so a reference copies between 2 and 17 bytes.
						length = (length & 0xF) + 2;
						// The 12-bit offset is a position within a 4096-byte window and is made
						// absolute by adding the start of the current block. With posOut 5000 and
						// offset 291, the result is 4096 + 291 = 4387, which is below 5000 and so
						// is kept. With posOut 4200 the same sum is at or beyond posOut, so 4096
						// is taken off, giving 291.
						offset = ((int) (posOut / 4096) * 4096) + offset;

						// Offset liegt im vorherigen 4096-Byte Block.
						if (offset >= posOut) {
							offset -= 4096;
						}

						// Die Daten dekomprimieren und hinter "posOut" anhaengen.
						int end = offset + length;
						// The copy goes byte by byte, so a reference that overlaps the bytes being
						// written repeats them. For example, offset posOut-1 with length 5 writes
						// the same byte five times.
						while (offset < end) {
							outBytes[posOut++] = outBytes[offset++];
						}
					} else {
						// Es ist ein direkter Wert, das Byte wird uebernommen.
						outBytes[posOut++] = in[posIn++];
					}
				}
				// In
				in = outBytes;

				// Out
				outBytes = new byte[rawSize];
				// The dictionary prefix is removed, leaving exactly rawSize bytes of RTF.
				System.arraycopy(in, COMPRESSED_RTF_HEADER.length(), outBytes, 0, rawSize);
			}
		}

		if (outBytes != null && outBytes.length > 0) {
			out = new String(outBytes);

			// A \fromhtml marker means the RTF carries encapsulated HTML, which is extracted
			// directly. Other RTF is loaded into a Swing document and written out by
			// HTMLEditorKit, and if that conversion throws, the raw RTF text is returned instead.
			if (isRtfHtml(out)) {
				out = decodeRtfHtml(outBytes);
			} else {
				try {
					DefaultStyledDocument doc = new DefaultStyledDocument();
					RTFEditorKit rtfKit = new RTFEditorKit();

					rtfKit.read(new ByteArrayInputStream(outBytes), doc, 0);
					StringWriter writer = new StringWriter();
					HTMLEditorKit htmlKit = new HTMLEditorKit();

					htmlKit.write(writer, doc, 0, doc.getLength());

					out = writer.toString();
				} catch (Exception e) {
				}
			}
		}

		return out;
	}

	/**
	 * Parse den in DocumentEntry enthaltenen Wert, je nach dem
	 * in "encoding" enthaltenen Typ.
	 * 
	 * @param docEntry
	 * @param encoding
	 * @return
	 */
	private Object parseValue(DocumentEntry docEntry, String encoding) throws Exception {
		// Returns null for any type other than the three handled here, or for a type string that
		// is not four characters long; callers cast and trim the result, so they rely on receiving
		// the expected type.
		Object value = null;

		// Encoding pruefen
		if (encoding != null && encoding.length() == 4) {
			DocumentInputStream docIs = null;
			try {
				docIs = new DocumentInputStream(docEntry);
				StringUtils su = new StringUtils();

				if (encoding.equals("001E")) {
					// 001E is an 8-bit string read with StringUtils' default decoding, 001F is
					// UTF-16LE text, and 0102 is returned as a raw byte array.
					value = su.streamToString(docIs);
				} else if (encoding.equals("001F")) {
					value = su.streamToString(docIs, "UTF-16LE");
				} else if (encoding.equals("0102")) {
					value = su.streamToByteArray(docIs);
				}
			} finally {
				try {
					docIs.close();
				} catch (Exception e) {
				}
			}
		}

		return value;
	}

	/**
	 * Diese Methode konvertiert 1-Byte aus dem Eingabepuffer zu einer
	 * positiven 1-Byte Ganzzahl. Hierbei muss erwaehnt werden, dass Java
	 * nativ 1-Byte Inhalt als negativen Wert interpretiert.
	 * 
	 * @param bytes
	 * @param pos
	 * @return int
	 */
	private int convertByteArrayToInt8(byte[] bytes, int pos) {
		// For example, the byte -1 (0xFF) yields 255.
		return (int) (bytes[pos] & 0xff);
	}

	/**
	 * Diese Methode konvertiert 4-Bytes aus dem Eingabepuffer zu einer
	 * positiven Ganzahl. Java interpretiert 4-byte Value als negativen
	 * ganzzahligen Wert.
	 * 
	 * @param bytes
	 * @param pos
	 * @return long
	 */
	private long convertByteArrayToInt32(byte[] bytes, int pos) {
		// The value is little-endian, so the bytes 01 02 03 04 give 0x04030201. The final mask
		// zero-extends the int, so FF FF FF FF yields 4294967295 instead of -1.
		return (bytes[pos] & 0xFF | ((bytes[pos + 1] & 0xFF) << 8)
				| ((bytes[pos + 2] & 0xFF) << 16) | ((bytes[pos + 3] & 0xFF) << 24))
		& 0xffffffffL;
	}

	/**
	 * Wandelt ein HTML.RTF Format in das normale HTML um.
	 * 
	 * @param buffer
	 * @return String
	 */
	public String decodeRtfHtml(byte[] buffer) {
		// Emits the text of the \*\htmltag groups and the plain text between them. Paragraph, tab,
		// escape and brace control words are translated, and formatting-only keywords are dropped.
		StringBuffer html = new StringBuffer();
		int c = 0, tag, hi, lo, len = buffer.length;
		int ignore_tag = -1;

		// Everything before the first htmltag group, such as font and color tables, is skipped; if
		// there is no such group, the result is an empty string.
		while (c < len && !compareBufferToString(buffer, c, 11, "{\\*\\htmltag")) {
			c++;
		}

		while (c < len) {
			// Bare group braces carry no HTML and are dropped.
			if ((buffer[c] == '{') || (buffer[c] == '}')) {
				c++;
			} else if (compareBufferToString(buffer, c, 10, "\\*\\htmltag")) {
				// After the keyword, the numeric tag parameter is read and one delimiting space is
				// skipped; the group's text then reaches the default branch on later passes and is
				// appended.
				c += 10;
				tag = 0;
				while (buffer[c] >= '0' && buffer[c] <= '9') {

					tag = tag * 10 + buffer[c] - '0';
					c++;
				}

				if (buffer[c] == ' ') {
					c++;
				}

				// An htmltag whose number equals that of the immediately preceding mhtmltag has
				// its content skipped up to the closing brace. For example, \*\mhtmltag84 followed
				// by \*\htmltag84 keeps only the mhtmltag's text.
				if (tag == ignore_tag) {
					while (c < len && buffer[c] != '}') {
						c++;
					}
					if (buffer[c] == '}') {
						c++;
					}
				}
				// The reset means only the very next htmltag can be suppressed.
				ignore_tag = -1;
			} else if (compareBufferToString(buffer, c, 11, "\\*\\mhtmltag")) {
				c += 11;
				tag = 0;
				while (buffer[c] >= '0' && buffer[c] <= '9') {

					tag = tag * 10 + buffer[c] - '0';
					c++;
				}

				if (buffer[c] == ' ') {
					c++;
				}

				ignore_tag = tag;
			} else if (compareBufferToString(buffer, c, 4, "\\par")) {
				// \par becomes CRLF, which is why raw CR and LF bytes are ignored further down.
				html.append("\r\n");
				c += 4;

				// The \par keyword is often terminated with
				// a space, so we need to skip it.

				if (buffer[c] == ' ') {
					c++;
				}
			} else if (compareBufferToString(buffer, c, 4, "\\tab")) {
				// \tab is rendered as three spaces.
				html.append("   ");
				c += 4;

				// The \tab keyword is sometimes terminated
				// with a space, so we need to skip it.

				if (buffer[c] == ' ') {
					c++;
				}
			} else if (compareBufferToString(buffer, c, 3, "\\li")) {
				// Indent keywords and their numeric arguments produce no output.
				c += 3;

				// Ignore any following digits

				while (buffer[c] >= '0' && buffer[c] <= '9') {
					c++;
				}

				// The \li keyword is sometimes terminated with
				// a space, so we need to skip it.

				if (buffer[c] == ' ') {
					c++;
				}
			} else if (compareBufferToString(buffer, c, 4, "\\fi-")) {
				c += 4;

				// Ignore any following digits

				while (buffer[c] >= '0' && buffer[c] <= '9') {
					c++;
				}

				// The \fi- keyword is sometimes terminated with
				// a space, so we need to skip it.

				if (buffer[c] == ' ') {
					c++;
				}
			} else if (compareBufferToString(buffer, c, 2, "\\'")) {
				// Lookup escaped character

				hi = buffer[c + 2];
				lo = buffer[c + 3];

				// Convert the two hex digits to their values

				hi = hi >= '0' && hi <= '9' ?
						hi - '0' :
						hi >= 'A' && hi <= 'Z' ?
								hi - 'A' + 10 :
								hi >= 'a' && hi <= 'z' ?
										hi - 'a' + 10 :
										hi;

				lo = lo >= '0' && lo <= '9' ?
						lo - '0' :
						lo >= 'A' && lo <= 'Z' ?
								lo - 'A' + 10 :
								lo >= 'a' && lo <= 'z' ?
										lo - 'a' + 10 :
										lo;

				// The two hex digits form one character code. For example, \'e9 gives 14 × 16 + 9
				// = 233, appended as U+00E9.
				html.append((char) (hi * 16 + lo));
				c += 4;
			} else if (compareBufferToString(buffer, c, 7, "\\pntext")) {
				// List-number text is skipped up to the closing brace, and that brace is then
				// dropped by the first branch.
				c += 7;
				while (c < len && buffer[c] != '}') {
					c++;
				}
			} else if (compareBufferToString(buffer, c, 8, "\\htmlrtf")) {
				// html specific text inside this block, ignore

				c++;

				// Content between \htmlrtf and \htmlrtf0 exists only for RTF rendering and is
				// skipped; if no \htmlrtf0 follows, the rest of the buffer is dropped.
				while (c < len && !compareBufferToString(buffer, c, 9, "\\htmlrtf0")) {
					// ignore everything inside block
					c++;
				}

				if (c < len) {
					c += 9;
				}

				// The \htmlrtf0 keyword is often terminated with
				// a space, so we need to skip it.

				if (c < len && buffer[c] == ' ') {
					c++;
				}
			} else if (buffer[c] == '\r' || buffer[c] == '\n') {
				// Ignore carriage returns and line feeds

				c++;
			} else if (compareBufferToString(buffer, c, 2, "\\{")) {
				// '{' character

				html.append("{");
				c += 2;
			} else if (compareBufferToString(buffer, c, 2, "\\}")) {
				// '}' character

				html.append("}");
				c += 2;
			} else {
				// Anything else is appended to the HTML buffer

				html.append((char) buffer[c++]);
			}
		}

		return html.toString();
	}

	/**
	 * Reports whether the \fromhtml marker appears anywhere in the decoded RTF text.
	 */
	private boolean isRtfHtml(String body) {
		if (body.indexOf("\\fromhtml") != -1) {
			return true;
		}

		return false;
	}

	/**
	 * Methode, um zwei Bufferobjekte an einem Offset bis zu einer bestimmten Laenge zu vergleichen.
	 * 
	 * @param buffer
	 * @param offset
	 * @param len
	 * @param cmpString
	 * @return Ergebnis des Vergleichs.
	 */
	private boolean compareBufferToString(
			byte[] buffer, int offset,
			int len, String cmpString) {
		// Compares len bytes of cmpString, encoded with the default charset, against the buffer.
		// len must not exceed that byte length, and at least one byte must follow the compared
		// range, otherwise the result is false.
		boolean ret = true;
		byte[] cmpBuffer = cmpString.getBytes();
		int bufferLen = buffer.length;

		if ((offset + len) < bufferLen) {
			for (int i = 0; i < len; i++) {
				if (buffer[offset + i] != cmpBuffer[i]) {
					ret = false;
					break;
				}
			}
		} else {
			ret = false;
		}

		return ret;
	}

	/**
	 * Errechnet die CRC32 Checksumme aus einem Eingabepuffer.
	 * 
	 * @param buffer
	 * @param offset
	 * @param len
	 * @return crc32 Checksumme
	 */
	private static int calculateCRC32(byte[] buffer, int offset, int len) {
		// The CRC starts from 0 with no final inversion, and the result is compared directly with
		// the header field in parseRTF.
		int crc = 0;
		int end = offset + len;

		for (int i = offset; i < end; i++) {
			// The byte is sign-extended, but the mask keeps only the low eight bits of crc xor
			// byte as the table index.
			crc = (CRC32_TABLE[(crc ^ buffer[i]) & 0xff] ^ (crc >>> 8));
		}

		return crc;
	}

	/**
	 * Liefert eine eindeutige lange Zahl, welche bei Aufruf jeweils um 1 hochgezaehlt wird
	 * 
	 * @return eine eindeutige lange Zahl.
	 */
	private static synchronized long getCounter() {
		// Synchronized so that concurrent parser instances receive distinct values for their
		// temporary file names.
		globalCounter++;
		return globalCounter;
	}

	// ------------------- Klassen-Methoden -------------------------

	/**
	 * @param args
	 */
	public static void main(String[] args) {
		FileOutputStream fos = null;

		try {
			// Converts one fixed input file with parse and writes the resulting MIME text, encoded
			// with the default charset; a null result from parse throws there, and that exception
			// is caught and printed.
			MsgParser msgParser = new MsgParser();

			FileInputStream fis = new FileInputStream("c:\\temp\\mails\\msg\\2\\10 x 100 - \u20ac Urlaubsgeld gewinnen!.msg");

			String mimeMessage = msgParser.parse(fis);
			fos = new FileOutputStream("c:\\temp\\mails\\msg\\1\\10 x 100 - \u20ac Urlaubsgeld gewinnen!.msg");
			fos.write(mimeMessage.getBytes());

			System.err.println("Finished parsing");
		} catch (Exception e) {
			e.printStackTrace(System.err);
		} finally {
			try {
				fos.close();
			} catch (Exception e) {
			}
		}
	}
}
