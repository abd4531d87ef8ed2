/*
 * Converts in two stages: convertFiles writes the input through OfficeFilterName into outputFile
 * plus .tmp, then convertOOfficeToText turns that into the requested output path. The temporary
 * file is always deleted, and the input is left in place.
 */
package valdator.documentservice.server.impl;

import java.io.File;

/**
 * Converts documents with the configured office filter into a temporary file
 * and extracts plain text from it.
 */

public class OfficeConverter extends BaseOfficeConverter {

	@Override
	public void runConversion(final Object objectInitial) throws Exception {
		File outputFileTmp = null;
		try {
			final File inputFile = new File(
					(String) callerParameters.get("inputFile"));
			final File outputFile = new File(
					(String) callerParameters.get("outputFile"));
			outputFileTmp = new File(
					(String) callerParameters.get("outputFile") + ".tmp");

			final String outputFilterName = (String) serviceParameters
					.get("OfficeFilterName");
			// ShowWindow is true only for the text true in any case; a missing value gives false.
			final boolean showWindow = new Boolean(
					(String) serviceParameters.get("ShowWindow"))
					.booleanValue();

			officeUtils.convertFiles(inputFile, outputFileTmp, objectInitial,
					outputFilterName, showWindow);

			// When the first stage produced nothing, text extraction is skipped, which leads to
			// failed below.
			if (outputFileTmp.exists()) {
				officeUtils.convertOOfficeToText(outputFileTmp, outputFile);
			}

			if (!outputFile.exists()) {
				returnParameters.put("failed", "true");
			}

		} catch (final Throwable e) {
			returnParameters.put("failed", "true");
			e.printStackTrace(System.err);
			throw new Exception("Error in converting document");
		} finally {
			try {
				outputFileTmp.delete();
			} catch (final Exception e) {
			}
		}

	}

}
