/*
 * Splits an IMAP-style command line into tokens: blanks outside quotes separate tokens, "(...)"
 * and "[...]" become nested Vectors through recursion, and quotes group text that may contain
 * blanks. test parses one LOGIN line and prints each top-level element with its index.
 */
package valdator.roiprotocols.imap.test;

import java.util.Vector;

public class TestCommandParser {

	/**
	 * Read cursor shared by all recursion levels and never reset, so a later call resumes where
	 * the last one stopped.
	 */
	private int bPos = 0;
	
	
	public void test(){
		String testStr =  "m04h LOGIN \"testuser\" \"te()st\\\"user\"";
		byte[] testBytes = testStr.getBytes();
		Vector commands = readSubCommands(testBytes, 'x');
		
		System.out.println("Orginal: " + testStr + "\n");
		
		if (commands != null)
		{
			int len = commands.size();
			for (int i=0; i< len; i++)
			{
				System.out.println("#" + i + ": " + commands.get(i));
			}
		}
	}
	
	/**
	 * endSign 'x' marks the top level, which has no closing character; nested calls get ')' or ']'
	 * and return once they consume it.
	 */
	private Vector readSubCommands(byte[] bytes, char endSign)
	{
		Vector commands = new Vector();
		
		int len = bytes.length;
		boolean ignoreBlanks = false;
		boolean writeEmptyString = false;
		boolean inQuotes = false;
		StringBuffer token = new StringBuffer();
		
		while(bPos < len)
		{
			// At the last byte it is appended unless it is a quote, so the test line ends with the
			// token te()st"user, giving four elements.
			if ((bPos == len-1 && (endSign == 'x' || bytes[bPos] != endSign)) || (bytes[bPos] == 32 && ignoreBlanks == false))
			{
				// Tokenende, da Leerzeichen (außer innerhalb "...") oder Ende der Eingabe
				if (bPos == len-1 && bytes[bPos] != 34)
					token.append((char)bytes[bPos]);
					
				if (token.toString().length()>0 || writeEmptyString == true)
				{
					commands.addElement(token.toString());
					writeEmptyString = false;
				}
				// token löschen / neu anlegen
				token = new StringBuffer();
				bPos++;
			} else if (bytes[bPos] == 40 && inQuotes == false)
			{
				// Unterliste auslesen
				if (token.toString().length()>0)
				{
					commands.addElement(token.toString());
				}
				token = new StringBuffer();
				bPos++;
				// The nested call advances bPos past the closing bracket and the whole sublist
				// becomes one element.
				Vector subCommands = readSubCommands(bytes, ')');
				commands.addElement(subCommands);
			} else if (bytes[bPos] == 91 && inQuotes == false)
			{
				// Unterliste auslesen
				if (token.toString().length()>0)
				{
					commands.addElement(token.toString());
				}
				token = new StringBuffer();
				bPos++;
				Vector subCommands = readSubCommands(bytes, ']');
				commands.addElement(subCommands);
			} else if (bytes[bPos] == 34)
			{
				// writeEmptyString makes "" still produce an empty token at the next blank.
				ignoreBlanks = !ignoreBlanks;
				inQuotes = !inQuotes;
				bPos++;
				writeEmptyString = true;
			} else if (bytes[bPos] == 92 && inQuotes == true)
			{
				// maskiertes Zeichen innerhalb "..." übernehmen
				token.append((char)bytes[++bPos]);
				bPos++;
			} else
			{
				if (endSign == 'x' || bytes[bPos] != endSign)
				{
					token.append((char)bytes[bPos]);
					bPos++;
				} else
				{
					// Ende der Unterliste erreicht
					if (token.toString().length()>0)
					{
						commands.addElement(token.toString());
					}
					token = new StringBuffer();
					bPos++;
					break;
				}
			}
		}
		
		return commands;
	}
	
	 public static void main(String[] args) {
	 	TestCommandParser tcp = new TestCommandParser();
	 	tcp.test();
	 }
}
