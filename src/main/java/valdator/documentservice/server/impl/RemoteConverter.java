/*
 * Sends the input file to a remote document service and writes the reply beside the input, named
 * by appending the output extension to the input name. The server comes from "RemoteServerName",
 * and the operation name is built from the input and output extensions. The call returns
 * "outputFile" or "failed". The input is deleted unless "doNotDeleteInputFile" is present.
 */
package valdator.documentservice.server.impl;

public class RemoteConverter implements valdator.documentservice.server.interfaces.DocumentServiceInterface {
	public java.util.Hashtable callDocumentService(valdator.agceptit.metadb.client.common.MetaDb metaDb, java.util.Hashtable serviceParameters, java.util.Hashtable callerParameters) throws Exception {
		java.io.File f = null;
		java.util.Hashtable returnParameters = null;
		try {
			try {
				// Dateinamen auslesen
				String inputFile = (String) callerParameters.get("inputFile");
				f = new java.io.File(inputFile);
				String inFormat = (String) serviceParameters.get("InputFileExtension");
				String outFormat = (String) serviceParameters.get("OutputFileExtension");
				String serverName = (String) serviceParameters.get("RemoteServerName");
				String additionalParams = (String) callerParameters.get("AdditionalParams");
				String outputFile = (String) callerParameters.get("inputFile") + "." + outFormat;
				java.io.File fOut = new java.io.File(outputFile);
				java.util.Hashtable hashAddParams = new java.util.Hashtable();
				// Hashtable rejects null values, so the optional parameter is added only when the
				// caller supplied one.
				if (additionalParams != null)
					hashAddParams.put("AdditionalParams", additionalParams);
				
				// jetzt koennen wir unseren Converter aufrufen
				valdator.documentservice.client.common.DocumentServiceWSUtils wsUtils = new valdator.documentservice.client.common.DocumentServiceWSUtils();
				// The operation name joins both extensions in upper case: "doc" and "pdf" give
				// "remoteConvertDOC2PDF".
				wsUtils.convertFile(metaDb, serverName, "remoteConvert" + inFormat.toUpperCase() + "2" + outFormat.toUpperCase(), f, fOut, hashAddParams);

				returnParameters = new java.util.Hashtable();
				// Success is decided by whether the output file exists, not by any result of the
				// remote call.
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
			} catch (Exception e){}
		}
		return returnParameters;
	}
}
