/*
 * Extracts the plain text of a PDF input with PDFBox's ExtractText command-line entry point and
 * reports where that text was written. The result table holds either "outputFile" with the
 * absolute path or "failed" set to "true". Any error becomes a generic exception.
 */
package valdator.documentservice.server.impl;

public class PDFConverter implements valdator.documentservice.server.interfaces.DocumentServiceInterface {
	public java.util.Hashtable callDocumentService(valdator.agceptit.metadb.client.common.MetaDb metaDb, java.util.Hashtable serviceParameters, java.util.Hashtable callerParameters) throws Exception {
		java.util.Hashtable returnParameters = null;
		java.io.File f = null;
		try {
			try {
				// Dateinamen auslesen
				String inputFile = (String) callerParameters.get("inputFile");
				f = new java.io.File(inputFile);
				// The output name is built by appending the extension to the full input name, so
				// it sits beside the input: "scan.pdf" with "txt" gives "scan.pdf.txt".
				String outputFile = (String) callerParameters.get("inputFile") + "." + serviceParameters.get("OutputFileExtension");
				java.io.File fOut = new java.io.File(outputFile);
				
				System.out.println("Index-Converter: Begin PDF-Extract" );
				org.pdfbox.ExtractText.main(new String[] { f.getAbsolutePath(), fOut.getAbsolutePath() });
				
				returnParameters = new java.util.Hashtable();
				if (!fOut.exists())
				{
					System.out.println("Index-Converter: End PDF-Extract, no file found" );
					returnParameters.put("failed", "true");
				}
				else
				{
					System.out.println("Index-Converter: End PDF-Extract, file found" );
					returnParameters.put("outputFile", fOut.getAbsolutePath());
				}
			} catch (Throwable t){
				t.printStackTrace(System.err);
				throw new Exception("Error in TextConverter");
			}
		} finally {
			try {
				// The input is deleted after every call, failed or not, unless the caller put the
				// key "doNotDeleteInputFile" into the table with any value.
				if (!callerParameters.containsKey("doNotDeleteInputFile"))
					f.delete();
			} catch (Exception e){}
		}
		return returnParameters;
	}
}
