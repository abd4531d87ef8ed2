/*
 * Builds a preview in two engine calls: a conversion to PDF chosen by extension, then
 * convertPDF2Preview on that PDF. The intermediate PDF is deleted afterwards. The original input
 * is always deleted in the finally block, without checking doNotDeleteInputFile. The result is the
 * preview call's parameters, or the PDF call's when no PDF file appeared.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.documentservice.server.common.DocumentServiceEngine;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.Hashtable;

public class OOfficePreviewConverter implements DocumentServiceInterface {

	@Override
	public Hashtable callDocumentService(final MetaDb metaDb,
			final Hashtable serviceParameters, final Hashtable callerParameters)
			throws Exception {

		File f = null;

		Hashtable returnParameters = null;
		try {

			final String inputFile = (String) callerParameters.get("inputFile");
			f = new File(inputFile);

			// The extension doc gives convertDOC2PDF; a null InputFileExtension makes toUpperCase
			// throw, which surfaces as the wrapped Exception.
			final String inputExtension = (String) serviceParameters
					.get("InputFileExtension");

			// first convert to PDF, then create the preview from that PDF
			String converter = "convert" + inputExtension.toUpperCase()
					+ "2PDF";
			final DocumentServiceEngine dse = new DocumentServiceEngine();
			returnParameters = dse.callDocumentService(converter,
					callerParameters);

			new StringUtils();
			final String outFile = (String) returnParameters.get("outputFile");

			boolean hasContent = false;
			if (outFile != null) {
				final File fOut = new File(outFile);
				if (fOut.exists()) {
					hasContent = true;
				}
			}

			if (!hasContent) {
				if (outFile != null) {
					final File f1 = new File(outFile);
					if (f1.exists()) {
						f1.delete();
					}
				}
			} else {
				converter = "convertPDF2Preview";

				// This changes the caller's own table, so after the call its inputFile names the
				// intermediate PDF.
				callerParameters.remove("inputFile");
				callerParameters.put("inputFile", outFile);

				returnParameters = dse.callDocumentService(converter,
						callerParameters);

				// Removes the intermediate PDF once the preview call has returned.
				final File f1 = new File(outFile);
				if (f1.exists()) {
					f1.delete();
				}
			}
		} catch (final Throwable t) {
			t.printStackTrace(System.err);
			throw new Exception("Error in TextConverter");
		} finally {
			try {
				f.delete();
			} catch (final Exception e) {
			}
		}

		return returnParameters;
	}
}
