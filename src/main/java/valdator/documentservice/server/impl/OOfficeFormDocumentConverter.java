/*
 * Generates a form document from the caller's input with the configured OfficeOutputFilterName. It
 * uses the officeUtils, parameter tables and returnParameters inherited from BaseOfficeConverter,
 * and marks failed when no output file exists.
 */
package valdator.documentservice.server.impl;

import java.io.File;

public class OOfficeFormDocumentConverter extends BaseOfficeConverter {

	@Override
	public void runConversion(final Object objectInitial) throws Exception {
		File outputFileTmp = null;
		File inputFile = null;
		try {
			inputFile = new File((String) callerParameters.get("inputFile"));
			final File outputFile = new File(
					(String) callerParameters.get("inputFile") + "."
							+ serviceParameters
									.get("OutputFileExtension"));
			final String filterName = (String) serviceParameters
					.get("OfficeOutputFilterName");

			// up to five attempts until the output file exists
			int i = 0;
			boolean successfull = false;
			// If the file appears after the second call, i is 1 and the loop stops; after five
			// misses it gives up.
			while (i < 5 && !successfull) {
				officeUtils.generateFormDocument(inputFile, outputFile,
						callerParameters, filterName, objectInitial, null);
				if (!outputFile.exists()) {
					i++;
				} else {
					successfull = true;
				}
			}

			if (!outputFile.exists()) {
				returnParameters.put("failed", "true");
			}

		} catch (final Throwable e) {
			returnParameters.put("failed", "true");
			e.printStackTrace(System.err);
			throw new Exception("Error generating form document");
		} finally {
			try {
				if (!callerParameters.containsKey("doNotDeleteInputFile")) {
					// Runs whatever the outcome, including when every retry failed.
					inputFile.delete();
				}
			} catch (final Exception e) {
			}
		}
	}

}
