/*
 * Carries a file through one office conversion. callDocumentService stores its arguments in the
 * protected fields, renames the input and writes the new input and output paths into
 * callerParameters. It then passes itself to startConversion, and subclass code reads those fields
 * while that call runs. Afterwards the outcome is judged by the output file alone. The fields
 * belong to the current call, and each call overwrites them.
 */
package valdator.documentservice.server.impl;

import java.io.File;
import java.util.Hashtable;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.documentservice.server.common.OOfficeUtils;
import valdator.documentservice.server.interfaces.DocumentServiceInterface;
import valdator.documentservice.server.interfaces.OOfficeConverterInterface;

/**
 * Base of the converters that run in the office. The input file gets the extension
 * InputFileExtension; the output file is that name plus OutputFileExtension. Both are put into
 * callerParameters ("inputFile", "outputFile") before runConversion is called in the office queue.
 * The input file is deleted afterwards unless callerParameters hold "doNotDeleteInputFile"; then
 * the result names it as "inputFile".
 */
public abstract class BaseOfficeConverter implements DocumentServiceInterface, OOfficeConverterInterface {

    protected Hashtable serviceParameters = null;
    protected Hashtable callerParameters = null;
    protected Hashtable returnParameters = null;
    protected MetaDb metaDb = null;
    protected OOfficeUtils officeUtils = null;

    public Hashtable callDocumentService(MetaDb metaDb, Hashtable serviceParameters, Hashtable callerParameters) throws Exception {
        this.metaDb = metaDb;
        this.serviceParameters = serviceParameters;
        this.callerParameters = callerParameters;
        File inputFile = null;
        try {
            officeUtils = OOfficeUtils.getOOfficeUtilsInstance(metaDb);
            returnParameters = new Hashtable();

            // A missing "inputFile" makes new File(null) throw NullPointerException before any
            // file is touched; inputFile is still null then, so the finally block deletes nothing.
            File inputFileTmp = new File((String) callerParameters.get("inputFile"));
            inputFile = new File(inputFileTmp.getAbsolutePath() + "." + serviceParameters.get("InputFileExtension"));
            inputFileTmp.renameTo(inputFile);
            File outputFile = new File(inputFile.getAbsolutePath() + "." + serviceParameters.get("OutputFileExtension"));
            // The caller's own map is changed, so after the call it holds the renamed paths rather
            // than the ones passed in.
            callerParameters.put("inputFile", inputFile.getAbsolutePath());
            callerParameters.put("outputFile", outputFile.getAbsolutePath());

            officeUtils.startConversion(this);

            // Only the existence of the output file decides success. An exception from
            // startConversion skips this step and propagates after the finally block has run.
            if (outputFile.exists())
                returnParameters.put("outputFile", outputFile.getAbsolutePath());
            else
                returnParameters.put("failed", "true");
            if (callerParameters.containsKey("doNotDeleteInputFile"))
                returnParameters.put("inputFile", inputFile.getAbsolutePath());
            return returnParameters;
        } finally {
            // Runs on success and on exception alike. "doNotDeleteInputFile" is tested for
            // presence only, whatever value it maps to.
            if (inputFile != null && !callerParameters.containsKey("doNotDeleteInputFile"))
                inputFile.delete();
        }
    }
}
