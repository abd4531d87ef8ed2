package valdator.roi.preview;

/**
 * Access to the optional preview module.
 */
public class PreviewHelperGateway {

    /** Whether a preview module is installed; none is part of this program. */
    public boolean isPreviewInstalled() {
        return false;
    }

    public PreviewInterface getPreviewInterface() throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
