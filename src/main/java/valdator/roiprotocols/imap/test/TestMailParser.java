/*
 * Builds IMAP FETCH-style response text for a MIME message read from a file, and parseMail is the
 * entry point that sets up a BODY[2.HEADER.FIELDS (subject)] request and prints what testFetchBody
 * writes. testFetchBody works in two passes. The outer call (recursive true) follows the numeric
 * part path of the section into nested multiparts and embedded messages. It then calls itself with
 * recursive false, which strips those numbers and writes HEADER, HEADER.FIELDS, MIME, TEXT or
 * whole-content output as a {n} literal, using buildHeader for header lines. parse2 with
 * processFetchEnvelope builds BODYSTRUCTURE-like text for a part tree, and dumpPart prints each
 * part's depth and kind; the partialStart and partialSize fields are reset by every testFetchBody
 * call.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.common.ExceptionUtils;

import java.awt.Image;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.mail.Header;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.ContentDisposition;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;

/**
 * Teststub für imap
 * 
 */
public class TestMailParser
{
  /**
   * Parses the file as a MIME message with no mail session and asks testFetchBody for the subject
   * header of section 2. It prints the result to standard output; any failure is printed to
   * standard error, not thrown.
   */
  public void parseMail(String mailFilename)
  {
    FileInputStream is = null;
    try
    {
      is = new FileInputStream(mailFilename);
      MimeMessage mimeMsg = new MimeMessage(null, is);

      StringBuffer result = new StringBuffer();
      String cmd = "BODY";
      // The request is a nested Vector: subCommand holds one section vector whose first element is
      // the section string and whose second is the list of header names, mirroring
      // BODY[2.HEADER.FIELDS (subject)].
      Vector subCommand = new Vector();

      Vector subSubCommand = new Vector();

      subSubCommand.addElement("2.header.fields");
      Vector headerFieldList = new Vector();
      headerFieldList.addElement("subject");
      subSubCommand.addElement(headerFieldList);
      subCommand.addElement(subSubCommand);

      // recursive true marks the outer call, so testFetchBody first writes the BODY keyword and
      // moves to part 2 before the inner call formats the header fields.
      testFetchBody(result, cmd, subCommand, mimeMsg, "", true);

      System.out.println(result.toString());
    }
    catch (Exception ex)
    {
      ex.printStackTrace(System.err);
    }
    finally
    {
      try
      {
        // Any exception from closing is swallowed, so nothing from this step reaches the caller.
        is.close();
      }
      catch (Exception ex)
      {
      }
    }
  }

  /**
   * Byte range taken from a "<start.size>" element, with -1 meaning none. testFetchBody resets
   * both on every call, including the inner recursive one; in the shown code they only decide
   * whether the range element is passed on to that inner call.
   */
  private int partialStart = -1;
  private int partialSize = -1;

