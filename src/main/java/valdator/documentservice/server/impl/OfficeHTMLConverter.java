/*
 * Converts in two stages. First, convertFiles writes the input into outputFile plus .tmp using
 * OfficeFilterName. Then convertOOfficeToXXX renders that file with OfficeOutputFilterName into a
 * working directory, which compressFiles receives together with the final output file. The .tmp
 * file is deleted in every case; the input is not.
 */
package valdator.documentservice.server.impl;

import java.io.File;

public class OfficeHTMLConverter extends BaseHTMLConverter {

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

			final String inputFilterName = (String) serviceParameters
					.get("OfficeFilterName");
			final String inputFilterOptions = (String) serviceParameters
					.get("OfficeFilterOptions");
			final boolean showWindow = new Boolean(
					(String) serviceParameters.get("ShowWindow"))
					.booleanValue();

			officeUtils.convertFiles(inputFile, outputFileTmp, objectInitial,
					inputFilterName, showWindow);

			if (outputFileTmp.exists()) {
				final String htmlFilterName = (String) serviceParameters
						.get("OfficeOutputFilterName");
				// Output /tmp/x.zip gives the working file /tmp/x.zip.dir/x.zip and the directory
				// /tmp/x.zip.dir for compressFiles.
				final File outputDir = new File(outputFile.getAbsolutePath()
						+ ".dir/" + outputFile.getName());

				// The second stage is given the same input filter name and options as the first.
				officeUtils.convertOOfficeToXXX(outputFileTmp, outputDir,
						htmlFilterName, objectInitial, inputFilterName,
						inputFilterOptions);

				compressFiles(new File(outputDir.getParentFile()
						.getAbsolutePath()), outputFile);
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
