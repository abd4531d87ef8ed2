/*
 * Converts the input with convertOOfficeToXXX using the configured input filter, its options and
 * OfficeOutputFilterName, writing to the input path plus OutputFileExtension. It marks failed when
 * that file is missing and deletes the input unless doNotDeleteInputFile is present.
 */
package valdator.documentservice.server.impl;

import java.io.File;

public class OOfficePDFConverter extends BaseOfficeConverter {

	@Override
	public void runConversion(final Object objectInitial) throws Exception {
		File inputFile = null;
		try {

			inputFile = new File((String) callerParameters.get("inputFile"));
			// Input /tmp/a with OutputFileExtension pdf gives /tmp/a.pdf.
			final File outputFile = new File(
					(String) callerParameters.get("inputFile") + "."
							+ serviceParameters
									.get("OutputFileExtension"));
			final String inputFilterName = (String) serviceParameters
					.get("OfficeFilterName");
			final String inputFilterOptions = (String) serviceParameters
					.get("OfficeFilterOptions");
			final String pdfFilterName = (String) serviceParameters
					.get("OfficeOutputFilterName");

			officeUtils.convertOOfficeToXXX(inputFile, outputFile,
					pdfFilterName, objectInitial, inputFilterName,
					inputFilterOptions);

			if (!outputFile.exists()) {
				returnParameters.put("failed", "true");
			}

		} catch (final Throwable e) {
			// failed is recorded even though an exception is thrown, so the shared table reflects
			// the error.
			returnParameters.put("failed", "true");
			e.printStackTrace(System.err);
			throw new Exception("Error in converting document");
		} finally {
			try {
				if (!callerParameters.containsKey("doNotDeleteInputFile")) {
					inputFile.delete();
				}
			} catch (final Exception e) {
			}
		}
	}
}
