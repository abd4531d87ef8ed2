package valdator.roi.preview;

/**
 * Stand-in for the gateway to the preview module, an optional module that is not part of this
 * program: it reports that none is installed.
 */
public class PreviewHelperGateway {

    /** Whether a preview module is installed; none is part of this program. */
    public boolean isPreviewInstalled() {
        return false;
    }

    public PreviewInterface getPreviewInterface() throws Exception {
        throw new Exception("No preview module is installed");
    }
}
