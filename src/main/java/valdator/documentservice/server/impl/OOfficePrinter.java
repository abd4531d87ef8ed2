/*
 * Prints a document through OOfficeUtils. callDocumentService stores its arguments in fields,
 * renames the input to carry InputFileExtension, rewrites inputFile in the caller's table to that
 * path, and passes itself to startConversion. runConversion then reads those fields to send the
 * file to the named printer. returnParameters stays empty unless runConversion records failed.
 */
package valdator.documentservice.server.impl;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

import java.io.File;
import java.util.Hashtable;

public class OOfficePrinter implements DocumentServiceInterface,
		OOfficeConverterInterface {

	/**
	 * Per-call state is kept in fields because runConversion receives only objectInitial, so each
	 * call on the same instance overwrites them.
	 */
	private Hashtable serviceParameters = null;
	private Hashtable callerParameters = null;
	private MetaDb metaDb = null;
	private OOfficeUtils officeUtils = null;
	private Hashtable returnParameters = null;

	@Override
	public Hashtable callDocumentService(final MetaDb metaDb,
			final Hashtable serviceParameters, final Hashtable callerParameters)
			throws Exception {

		this.serviceParameters = serviceParameters;
		this.callerParameters = callerParameters;
		this.metaDb = metaDb;

		File inputFile = null;

		try {

			officeUtils = OOfficeUtils.getOOfficeUtilsInstance(metaDb);
			returnParameters = new Hashtable();

			final File inputFileTmp = new File(
					(String) callerParameters.get("inputFile"));
			inputFile = new File((String) callerParameters.get("inputFile")
					+ "."
					+ serviceParameters.get("InputFileExtension"));
			// Updating callerParameters matters because runConversion reads the path from there,
			// not from a local variable.
			inputFileTmp.renameTo(inputFile);
			callerParameters.remove("inputFile");
			callerParameters.put("inputFile", inputFile.getAbsolutePath());

			officeUtils.startConversion(this);

			return returnParameters;

		} catch (final Throwable e) {
			e.printStackTrace(System.err);
			throw new Exception("Error in OOfficePrinter");
		} finally {
			try {
				if (!callerParameters.containsKey("doNotDeleteInputFile")) {
					inputFile.delete();
				}
			} catch (final Exception e) {
			}
		}
	}

	@Override
	public void runConversion(final Object objectInitial) throws Exception {

		File inputFile = null;
		try {
			inputFile = new File((String) callerParameters.get("inputFile"));
			final String printerName = (String) callerParameters
					.get("printerName");
			final String officeFilterName = (String) serviceParameters
					.get("OfficeFilterName");

			// printerName comes from the caller, and the filter name comes from the service
			// configuration.
			officeUtils.printDocument(inputFile, printerName, objectInitial,
					officeFilterName);
		} catch (final Throwable t) {
			returnParameters.put("failed", "true");
			t.printStackTrace(System.err);
			throw new Exception("Error in OOfficePrinter");
		} finally {
			try {
				// Deletes the input regardless of doNotDeleteInputFile; the outer finally tries
				// again only when the flag is absent.
				inputFile.delete();
			} catch (final Exception e) {
			}
		}
	}

}