  /**
   * Appends the response for one FETCH item to result. subCommand element 0 is the section vector
   * (the section string followed by its arguments), and an optional element 1 is a partial range.
   * Both are removed from subCommand, so the caller sees it changed. message may be a MimeMessage,
   * MimeBodyPart or String, and any unsupported form ends in an Exception with message BAD.
   */
  private void testFetchBody(StringBuffer result, String cmd, Vector subCommand, Object message, String firstBlank,
      boolean recursive) throws Exception
  {
    // Reset first so that a range from an earlier call cannot carry over into this one.
    partialStart = -1;
    partialSize = -1;

    boolean setSeen = false;
    if (cmd.equals("BODY"))
    {
      setSeen = true;
    }

    Object subCmd = null;
    if (subCommand != null && subCommand.size() > 0)
    {
      subCmd = subCommand.elementAt(0);
    }

    // BODY[(<startBody>[.<sizeBody>])]
    Object partial = null;
    if (subCommand != null && subCommand.size() > 1)
    {
      try
      {
        partial = subCommand.elementAt(1);
        if (partial instanceof String)
        {
          String partialStr = ((String) partial).trim();
          // Example: "<0.100>" passes all three checks, becomes "0.100" and yields partialStart 0
          // and partialSize 100. "<5>" has no dot, so it stays in subCommand unparsed.
          if (partialStr.indexOf('<') == 0 && // muss mit '<' beginnen
                                              // und
              partialStr.indexOf('>') == partialStr.length() - 1 && // muss
                                                                    // mit '>'
                                                                    // enden
                                                                    // und
              partialStr.indexOf('.') != -1 // muss ein Trennzeichen '.'
                                            // haben
          )
          {

            // <> entfernen
            partialStr = partialStr.substring(1, partialStr.length() - 1);
            // A string such as "<0.>" gives one token only, so the second nextToken throws and the
            // catch below turns it into BAD; a non-numeric token fails the same way.
            StringTokenizer st = new StringTokenizer(partialStr, ".");
            partialStart = (new Integer(st.nextToken())).intValue();
            partialSize = (new Integer(st.nextToken())).intValue();

            // Removing the range leaves the section vector alone at index 0 for the removal
            // further down.
            subCommand.removeElementAt(1);
          }
        }
      }
      catch (Exception partialEx)
      {
        partialEx.printStackTrace(System.err);
        throw new Exception("BAD");
      }
    }

    // Only a Vector section is processed here; any other subCmd falls through to the BODY () or
    // BAD branches at the end.
    if (subCmd != null && subCmd instanceof Vector)
    {
      // The BODY or RFC822 keyword is written once, by the outer call, and the inner call appends
      // directly after it.
      if (recursive)
      {
        result.append(firstBlank);
        if (cmd.startsWith("RFC822"))
        {
          result.append(cmd);
        }
        else
        {
          result.append("BODY");
        }
      }

      // Taking the section off here lets the recursive branch insert a rebuilt section at index 0
      // before calling itself.
      subCommand.removeElementAt(0);

      Vector v = (Vector) subCmd;
      // ACHTUNG: bei recursive immer wichtig, da dadurch eine neue
      // Instanz von v angelegt wird und somit Veraenderungen
      // wirksam werden!!!
      v = (Vector) (v.clone());

      String bodyCmd = null;
      String returnBodyCmd = "";
      // An empty section vector leaves bodyCmd null and returnBodyCmd empty, which selects the
      // whole-content branch and writes BODY[].
      if (v.size() > 0)
      {
        bodyCmd = ((String) v.elementAt(0)).toUpperCase();
        returnBodyCmd = bodyCmd;
        if (!recursive)
        {
          // Beim ersten Aufruf wird der erste Teil, die Section (Teil
          // eines
          // Mail-Stuktur) abgeschnitten.
          // Bei weiteren rekursiven Aufrufen wird der erste Teil, der die
          // Section identifiziert, schon abgeschnitten.

          int cmdIndex = bodyCmd.indexOf('.');
          // On the inner call the leading part numbers are dropped, e.g. "1.MIME" gives "MIME",
          // "1.2" gives "2" and "2.HEADER.FIELDS" gives "HEADER.FIELDS".
          while (cmdIndex != -1 && bodyCmd.substring(0, cmdIndex).matches("[0-9]+"))
          {
            bodyCmd = bodyCmd.substring(cmdIndex + 1);
            cmdIndex = bodyCmd.indexOf('.');
          }

          // After stripping, a bare number is what remains of the part index. "0" maps to HEADER,
          // and any other number (e.g. "1.2" stripped to "2") sets bodyCmd null, so the whole
          // content of the part already selected by the outer call is returned.
          Integer bodyCmdInt = null;
          try
          {
            bodyCmdInt = new Integer(bodyCmd);
          }
          catch (Exception ex)
          {
          }

          // ACHTUNG: Wenn nur HEADER oder nur HEADER.FIELDS allein uebergeben
          // wird,
          // dann wird der gesamte Header, inkl. aller Unterteile
          // zurueckgegeben!!!
          if (bodyCmdInt != null)
          {
            if (bodyCmdInt.intValue() == 0)
            {
              bodyCmd = "HEADER";
            }
            else
            {
              bodyCmd = null;
            }
          }
        }
      }

      // Damit bei einem MimeBodyPart auch direkt in die Mail
      // reingesprungen werden kann, wird hier das MimeBodyPart
      // mit einem Mesage ersetzt.
      // Z.B. bei allen [1.HEADER]
      if (!recursive && message instanceof MimeBodyPart)
      {
        Object content = ((MimeBodyPart) message).getContent();
        // For an attached message part, getContent returns the embedded MimeMessage. Switching to
        // it lets HEADER, TEXT and HEADER.FIELDS read the embedded mail, while MIME keeps the part
        // so that the part's own Content-* headers are returned.
        if (content instanceof MimeMessage && bodyCmd != null && !bodyCmd.equals("MIME"))
        {
          message = (MimeMessage) content;
        }
      }

      if (bodyCmd != null)
      {
        // Drops the section string, so v now holds only the arguments, e.g. the header name list
        // for HEADER.FIELDS.
        v.removeElementAt(0);

        if (bodyCmd.equals("HEADER.FIELDS"))
        {
          result.append("[" + returnBodyCmd + " ");
          // The field list is read and removed. If no list follows the section, elementAt throws
          // and the exception leaves this method.
          Vector headerFields = (Vector) v.elementAt(0);
          v.removeElementAt(0);

          if (message instanceof MimeMessage)
          {
            StringBuffer sBufFields = new StringBuffer();

            String truncResult = "";

            // With a null or empty list nothing is written inside the brackets but the section,
            // and the literal is {2}, holding only the CRLF.
            if (headerFields != null && headerFields.size() > 0)
            {

              boolean requestDate = false;

              int len = headerFields.size();
              String[] headerStr = new String[len];
              for (int i = 0; i < len; i++)
              {
                headerStr[i] = (String) headerFields.get(i);
                if (headerStr[i].equalsIgnoreCase("DATE"))
                {
                  requestDate = true;
                }
              }

              // JavaMail compares header names without regard to case, so "subject" matches a
              // Subject line.
              Enumeration headers = ((Part) message).getMatchingHeaders(headerStr);

              // The requested names are echoed in the order given, e.g. (subject), before the
              // closing bracket.
              result.append("(");
              String blank = "";
              for (int i = 0; i < len; i++)
              {
                result.append(blank + headerStr[i]);
                blank = " ";
              }
              result.append(")");

              boolean responseDate = false;
              while (headers.hasMoreElements())
              {
                Header header = (Header) headers.nextElement();

                sBufFields.append(header.getName());
                sBufFields.append(": ");
                sBufFields.append(header.getValue());
                sBufFields.append("\r\n");

                if (header.getName().equalsIgnoreCase("DATE"))
                {
                  responseDate = true;
                }

              }

              truncResult = sBufFields.toString();

            }

            result.append("]");

            result.append(" {");
            // The length adds 2 for the CRLF written after the fields: "Subject: Hi\r\n" is 13
            // characters, so {15} is announced.
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());

            result.append("\r\n");
          }
          else
          {
            // For any other part, only the requested field list and NIL are written.
            result.append("(" + headerFields + ") NIL");
          }
        }
        // HEADER.FIELDS.NOT
        else if (bodyCmd.equals("HEADER.FIELDS.NOT"))
        {
          result.append("[" + returnBodyCmd + " ");
          Vector headerFields = (Vector) v.elementAt(0);
          v.removeElementAt(0);

          // This branch writes the field list only for parts that are not a MimeMessage.
          // sBufFields and truncResult stay empty, so the literal announces {2} and carries only
          // the CRLF.
          if (!(message instanceof MimeMessage))
          {
            StringBuffer sBufFields = new StringBuffer();

            String truncResult = "";

            if (headerFields != null && headerFields.size() > 0)
            {

              int len = headerFields.size();
              String[] headerStr = new String[len];
              for (int i = 0; i < len; i++)
              {
                headerStr[i] = (String) headerFields.get(i);
              }

              result.append("(");
              String blank = "";
              for (int i = 0; i < len; i++)
              {
                result.append(blank + headerStr[i]);
                blank = " ";
              }
              result.append(")");
            }

            result.append("]");

            result.append(truncResult);

            result.append(" {");
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());

            result.append("\r\n");
          }
          else
          {
            // For a MimeMessage the Vector's own text form is written, e.g. ([subject]) NIL.
            result.append("(" + headerFields + ") NIL");
          }
        }
        else if (bodyCmd.equals("HEADER"))
        {
          if (message instanceof MimeMessage)
          {
            StringBuffer sBufFields = new StringBuffer();

            // With no field list, buildHeader writes every header line of the message.
            buildHeader(message, sBufFields);

            // The [section] tag is written only for BODY forms; an RFC822 command gets just the
            // literal.
            if (cmd.startsWith("BODY"))
            {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }

            result.append(" {");
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());

            result.append("\r\n");

          }
          else
          {
            if (cmd.startsWith("BODY"))
            {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }
            result.append(" NIL");
          }
        }
        else if (bodyCmd.equals("MIME"))
        {
          if (message instanceof Part)
          {
            StringBuffer sBufFields = new StringBuffer();

            // excludeFields false makes the list a filter that keeps only these five MIME headers,
            // whichever of them the part actually has.
            buildHeader(message, sBufFields, new String[]
            { "Content-Type", "Content-Transfer-Encoding", "Content-Disposition", "Content-Id", "Content-Description" },
                false);

            result.append("[");
            result.append(returnBodyCmd);
            result.append("]");

            result.append(" {");
            result.append(sBufFields.length() + 2);
            result.append("}\r\n");
            result.append(sBufFields.toString());

            result.append("\r\n");
          }
          else
          {
            // MIME needs a Part to read headers from; a String message ends here.
            throw new Exception("BAD");
          }

        }
        else if (bodyCmd.equals("TEXT"))
        {
          // TEXT is served only from a MimeMessage. getRawInputStream yields the body after the
          // header block, with its transfer encoding left intact.
          if (message instanceof MimeMessage)
          {
            StringBuffer wholeMsg = new StringBuffer();

            StringUtils su = new StringUtils();
            if (message instanceof MimeMessage)
            {
              MimeMessage p = (MimeMessage) message;

              wholeMsg.append(su.streamToString(p.getRawInputStream()));
            }
            else
            {
              MimeBodyPart p = (MimeBodyPart) message;

              wholeMsg.append(su.streamToString(p.getRawInputStream()));
            }

            if (cmd.startsWith("BODY"))
            {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }

            result.append(" {");
            // No +2 here: the announced length covers only the body text, because nothing is
            // appended after it.
            result.append(wholeMsg.length());
            result.append("}\r\n");
            result.append(wholeMsg);
          }
          else
          {
            if (cmd.startsWith("BODY"))
            {
              result.append("[");
              result.append(returnBodyCmd);
              result.append("]");
            }
            result.append(" NIL");
          }
        }
        else
        {
          // Numbered sections are resolved only in the outer call; an inner call that still sees
          // one ends in BAD.
          if (recursive)
          {
            try
            {
              String bodyCmdTmp = null;
              // Each leading numeric token moves message one level down, e.g. "2.1.MIME" selects
              // body part 2, then part 1 inside it. The loop stops at the token MIME, which does
              // not parse as a number.
              StringTokenizer st = new StringTokenizer(bodyCmd, ".");
              while (st.hasMoreTokens())
              {
                bodyCmdTmp = st.nextToken();

                int bodyPartNr = -1;
                try
                {
                  bodyPartNr = (new Integer(bodyCmdTmp)).intValue();
                }
                catch (Exception ex2)
                {
                }

                if (bodyPartNr > 0)
                {
                  // An embedded message is unwrapped first, so that its multipart body is indexed
                  // rather than the message wrapper.
                  Object content = ((Part) message).getContent();
                  if (content instanceof MimeMessage)
                  {
                    content = ((MimeMessage) content).getContent();
                  }

                  // Multipart content selects the numbered child. Otherwise a message that is a
                  // MimePart stays as it is, so "1" on a single-part message addresses the message
                  // itself; anything else is BAD.
                  if (content instanceof Multipart)
                  {
                    Multipart multipart = (Multipart) content;

                    // Part numbers are 1-based. Index errors from getBodyPart inside this try are
                    // likewise reported as BAD by the catch below.
                    if (bodyPartNr > multipart.getCount() + 1)
                    {
                      throw new Exception("BAD");
                    }
                    Part part = multipart.getBodyPart(bodyPartNr - 1);
                    message = part;
                  }
                  else if (content instanceof MimeMessage)
                  {
                    message = (MimeMessage) content;
                  }
                  else if (!(message instanceof MimePart))
                  {
                    throw new Exception("BAD");
                  }
                  bodyCmdTmp = null;
                }
                else
                {
                  break;
                }
              }

              // The full section string goes back to the front. The inner call then drops the
              // leading part numbers, e.g. "2.1.MIME" becomes "MIME".
              Vector subSubCommand = new Vector();
              subSubCommand.addElement(bodyCmd);
              subSubCommand.addAll(v);
              subCommand.insertElementAt(subSubCommand, 0);

              // The range string is put back at index 1 so the inner call parses it again, because
              // that call first resets partialStart and partialSize.
              if (partialStart >= 0 && partialSize != 0)
              {
                subCommand.insertElementAt(partial, 1);
              }

              // The inner call runs with recursive false. It strips the part numbers, may swap in
              // an embedded message and writes the actual section output.
              testFetchBody(result, cmd, subCommand, message, firstBlank, false);

              return;
            }
            catch (Exception ex2)
            {
              ex2.printStackTrace(System.err);
              throw new Exception("BAD");
            }
          }
          throw new Exception("BAD");
        }
      }
      else
      {
        // Whole-content output: a MimeMessage gives its header lines, a blank line and the raw
        // body; a MimeBodyPart gives only its raw body, without headers; a String gives itself;
        // any other type yields the empty literal {0}.
        StringBuffer wholeMsg = new StringBuffer();

        StringUtils su = new StringUtils();
        if (message instanceof MimeMessage)
        {
          MimeMessage p = (MimeMessage) message;

          buildHeader(p, wholeMsg);
          wholeMsg.append("\r\n");

          wholeMsg.append(su.streamToString(p.getRawInputStream()));
        }
        else if (message instanceof MimeBodyPart)
        {
          MimeBodyPart p = (MimeBodyPart) message;

          wholeMsg.append(su.streamToString(p.getRawInputStream()));
        }
        else if (message instanceof String)
        {
          String p = (String) message;

          wholeMsg.append(p);
        }
        if (cmd.startsWith("BODY"))
        {
          result.append("[");
          result.append(returnBodyCmd);
          result.append("]");
        }

        result.append(" {");
        result.append(wholeMsg.length());
        result.append("}\r\n");
        result.append(wholeMsg.toString());
      }
    }
    else if (cmd.startsWith("BODY"))
    {
      // A section that is not a Vector, e.g. from an empty subCommand, gives the fixed text BODY
      // () for BODY commands.
      result.append(firstBlank + "BODY (");
      result.append(")");
    }
    else
    {
      throw new Exception("BAD");
    }

  }

  /**
   * ACHTUNG: nur Test
   * 
   * @param p
   * @param depth
   * @throws Exception
   */
  private void dumpPart(Part p, int depth) throws Exception
  {
    // Prints one line per visited part to standard output, as depth followed by kind, and recurses
    // into multipart children and embedded messages.
    try
    {
      Object o = null;

      try
      {
        // Content that cannot be read, and image content, are both replaced by the raw input
        // stream, so they print as Body.
        o = p.getContent();
      }
      catch (Throwable ex)
      {
        // Inhalt nicht lesbar, dann wird der InputStream verwendet
      }

      if (o == null || o instanceof java.awt.Image)
      {
        o = p.getInputStream();
      }

      if (o instanceof String)
      {
        System.out.println(depth + " String");
      }
      else if (o instanceof MimeMultipart)
      {
        MimeMultipart mp = (MimeMultipart) o;

        int count = 0;
        try
        {
          count = mp.getCount();
        }
        catch (Exception ex)
        {
        }
        System.out.println(depth + " Multipart count=" + count);

        // Children of a multipart deeper than depth 20 are counted in the line above but not
        // visited.
        for (int i = 0; i < count; i++)
        {
          // Falls ein Multipart bis nach depth 20 verschachtelt ist,
          // dann nicht mehr rekursiv aufrufen!
          if (depth <= 20)
          {
            dumpPart(mp.getBodyPart(i), depth + 1);
          }
        }
      }
      else if (o instanceof Message)
      {
        System.out.println(depth + " Mail");
        // An embedded message recurses with depth + 1, and that call then reaches the message's
        // multipart or body.
        dumpPart((MimeMessage) o, depth + 1);
      }
      else if (o instanceof InputStream)
      {
        InputStream is = (InputStream) o;
        System.out.println(depth + " Body");
      }
      else if (o instanceof java.awt.Image)
      {
        System.out.println(depth + " java.awt.Image");
      }
      else
      {
        System.out.println(depth + " Unbekanntes Object " + o.getClass().getName());
      }
    }
    catch (Throwable ex)
    {
      ex.printStackTrace(System.err);
      // Failures are printed to standard error and handed to ExceptionUtils.handleException.
      ExceptionUtils.handleException(ex);
    }
  }

  /**
   * Appends a BODYSTRUCTURE-like description of part to result. Multipart children are described
   * first, in order, and then the multipart subtype and parameters. An embedded message gets its
   * type fields, size and processFetchEnvelope output, followed by its own structure. A single
   * MimeBodyPart gets the full field list, and a MimeMessage whose content is neither multipart
   * nor message appends nothing.
   */
  private void parse2(StringBuffer result, Part part) throws Exception
  {
    Object message = null;

    try
    {
      // If getContent fails, message stays null, and only the MimeBodyPart branch can still
      // describe part.
      message = part.getContent();
    }
    catch (Throwable ex)
    {
      // Inhalt nicht lesbar, dann bleibt message null
    }

    // Für Mail mit Parts / Multipart
    if (message instanceof MimeMultipart)
    {
      MimeMultipart mp = (MimeMultipart) message;

      int len = mp.getCount();
      for (int i = 0; i < len; i++)
      {
        Part p = mp.getBodyPart(i);

        parse2(result, p);
      }

      // multipart Type
      ContentType contentType = new ContentType(mp.getContentType());

      // Example: multipart/mixed; boundary=xyz appends "mixed" ("BOUNDARY" "xyz"). Names are
      // upper-cased, and values pass through MimeUtility.encodeText, which leaves ASCII text
      // unchanged and turns other text into an encoded-word.
      result.append(" \"" + contentType.getSubType() + "\"");

      result.append(" (");

      ParameterList parameters = contentType.getParameterList();
      if (parameters != null && parameters.size() > 0)
      {
        Enumeration parameterNames = parameters.getNames();
        String blank = "";
        while (parameterNames.hasMoreElements())
        {
          String name = (String) parameterNames.nextElement();
          result.append(blank + '"' + name.toUpperCase() + '"' + " \"" + MimeUtility.encodeText(parameters.get(name))
              + '"');

          blank = " ";
        }
      }

      result.append(") ");

    }
    else if (message instanceof MimeMessage)
    {
      // This branch describes the embedded message taken from part's content, not part itself.
      MimeMessage mm = (MimeMessage) message;

      // Für Mime-Mail

      // (TYPE SUBTYPE (PARMS) CID DESC ENC SIZE)
      // oder
      // (TYPE SUBTYPE (PARMS) CID DESC ENC SIZE LINES)
      // oder
      // (TYPE SUBTYPE (PARMS) CID DESC ENC SIZE
      // md5 (DISPOSITION LANGUAGE))

      ContentType contentType = new ContentType(mm.getContentType());
      String contentPrimaryType = contentType.getPrimaryType().toUpperCase();

      result.append("(");
      result.append('"');
      result.append(contentPrimaryType);
      result.append("\" ");

      result.append('"');
      result.append(contentType.getSubType());
      result.append("\" ");

      // ContentTypes...
      // Attributes

      result.append("(");
      ParameterList parameters = contentType.getParameterList();
      if (parameters != null && parameters.size() > 0)
      {
        Enumeration parameterNames = parameters.getNames();
        String blank = "";
        while (parameterNames.hasMoreElements())
        {
          String name = (String) parameterNames.nextElement();
          result.append(blank + '"' + name.toUpperCase() + '"' + " \"" + MimeUtility.encodeText(parameters.get(name))
              + '"');
          blank = " ";
        }
      }
      result.append(") ");

      // CID, DESC, ENC
      String contentId = mm.getContentID();
      // Content-ID, description and encoding are each written quoted when present and as NIL
      // otherwise, in that order.
      if (contentId != null && contentId.length() > 0)
      {
        result.append('"');
        result.append(MimeUtility.encodeText(contentId));
        result.append("\" ");
      }
      else
      {
        result.append("NIL ");
      }

      String contentDescr = mm.getDescription();
      if (contentDescr != null && contentDescr.length() > 0)
      {
        result.append('"');
        result.append(MimeUtility.encodeText(contentDescr));
        result.append("\" ");
      }
      else
      {
        result.append("NIL ");
      }

      String contentTransEnc = mm.getEncoding();
      if (contentTransEnc != null && contentTransEnc.length() > 0)
      {
        result.append('"');
        result.append(contentTransEnc);
        result.append("\" ");
      }
      else
      {
        result.append("NIL ");
      }

      // Size is the value JavaMail reports for the message, which is -1 when it cannot be
      // determined.
      result.append(mm.getSize());

      processFetchEnvelope(result, mm);

      // Recursing on the embedded message reads its content, so a multipart body lists its parts
      // at this point.
      parse2(result, mm);

    }
    else if (part instanceof MimeBodyPart)
    {
      MimeBodyPart p = (MimeBodyPart) part;

      // Für Mime-Mail

      // (TYPE SUBTYPE (PARMS) CID DESC ENC SIZE)
      // oder
      // (TYPE SUBTYPE (PARMS) CID DESC ENC SIZE LINES)
      // oder
      // (TYPE SUBTYPE (PARMS) CID DESC ENC SIZE
      // md5 (DISPOSITION LANGUAGE))

      ContentType contentType = new ContentType(p.getContentType());
      String contentPrimaryType = contentType.getPrimaryType().toUpperCase();

      result.append("(");
      result.append('"');
      result.append(contentPrimaryType);
      result.append("\" ");

      result.append('"');
      result.append(contentType.getSubType());
      result.append("\" ");

      // ContentTypes...
      // Attributes

      result.append("(");
      ParameterList parameters = contentType.getParameterList();
      if (parameters != null && parameters.size() > 0)
      {
        Enumeration parameterNames = parameters.getNames();
        String blank = "";
        while (parameterNames.hasMoreElements())
        {
          String name = (String) parameterNames.nextElement();
          result.append(blank + '"' + name.toUpperCase() + '"' + " \"" + MimeUtility.encodeText(parameters.get(name))
              + '"');
          blank = " ";
        }
      }
      result.append(") ");

      // CID, DESC, ENC

      // MIME-Info und BODYSTRUCTURE sind anders als in RFC!!!
      // Fall z.B. contentId (CID) exitiert nicht, dann wird "NIL"
      // zurückgegeben, aber die Klammern werden weggelassen.
      // Z.B: ("TEXT" "HTML" ("charset" "windows-1252") NIL NIL "7BIT" 428 7))

      String contentId = p.getContentID();
      if (contentId != null && contentId.length() > 0)
      {
        result.append('"');
        result.append(MimeUtility.encodeText(contentId));
        result.append("\" ");
      }
      else
      {
        result.append("NIL ");
      }

      String contentDescr = p.getDescription();
      if (contentDescr != null && contentDescr.length() > 0)
      {
        result.append('"');
        result.append(MimeUtility.encodeText(contentDescr));
        result.append("\" ");
      }
      else
      {
        result.append("NIL ");
      }

      String contentTransEnc = p.getEncoding();
      if (contentTransEnc != null && contentTransEnc.length() > 0)
      {
        result.append('"');
        result.append(contentTransEnc);
        result.append("\" ");
      }
      else
      {
        result.append("NIL ");
      }

      result.append(p.getSize());

      // Size / Lines
      if ((contentType.getPrimaryType().equalsIgnoreCase("MESSAGE") && contentType.getSubType().equalsIgnoreCase(
          "RFC822"))
          || contentType.getPrimaryType().equalsIgnoreCase("TEXT"))
      {
        int lineCount = p.getLineCount();
        // Bei manchen MailParts wird nur -1 als Line-Anzahl
        // zurückgegeben.
        if (lineCount < 0)
        {
          lineCount = 0;
        }
        result.append(" ");
        result.append(lineCount);
      }

      {
        // md5
        String contentMD5 = p.getContentMD5();
        // The Content-MD5 value is quoted as it stands; a missing or empty one becomes NIL.
        if (contentMD5 != null && contentMD5.length() > 0)
        {
          result.append(" \"" + contentMD5 + "\" ");
        }
        else
        {
          result.append(" NIL ");
        }

        // Disposition, Leanguage
        String[] contentDispStr = p.getHeader("Content-Disposition");
        ContentDisposition contentDisp = null;
        if (contentDispStr != null && contentDispStr.length > 0)
        {
          if (contentDispStr[0] != null && contentDispStr[0].length() > 0)
          {
            contentDisp = new ContentDisposition(contentDispStr[0]);
          }
        }

        if (contentDisp != null && contentDisp.getDisposition() != null)
        {
          result.append("(\"" + contentDisp.getDisposition() + "\" (");
          parameters = contentDisp.getParameterList();

          if (parameters != null && parameters.size() > 0)
          {
            Enumeration parameterNames = parameters.getNames();
            String blank = "";
            while (parameterNames.hasMoreElements())
            {
              String name = (String) parameterNames.nextElement();
              result.append(blank + '"' + name + '"' + " \"" + MimeUtility.encodeText(parameters.get(name)) + '"');
              blank = " ";
            }
          }

          result.append(")) ");
        }
        else
        {
          result.append("NIL ");
        }
        // Several languages form a parenthesised list, a single one gives a quoted string (or NIL
        // when blank), and none gives NIL.
        String[] languages = p.getContentLanguage();
        if (languages != null && languages.length > 0)
        {
          if (languages.length > 1)
          {
            result.append("(");
            String blank = "";
            for (int i = 0, len = languages.length; i < len; i++)
            {
              result.append(blank + '"' + languages[i] + '"');
              blank = " ";
            }
            result.append(") ");
          }
          else
          {
            if (languages[0] != null && languages[0].length() > 0)
            {
              result.append('"' + languages[0] + "\" ");
            }
            else
            {
              result.append("NIL ");
            }
          }
        }
        else
        {
          result.append("NIL ");
        }

        // A final NIL follows the language entry, just before the closing parenthesis.
        result.append("NIL");
      }

      result.append(")");

    }
  }

  /**
   * Shortcut that writes every header line of message.
   */
  private void buildHeader(Object message, StringBuffer result) throws Exception
  {
    buildHeader(message, result, null, true);
  }

  /**
   * Appends each selected header as "Name: value\r\n". A null or empty fields array selects all
   * headers, and excludeFields then has no effect. Otherwise true returns the headers not named
   * and false only those named. message must be a Part, or the cast throws ClassCastException.
   */
  private void buildHeader(Object message, StringBuffer result, String[] fields, boolean excludeFields)
      throws Exception
  {
    Enumeration headers = null;
    if (fields != null && fields.length > 0)
    {
      if (excludeFields)
      {
        headers = ((Part) message).getNonMatchingHeaders(fields);
      }
      else
      {
        headers = ((Part) message).getMatchingHeaders(fields);
      }
    }
    else
    {
      headers = ((Part) message).getAllHeaders();
    }
    if (headers != null)
    {

      while (headers.hasMoreElements())
      {
        Header header = (Header) headers.nextElement();
        result.append(header.getName());
        result.append(": ");
        result.append(header.getValue());
        result.append("\r\n");
      }
    }
  }

  /**
   * Appends a short envelope "(date subject message-id)", using only the first Date and Subject
   * header and writing NIL for each missing entry. The subject string carries its own trailing
   * space, so Subject Hi, no Date and Message-ID <id1> yield (NIL "Hi"  "<id1>") with two spaces
   * before the id.
   */
  private void processFetchEnvelope(StringBuffer result, MimeMessage message) throws Exception
  {
    result.append("(");

    String dateString = "NIL";
    String[] dateStringHdr = message.getHeader("Date");
    if (dateStringHdr != null && dateStringHdr.length > 0)
    {
      if (dateStringHdr[0] != null)
      {
        dateString = "\"" + dateStringHdr[0] + "\"";
      }
    }

    result.append(dateString + " ");

    String subject = "NIL";
    String[] subjectHdr = message.getHeader("Subject");
    if (subjectHdr != null && subjectHdr.length > 0)
    {
      if (subjectHdr[0] != null)
      {
        subject = "\"" + subjectHdr[0] + "\" ";
      }
    }

    result.append(subject + " ");

    String messageId = message.getMessageID();
    if (messageId != null && messageId.length() > 0)
    {
      result.append("\"");
      result.append(messageId);
      result.append("\")");
    }
    else
    {
      result.append("NIL)");
    }
  }

  /**
   * Runs parseMail on a fixed local .eml file; command-line arguments are ignored.
   */
  public static void main(String[] args)
  {
    TestMailParser tmp = new TestMailParser();

    tmp.parseMail("c:/temp/mails/imap/Test_3_mail_in_mail1.eml");
  }
}
