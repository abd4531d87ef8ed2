package valdator.roi.preview;

import valdator.roi.ejb.client.beans.GlobalObjectClientBean;

/**
 * The preview module: creates preview images of objects.
 */
public interface PreviewInterface {

    /** Whether previews are to be made while the text index is built. */
    public boolean createPreviewWhileIndexing() throws Exception;

    /** Creates a new preview of that kind for the object. */
    public void createNewPreview(String previewName, GlobalObjectClientBean clientBean) throws Exception;
}
