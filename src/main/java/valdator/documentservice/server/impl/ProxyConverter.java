/*
 * Tries two named converters in turn through the document service engine, using the second only
 * when the first yields no readable text. Both converters receive the same caller table, which is
 * changed first so that neither deletes the input; this converter deletes it itself at the end. A
 * converter may hand back its own "inputFile", which then becomes the file that gets deleted. The
 * returned parameters are those of the last converter that ran.
 */
package valdator.documentservice.server.impl;

public class ProxyConverter implements valdator.documentservice.server.interfaces.DocumentServiceInterface {
	public java.util.Hashtable callDocumentService(valdator.agceptit.metadb.client.common.MetaDb metaDb, java.util.Hashtable serviceParameters, java.util.Hashtable callerParameters) throws Exception {
		java.util.Hashtable returnParameters = null;
		java.io.File f = null;
		try {
			try {
				String inputFile = (String) callerParameters.get("inputFile");
				// This writes into the caller's own table, so the flag is seen by both nested
				// converters and stays set after this call returns.
				callerParameters.put("doNotDeleteInputFile", "true");
				f = new java.io.File(inputFile);
				String firstConverter = (String) serviceParameters.get("FirstConverter");
				String secondConverter = (String) serviceParameters.get("SecondConverter");
				
				valdator.documentservice.server.common.DocumentServiceEngine dse = new valdator.documentservice.server.common.DocumentServiceEngine();
				returnParameters = null;
				
				valdator.commons.string.StringUtils stringUtils = new valdator.commons.string.StringUtils();

				java.lang.String outFile = null;
				boolean hasContent = false;
				// Any failure in the first attempt, including a null result, is swallowed. It
				// simply leaves hasContent false, which triggers the fallback.
				try
				{
					System.out.println("Index-Converter: run converter 1: " + firstConverter );
					returnParameters = dse.callDocumentService(firstConverter, callerParameters);
					if (returnParameters.containsKey("inputFile"))
						f = new java.io.File((String) returnParameters.get("inputFile")); // Verwende das von Converter 1 erzeugte File

					outFile = (String) returnParameters.get("outputFile");
					if (outFile != null)
					{
						java.io.FileInputStream fis = new java.io.FileInputStream(outFile);
						java.lang.String s = stringUtils.streamToString(fis);
						fis.close();
						// Output containing only whitespace counts as empty.
						if (s != null && s.trim().length() > 0)
							hasContent = true;
					}
				} catch (Throwable t2) {}

				System.out.println("Index-Converter: run converter 1: hasContent: " + hasContent );
				
				if (!hasContent)
				{
					// The unusable output of the first converter is removed before the second
					// attempt.
					if (outFile != null)
					{
						java.io.File f2 = new java.io.File(outFile);
						if (f2.exists())
							f2.delete();
					}
					System.out.println("Index-Converter: run converter 2: " + secondConverter );
					// Errors from the second converter are not swallowed here and reach the outer
					// handler.
					returnParameters = dse.callDocumentService(secondConverter, callerParameters);
					if (returnParameters.containsKey("inputFile"))
					{
						System.out.println("Index-Converter: convert 2: has output" );
						f = new java.io.File((String) returnParameters.get("inputFile")); // Verwende das von Converter 2 erzeugte File
					}
					else
						System.out.println("Index-Converter: convert 2: has NO output" );
				}
			} catch (Throwable t){
				t.printStackTrace(System.err);
				throw new Exception("Error in TextConverter");
			}
		} finally {
			try {
				// The file is deleted regardless of the "doNotDeleteInputFile" flag set above.
				f.delete();
			} catch (Exception e){}
		}
		return returnParameters;
	}
}
