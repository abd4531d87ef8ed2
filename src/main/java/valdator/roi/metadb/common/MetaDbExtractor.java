/*
 * Dumps a subtree of the MetaDb property store as an indented text listing and can also write it
 * to a file. extract logs in with the stored credentials, goes on only for an admin session, and
 * resolves metaDbPath below the fixed "/valdator/ngos/MetaDb" folder. It then writes one header
 * line per path segment and hands a shared StringBuffer to metaDbWalker, which recurses through
 * the folders. Each line has the form depth + name [= value] (letter), and each nesting level adds
 * one "|". main is a command-line wrapper around one extract call.
 */
package valdator.roi.metadb.common;

import valdator.commons.string.StringUtils;
import valdator.roi.ejb.client.beans.FolderObjectClientBean;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyBundleObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyEntryObjectClientBean;
import valdator.roi.ejb.client.beans.MetaDbPropertyGroupObjectClientBean;
import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.SessionController;

import java.io.FileOutputStream;
import java.util.StringTokenizer;

public class MetaDbExtractor
{
	private String userName = null;
	private String passWord = null;
	private String metaDbPath = null;
	private String defFile = null;

	/**
	 * defFile may be null; extract then returns the dump without writing a file.
	 */
	public MetaDbExtractor(String userName, String passWord, String metaDbPath, String defFile)
	{
		this.userName = userName;
		this.passWord = passWord;
		this.metaDbPath = metaDbPath;
		this.defFile = defFile;
	}

	/**
	 * Returns the buffer contents even when an error is caught and printed to stderr, so a failed
	 * walk yields a partial dump. Only the invalid-session case throws, and it throws after the
	 * try block so that the catch of Throwable cannot swallow it.
	 */
	public String extract() throws Exception
	{
		StringBuffer sBuffer = new StringBuffer();
		boolean invalid = false;
		try
		{
			CredentialObject co = new CredentialObject();
			co.setUserName(this.userName);
			co.setPassWord(this.passWord);
			co.setModulInfo("MetaDbExtractor");
			SessionController sessionController = SessionController.connect(co);
			if (sessionController != null && sessionController.isAdminEnabled())
			{
				FolderObjectClientBean startFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath("/valdator/ngos/MetaDb");
				FolderObjectClientBean mdbFolder = (FolderObjectClientBean) sessionController.findGlobalObjectByPath(startFolder, metaDbPath);

				// Example: metaDbPath "a/b" produces "a (B)" and "|b (B)" and leaves depth at
				// "||", so children sit one level below the last segment. StringTokenizer skips
				// empty tokens, so "/a/b" gives the same result.
				String depth = "";
				StringTokenizer st = new StringTokenizer(metaDbPath, "/");
				while (st.hasMoreElements())
				{
					String next = (String) st.nextElement();
					sBuffer.append(depth + next + " (B)\n");
					depth += "|";
				}
				sBuffer.append("--------------------\n");
				metaDbWalker(sessionController, mdbFolder, metaDbPath, depth, sBuffer);

				if (defFile != null)
				{
					FileOutputStream fos = new FileOutputStream(defFile);
					// getBytes uses the platform default charset, so non-ASCII values depend on
					// the JVM's encoding.
					fos.write(sBuffer.toString().getBytes());
					fos.close();
				}
			}
			else
			{
				invalid = true;
			}
			// Disconnects whether or not the session had admin rights.
			if (sessionController != null)
			{
				sessionController.disconnect();
			}
		}
		catch (Throwable e)
		{
			e.printStackTrace(System.err);
		}
		if (invalid)
		{
			throw new Exception("Session not valid: bad username/password or no admin");
		}
		return sBuffer.toString();
	}

	/**
	 * Appends one line per child of mdbFolder, in the order getItems returns them. A child that
	 * matches none of the three bean types gets an empty letter, "()". Recursion depends only on
	 * the child being a FolderObjectClientBean, not on the letter chosen for it.
	 */
	private void metaDbWalker(SessionController sessionController, FolderObjectClientBean mdbFolder, String metaDbPath, String depth, StringBuffer sBuffer) throws Throwable
	{
		GlobalObjectClientBean[] subItems = mdbFolder.getItems();
		// A null item array appends nothing and ends this branch.
		if (subItems != null)
		{
			int len = subItems.length;
			for (int i = 0; i < len; i++)
			{
				String name = subItems[i].getName();
				String sign = "";
				String value = null;
				if (subItems[i] instanceof MetaDbPropertyEntryObjectClientBean)
				{
					MetaDbPropertyEntryObjectClientBean entry = (MetaDbPropertyEntryObjectClientBean) subItems[i];
					// string entry
					if (entry.getEntryDataType() == 1L)
					{
						sign = "E";
						value = entry.getStringValue();
					}
					// string array entry, values joined with "||"
					else if (entry.getEntryDataType() == 64L)
					{
						sign = "E";
						value = "";
						// Example: {"a","b","c"} becomes "a||b||c", and an empty array gives
						// "name= (E)".
						String sep = "";
						String[] sArr = entry.getStringArrayValue();
						int len1 = sArr.length;
						for (int j = 0; j < len1; j++)
						{
							value += sep + sArr[j];
							sep = "||";
						}
					}
					// content entry, line breaks escaped with a backslash
					else if (entry.getEntryDataType() == 4096L)
					{
						sign = "C";
						StringUtils stringUtils = new StringUtils();
						value = stringUtils.streamToString(entry.getContentStream());
						value = stringUtils.strReplace(value, "\r\n", "\n");
						// A CRLF is first reduced to LF so that each line break gets exactly one
						// backslash in front of it. Entries of any other data type keep value null
						// and print no "=".
						value = stringUtils.strReplace(value, "\n", "\\\n");
					}
				}
				else if (subItems[i] instanceof MetaDbPropertyBundleObjectClientBean)
				{
					MetaDbPropertyBundleObjectClientBean bundle = (MetaDbPropertyBundleObjectClientBean) subItems[i];
					sign = "B";
				}
				else if (subItems[i] instanceof MetaDbPropertyGroupObjectClientBean)
				{
					MetaDbPropertyGroupObjectClientBean group = (MetaDbPropertyGroupObjectClientBean) subItems[i];
					sign = "G";
				}
				sBuffer.append(depth + name);
				if (value != null)
				{
					sBuffer.append("=" + value);
				}
				sBuffer.append(" (" + sign + ")\n");
				if (subItems[i] instanceof FolderObjectClientBean)
				{
					FolderObjectClientBean folder = (FolderObjectClientBean) subItems[i];
					// Each level of recursion adds one "|" to depth.
					metaDbWalker(sessionController, folder, metaDbPath + "/" + name, depth + "|", sBuffer);
				}
			}
		}
	}

	public static void main(String[] args)
	{
		// With fewer than three arguments it prints the usage line and never connects.
		if (args.length < 3)
		{
			System.err.println("Usage: ngfs-user ngs-password metaDbPath [output]");
		}
		else
		{
			String userName = args[0];
			String passWord = args[1];
			String metaDbPath = args[2];
			String defFile = null;
			if (args.length > 3)
			{
				defFile = args[3];
			}
			try
			{
				MetaDbExtractor mdbe = new MetaDbExtractor(userName, passWord, metaDbPath, defFile);
				String dump = mdbe.extract();
				// without an output file the dump goes to the console
				if (defFile == null)
				{
					System.out.print(dump);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace(System.err);
			}
		}
	}
}
