/*
 * Converts an office document to text through OOfficeUtils.convertOOfficeToText, writing beside
 * the input with OutputFileExtension appended. It returns either that path or failed when the file
 * did not appear. The input is deleted in the finally block unless doNotDeleteInputFile is
 * present, even when the conversion fails.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.Hashtable;

/**
 * Converts office documents to plain texts with the use of office text filter.
 */

public class OOfficeConverter implements DocumentServiceInterface {

	@Override
	public Hashtable callDocumentService(final MetaDb metaDb,
			final Hashtable serviceParameters, final Hashtable callerParameters)
			throws Exception {

		File f = null;
		try {

			final String inputFile = (String) callerParameters.get("inputFile");
			f = new File(inputFile);

			// For example, input /tmp/a with OutputFileExtension txt yields /tmp/a.txt.
			final String outputFile = (String) callerParameters.get("inputFile")
					+ "."
					+ serviceParameters.get("OutputFileExtension");
			final File fOut = new File(outputFile);

			final OOfficeUtils officeUtils = new OOfficeUtils();
			officeUtils.convertOOfficeToText(f, fOut);

			final Hashtable returnParameters = new Hashtable();
			if (!fOut.exists()) {
				returnParameters.put("failed", "true");
			} else {
				returnParameters.put("outputFile", fOut.getAbsolutePath());
			}

			return returnParameters;

		} catch (final Throwable t) {
			// Any error, including a null inputFile, is logged and rethrown as a plain Exception
			// without its cause.
			t.printStackTrace(System.err);
			throw new Exception("Error in TextConverter");
		} finally {
			try {
				if (!callerParameters.containsKey("doNotDeleteInputFile")) {
					f.delete();
				}
			} catch (final Exception e) {
			}
		}

	}

}
