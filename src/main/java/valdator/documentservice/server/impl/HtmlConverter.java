/*
 * Turns an HTML file into plain text by passing the input and output paths to RoiHtml2Text.main.
 * It then returns the output path, or failed when no output file appeared. The input is deleted
 * afterwards unless doNotDeleteInputFile is present.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.roi.lucene.common.RoiHtml2Text;

import java.io.File;
import java.util.Hashtable;

/**
 * Convert Html files to plain text files
 */

public class HtmlConverter implements DocumentServiceInterface {

	@Override
	public Hashtable callDocumentService(final MetaDb metaDb,
			final Hashtable serviceParameters, final Hashtable callerParameters)
			throws Exception {

		File f = null;
		try {

			final String inputFile = (String) callerParameters.get("inputFile");
			f = new File(inputFile);

			// The output sits beside the input: /tmp/a with OutputFileExtension txt becomes
			// /tmp/a.txt.
			final String outputFile = (String) callerParameters.get("inputFile")
					+ "."
					+ serviceParameters.get("OutputFileExtension");
			final File fOut = new File(outputFile);

			RoiHtml2Text
					.main(new String[] { f.getAbsolutePath(),
							fOut.getAbsolutePath() });

			final Hashtable returnParameters = new Hashtable();
			// Success is judged only by whether the file exists, so an empty output still counts.
			if (!fOut.exists()) {
				returnParameters.put("failed", "true");
			} else {
				returnParameters.put("outputFile", fOut.getAbsolutePath());
			}

			return returnParameters;

		} catch (final Throwable t) {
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
