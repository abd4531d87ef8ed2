/*
 * Extracts a PDF's text the same way as the plain text converter. It then reads that text back and
 * rewrites the same output file as HTML-escaped text, with a line break tag for each line. It
 * returns "outputFile" or "failed", and deletes the input unless "doNotDeleteInputFile" is
 * present.
 */
package valdator.documentservice.server.impl;

public class PDFHTMLConverter implements valdator.documentservice.server.interfaces.DocumentServiceInterface {
	public java.util.Hashtable callDocumentService(valdator.agceptit.metadb.client.common.MetaDb metaDb, java.util.Hashtable serviceParameters, java.util.Hashtable callerParameters) throws Exception {
		java.util.Hashtable returnParameters = null;
		java.io.File f = null;
		try {
			try {
				String inputFile = (String) callerParameters.get("inputFile");
				f = new java.io.File(inputFile);
				String outputFile = (String) callerParameters.get("inputFile") + "." + serviceParameters.get("OutputFileExtension");
				java.io.File fOut = new java.io.File(outputFile);
				
				org.pdfbox.ExtractText.main(new String[] { f.getAbsolutePath(), fOut.getAbsolutePath() });
				
				valdator.commons.string.StringUtils stringUtils = new valdator.commons.string.StringUtils();
				java.io.FileInputStream fis = new java.io.FileInputStream(fOut);
				String s = stringUtils.streamToString(fis);
				fis.close();
				s = s.trim();
				// "&" must be replaced before "<" and ">". Otherwise the ampersands inside the
				// newly inserted entities would be escaped a second time.
				s = stringUtils.strReplace(s, "&", "&amp;");
				s = stringUtils.strReplace(s, "<", "&lt;");
				s = stringUtils.strReplace(s, ">", "&gt;");
				java.io.FileOutputStream fos = new java.io.FileOutputStream(fOut);
				// This runs after escaping so the inserted tags stay intact; for example "a<b\nc"
				// becomes "a&lt;b<br>\nc".
				s = stringUtils.strReplace(s, "\n", "<br>\n");
				// The bytes use the platform's default charset, and they overwrite the extracted
				// text in the same file.
				fos.write(s.getBytes());
				fos.close();

				returnParameters = new java.util.Hashtable();
				if (!fOut.exists())
					returnParameters.put("failed", "true");
				else
					returnParameters.put("outputFile", fOut.getAbsolutePath());
			} catch (Throwable t){
				t.printStackTrace(System.err);
				throw new Exception("Error in TextConverter");
			}
		} finally {
			try {
				if (!callerParameters.containsKey("doNotDeleteInputFile"))
					f.delete();
			} catch (Exception e){}		}
		return returnParameters;
	}
}
