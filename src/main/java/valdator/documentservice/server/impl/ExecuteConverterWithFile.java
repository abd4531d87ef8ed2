/*
 * Runs an external program, chosen by a configured settings key, on a caller's file.
 * callDocumentService reads the executable, the parameter list, a timeout and the RunSingle flag
 * under that key, then calls runConversion either inside a per-key lock or directly. runConversion
 * renames the input, builds the command line, runs it and returns the new input and output paths.
 * The finally block deletes the returned input unless the caller set doNotDeleteInputFile.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.string.StringUtils;
import valdator.commons.utils.ExecuteProcess;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;

import java.io.File;
import java.util.Hashtable;

public class ExecuteConverterWithFile implements
		DocumentServiceInterface {
	public static Hashtable runSingleHash = new Hashtable();

	@Override
	public Hashtable callDocumentService(final MetaDb metaDb,
			final Hashtable serviceParameters, final Hashtable callerParameters)
			throws Exception {

		File f = null;
		try {

			// For a ProgramSettings value of conv, the executable is read from
			// .../settings/conv/Executable.
			final String key = "MAIN_MODULE_MANAGEMENT/documentservice/control/services/settings/"
					+ serviceParameters.get("ProgramSettings");
			System.err.println("ExecuteConverterWithFile: " + key);
			final String executable = metaDb
					.getSimplePropertyValue(key + "/Executable")[0];
			final String[] execParams = metaDb
					.getSimplePropertyValue(key + "/Parameters");

			// The default is 3,600,000 ms, one hour; the empty catch keeps it when TimeoutInMS is
			// missing or is not an integer.
			int timeout = 1000 * 60 * 60;
			try {
				final String timeoutS = metaDb
						.getSimplePropertyValue(key + "/TimeoutInMS")[0];
				timeout = Integer.parseInt(timeoutS);
			} catch (final Exception e) {
			}
			System.err.println("Timeout: " + timeout);

			boolean runSingle = false;
			try {
				// True only if the first RunSingle value equals true, ignoring case; any failure
				// in the lookup leaves it false.
				runSingle = new Boolean(metaDb.getSimplePropertyValue(key
						+ "/RunSingle")[0]).booleanValue();
			} catch (final Exception e) {
			}

			// one lock object per settings key, used when RunSingle is set
			Object syncObj = null;
			// The check and the insert run under one lock, so two threads that meet a new key
			// still share one lock object.
			synchronized (runSingleHash) {
				if (runSingleHash.containsKey(key)) {
					syncObj = runSingleHash.get(key);
				} else {
					syncObj = new Object();
					runSingleHash.put(key, syncObj);
				}
			}

			Hashtable returnParameters = null;

			if (runSingle) {
				synchronized (syncObj) {
					returnParameters = runConversion(executable, execParams,
							callerParameters, serviceParameters, f, timeout);
				}
			} else {
				returnParameters = runConversion(executable, execParams,
						callerParameters, serviceParameters, f, timeout);
			}

			// Switches f to the renamed input, so the finally block deletes the file that now
			// holds the data.
			f = new File((String) returnParameters.get("inputFile"));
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

	private Hashtable runConversion(final String executable,
			final String[] execParams, final Hashtable callerParameters,
			final Hashtable serviceParameters, File f, final int timeout)
			throws Exception {
		System.err.println("executing: " + executable);
		final String inputFile = (String) callerParameters.get("inputFile");
		f = new File(inputFile);
		final String ext = (String) serviceParameters.get("InputFileExtension");
		final String outExt = (String) serviceParameters
				.get("OutputFileExtension");

		// With input /tmp/a, InputFileExtension doc and OutputFileExtension txt, the program reads
		// /tmp/a.doc and writes /tmp/a.doc.txt.
		final File fNew = new File(f.getAbsolutePath() + "." + ext);
		f.renameTo(fNew);
		f = fNew;
		final File fOut = new File(f.getAbsolutePath() + "." + outExt);

		final int len = execParams.length;
		String[] cmdArr = new String[len + 1];
		cmdArr[0] = executable;

		final StringUtils stringUtils = new StringUtils();
		final String addParams = (String) callerParameters
				.get("AdditionalParams");

		// Slot 0 holds the executable, so configured parameter i-1 lands in slot i, with both
		// placeholders replaced by absolute paths.
		for (int i = 1; i < len + 1; i++) {
			String s = execParams[i - 1];
			s = stringUtils.strReplace(s, "${InputFile}", f.getAbsolutePath());
			s = stringUtils.strReplace(s, "${OutputFile}", fOut
					.getAbsolutePath());
			cmdArr[i] = s;
		}

		if (addParams != null) {
			// The regex escape splits on a literal bar, so "-q|-r 2" appends the two arguments -q
			// and "-r 2" after the configured ones.
			final String[] addParamsArr = addParams.split("\\|");
			final String[] cmdArrNew = new String[cmdArr.length
					+ addParamsArr.length];

			int pos = 0;
			for (int i = 0; i < cmdArr.length; i++) {
				cmdArrNew[i] = cmdArr[i];
				pos++;
			}
			for (int i = 0; i < addParamsArr.length; i++) {
				cmdArrNew[pos + i] = addParamsArr[i];
			}
			cmdArr = cmdArrNew;
		}

		ExecuteProcess ep = null;
		ep = new ExecuteProcess();
		ep.setTimeOut(timeout);
		ep.execute(cmdArr);

		final Hashtable returnParameters = new Hashtable();
		returnParameters.put("outputFile", fOut.getAbsolutePath());
		returnParameters.put("inputFile", f.getAbsolutePath());
		return returnParameters;
	}
}
