/*
 * Extracts text by running the configured FiltDumpExe program on the input and saving what it
 * prints into a temporary file, whose path is the only value returned. Settings come from the
 * fixed ifilter key, not from ProgramSettings. The input is first renamed to carry
 * InputFileExtension, and the finally block deletes that renamed file unless doNotDeleteInputFile
 * is set.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.ExecuteProcess;
import valdator.commons.utils.TempFile;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;

/**
 * Converts a file to plain text with the configured iFilter dump program and
 * stores its output in a temporary file.
 */

public class IFilterConverter implements DocumentServiceInterface {

	@Override
	public Hashtable callDocumentService(final MetaDb metaDb,
			final Hashtable serviceParameters, final Hashtable callerParameters)
			throws Exception {

		File f = null;
		try {

			final String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/ifilter";
			final String filtDumpExe = metaDb
					.getSimplePropertyValue(key + "/FiltDumpExe")[0];
			final String[] filtDumpParameters = metaDb
					.getSimplePropertyValue(key + "/FiltDumpParameters");

			final String inputFile = (String) callerParameters.get("inputFile");
			f = new File(inputFile);

			final String ext = (String) serviceParameters
					.get("InputFileExtension");

			// Reassigning f here makes the finally block delete the renamed file instead of the
			// old path.
			final File fNew = new File(f.getAbsolutePath() + "." + ext);
			f.renameTo(fNew);
			f = fNew;

			final int len = filtDumpParameters.length;
			final String[] cmdArr = new String[len + 1];
			cmdArr[0] = filtDumpExe;
			final StringUtils stringUtils = new StringUtils();
			// Only the ${InputFile} placeholder is replaced; the result is read from the program's
			// captured output, not from a file it writes.
			for (int i = 1; i < len + 1; i++) {
				String s = filtDumpParameters[i - 1];
				s = stringUtils.strReplace(s, "${InputFile}", f
						.getAbsolutePath());
				cmdArr[i] = s;
			}

			final File tmpFile = TempFile.createTempFile(1000 * 60 * 10);

			ExecuteProcess ep = new ExecuteProcess();
			// A fixed limit of 240,000, not configurable the way TimeoutInMS is in
			// ExecuteConverterWithFile.
			ep.setTimeOut(1000 * 60 * 4);
			ep.execute(cmdArr);

			final FileOutputStream fos = new FileOutputStream(tmpFile);
			// getBytes without a charset encodes with the platform default.
			fos.write(ep.getOutputString().getBytes());
			fos.flush();
			fos.close();
			// Clean up
			ep = null;

			final Hashtable returnParameters = new Hashtable();
			returnParameters.put("outputFile", tmpFile.getAbsolutePath());

			return returnParameters;

		} catch (final Throwable t) {
			t.printStackTrace(System.err);
			throw new Exception("Error in iFilterConverter");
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
