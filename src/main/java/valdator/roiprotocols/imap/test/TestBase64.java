/*
 * Prints the Base64 encoding of one test string from StringUtils and then from Bouncy Castle,
 * separated by a blank line.
 */
package valdator.roiprotocols.imap.test;

import valdator.commons.string.StringUtils;

import org.bouncycastle.util.encoders.Base64;

public class TestBase64
{
	public static void main(String[] args)
	{
		try
		{
			String testString = "";
			StringUtils su = new StringUtils();
			System.out.println(su.encodeToBase64(testString));
			System.out.println("");
			// Encodes the string's bytes in the platform default charset.
			System.out.println(new String(Base64.encode(testString.getBytes())));
		} catch (Exception e)
		{
			e.printStackTrace(System.err);
		}
	}
}
