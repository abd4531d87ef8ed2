/*
 * Rewrites MIME header text and parses mail addresses with JavaMail. prepareBody splits a body
 * into lines, sends the encoded-word span of each header-like line through decodeEncodeField, and
 * rejoins the lines with CRLF. decodeEncodeField decodes that span and re-encodes it as ISO-8859-1
 * Q-encoding. main runs only parseAddress, in strict mode, on one sample address and prints its
 * parts.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.string.StringUtils;

import java.io.BufferedReader;
import java.io.StringReader;

import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

public class TestMime
{
    /**
     * Kodiert die kodierten Header-Felder des Bodys zeilenweise neu und
     * normalisiert die Zeilenenden auf CRLF.
     */
    private static String prepareBody(String inBody)
        throws Exception
    {
        String returnBody = null;

        inBody = inBody.replaceAll("\r\n", "\n");
        // Charset tags are brought into one form: the lowercase iso-8859-1 tag and the exact-case
        // Cp1252 tag both become the uppercase ISO-8859-1 Q tag.
        inBody = inBody.replaceAll("\\?iso-8859-1\\?q\\?", "?ISO-8859-1?Q?");
        inBody = inBody.replaceAll("\\?Cp1252\\?Q\\?", "?ISO-8859-1?Q?");

        StringUtils stringUtils = new StringUtils();
        BufferedReader br = new BufferedReader(new StringReader(inBody));

        StringBuffer returnBodyBuffer = new StringBuffer();
        while (true)
        {
            String line = br.readLine();
            if (line == null)
            {
                break;
            }
            // Only lines that hold both ': =?' and '?=' are rewritten. Example: 'Subject:
            // =?ISO-8859-1?Q?abc?= end' gives startPos 7. It gives mid '=?ISO-8859-1?Q?abc?=',
            // which runs from the '=' after ': ' through the last '?='. It gives endOfLine ' end'.
            if ((line.indexOf(": =?") != -1) && (line.indexOf("?=") != -1))
            {
                System.err.println(line);

                int startPos = line.indexOf(": =?");
                int endPos = line.lastIndexOf("?=");

                String endOfLine = line.substring((endPos + 2));

                String mid = line.substring((startPos + 2), (endPos + 2));

                System.err.println("Mid: " + mid);
                mid = decodeEncodeField(mid);
                System.err.println("Mid2: " + mid);

                line = line.substring(0, (startPos + 2)) + mid + endOfLine;
                System.err.println("newline: " + line);
            }

            line = line.replaceAll("\n", "");

            // Every line, including the last, ends with CRLF, and empty input yields an empty
            // string.
            returnBodyBuffer.append(line + "\r\n");

        }
        returnBody = returnBodyBuffer.toString();

        return returnBody;
    }

    /**
     * Dekodiert den übergebenen String
     * 
     * @param field
     * @return Dekodierter String
     * @throws Exception
     */
    private static String decodeEncodeField(String field)
        throws Exception
    {
        String decodeReplace1 = "##QUESTQQUEST##";
        String decodeReplace2 = "##QUESTBQUEST##";
        String decodeReplace3 = "##=QUEST##";
        String decodeReplace4 = "##QUEST=##";
        String decodeReplace5 = "##QUEST##";
        String decodeReplace6 = "##PROZ##";

        StringUtils stringUtils = new StringUtils();

        // Encoded-word delimiters are swapped for marker tokens first, so the bare-'?' pass below
        // touches only question marks inside the text. Lowercase q and b come back as uppercase Q
        // and B.
        field = field.replaceAll("\\?Q\\?", decodeReplace1);
        field = field.replaceAll("\\?q\\?", decodeReplace1);
        field = field.replaceAll("\\?B\\?", decodeReplace2);
        field = field.replaceAll("\\?b\\?", decodeReplace2);

        field = field.replaceAll("=\\?", decodeReplace3);
        field = field.replaceAll("\\?=", decodeReplace4);

        // Stray '?' and '%' stay as markers through decoding and re-encoding. Only afterwards do
        // they become the Q escapes =3F and =25.
        field = field.replaceAll("\\?", decodeReplace5);
        field = field.replaceAll("\\%", decodeReplace6);

        field = field.replaceAll(decodeReplace3, "=?");
        field = field.replaceAll(decodeReplace4, "?=");

        field = field.replaceAll(decodeReplace1, "?Q?");
        field = field.replaceAll(decodeReplace2, "?B?");

        try
        {
            field = MimeUtility.decodeText(field);
        }
        catch (Exception e)
        {
            // nicht dekodierbar: Feld unverändert weiterverwenden
        }

        field = stringUtils.strReplace(field, "\"", "");
        field = stringUtils.strReplace(field, "\r", "");
        field = stringUtils.strReplace(field, "\n", "");

        // encodeText returns plain ASCII text unchanged, so the result may have no '=?' delimiter.
        field = MimeUtility.encodeText(field, "ISO-8859-1", "Q");

        field = field.replaceAll(decodeReplace5, "=3F");
        field = field.replaceAll(decodeReplace6, "=25");

        // Plain-ASCII text that held '?' or '%' is wrapped by hand, with underscores turned into
        // =5F before spaces become '_'. Example: 'a?b c' leaves encodeText as 'a##QUEST##b c',
        // becomes 'a=3Fb c', and ends as '=?ISO-8859-1?Q?a=3Fb_c?='.
        if (((field.indexOf("=3F") != -1) || field.indexOf("=25") != -1) && (field.indexOf("=?") == -1))
        {
            field = "=?ISO-8859-1?Q?" + field.replace("_", "=5F").replace(" ", "_") + "?=";
        }

        field = field.replaceAll("\r", "");
        field = field.replaceAll("\n", "");

        field = stringUtils.strReplace(field, "\\", "");

        return field;
    }

    /**
     * Parst eine Adresse.
     * 
     * @param mailAddress
     *            Adress-String
     * @param strict
     *            Flag, ob strikt gearbeitet werden darf
     */
    public void parseAddress(String mailAddress, boolean strict)
        throws Exception
    {

        // With strict set to true, the constructor checks the address syntax and throws on a
        // malformed string, and parseAddress passes that exception to its caller.
        InternetAddress ia = new InternetAddress(mailAddress, strict);

        System.out.println("\n\nGiven address: " + mailAddress);
        System.out.println("Personal: " + ia.getPersonal());
        System.out.println("Address: " + ia.getAddress());

    }

    /**
     * Test-Methode
     * 
     * @param args
     */
    public static void main(String args[])
    {
        try
        {
            TestMime tm = new TestMime();
            // The sample puts parenthesized comments inside the local part and before the domain.
            String adress = "\"Max Muster\" <max.muster(comment1)@(comment2)mail.example>";
            tm.parseAddress(adress, true);
        }
        catch (Exception e)
        {
            e.printStackTrace(System.err);
        }
    }
}
