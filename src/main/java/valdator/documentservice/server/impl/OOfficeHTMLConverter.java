/*
 * Converts the input with convertOOfficeToXXX into a working directory next to the requested
 * output, then passes that directory and the output file to compressFiles. The input file is not
 * deleted here.
 */
package valdator.documentservice.server.impl;

import java.io.File;

public class OOfficeHTMLConverter extends BaseHTMLConverter {

	@Override
	public void runConversion(final Object objectInitial) throws Exception {
		try {

			final File inputFile = new File(
					(String) callerParameters.get("inputFile"));
			final File outputFile = new File(
					(String) callerParameters.get("outputFile"));
			final String inputFilterName = (String) serviceParameters
					.get("OfficeFilterName");
			final String inputFilterOptions = (String) serviceParameters
					.get("OfficeFilterOptions");
			final String pdfFilterName = (String) serviceParameters
					.get("OfficeOutputFilterName");
			// For outputFile /tmp/x.zip, the conversion writes /tmp/x.zip.dir/x.zip, and
			// compressFiles receives /tmp/x.zip.dir.
			final File outputDir = new File(outputFile.getAbsolutePath()
					+ ".dir/" + outputFile.getName());

			officeUtils.convertOOfficeToXXX(inputFile, outputDir,
					pdfFilterName, objectInitial, inputFilterName,
					inputFilterOptions);

			compressFiles(new File(outputDir.getParentFile().getAbsolutePath()),
					outputFile);

			if (!outputFile.exists()) {
				returnParameters.put("failed", "true");
			}

		} catch (final Throwable e) {
			// Set before rethrowing so that callers reading returnParameters still see the
			// failure.
			returnParameters.put("failed", "true");
			e.printStackTrace(System.err);
			throw new Exception("Error in converting document");
		}

	}
}
