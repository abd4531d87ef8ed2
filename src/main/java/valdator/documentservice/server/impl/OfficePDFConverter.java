/*
 * Converts an input document to an output document in two steps through the inherited office
 * helper. The first step writes a temporary file named after the output with ".tmp" appended. The
 * second step converts that temporary file into the output using the configured output filter.
 * Paths come from the caller parameters and the filter settings from the service parameters. If no
 * output file results, "failed" is set to "true" in the return parameters.
 */
package valdator.documentservice.server.impl;

import java.io.File;

public class OfficePDFConverter extends BaseOfficeConverter {

    public void runConversion(Object objectInitial) throws Exception {
        File outputFileTmp = null;
        try {
            File inputFile = new File((String) callerParameters.get("inputFile"));
            File outputFile = new File((String) callerParameters.get("outputFile"));
            outputFileTmp = new File((String) callerParameters.get("outputFile") + ".tmp");
            String inputFilterName = (String) this.serviceParameters.get("OfficeFilterName");
            String inputFilterOptions = (String) this.serviceParameters.get("OfficeFilterOptions");
            // Only the text "true", in any letter case, gives true; a missing value gives false.
            boolean showWindow = new Boolean((String) this.serviceParameters.get("ShowWindow")).booleanValue();

            this.officeUtils.convertFiles(inputFile, outputFileTmp, objectInitial, inputFilterName, showWindow);
            // The second step runs only when the first step actually produced the temporary file.
            if (outputFileTmp.exists()) {
                String pdfFilterName = (String) this.serviceParameters.get("OfficeOutputFilterName");
                this.officeUtils.convertOOfficeToXXX(outputFileTmp, outputFile, pdfFilterName, objectInitial,
                        inputFilterName, inputFilterOptions);
            }
            if (!outputFile.exists())
                this.returnParameters.put("failed", "true");
        } catch (Throwable t) {
            // Any error marks the call as failed before a generic exception is rethrown, so
            // callers see both the flag and the exception.
            this.returnParameters.put("failed", "true");
            t.printStackTrace(System.err);
            throw new Exception("Error in converting document");
        } finally {
            // The temporary file is removed on success and on failure, e.g. "/out/a.pdf.tmp" for
            // the output "/out/a.pdf".
            try {
                outputFileTmp.delete();
            } catch (Exception e) {}
        }
    }
}
