package valdator.desk4web.wiki.list.displaycontroller;

import valdator.roi.ejb.client.beans.FileObjectClientBean;
import valdator.roiwebui.list.displaycontroller.DefaultDisplayController;
import valdator.roiwebui.list.entrybeans.FileObjectEntryBean;
import valdator.webcomponents.common.WebContext;
import valdator.webcomponents.filelist.entrybeans.ListEntryBean;

/**
 * This D4wWikiFileDisplayController extends the DefaultDisplayController so
 * that the name and the size of the file are filled as well.
 * Therefore it overrides the method <code>fillEntryBean</code>.
 */
public class D4wWikiFileDisplayController extends DefaultDisplayController {

	/**
	 * First fills the <code>EntryBean</code> as in the parent with the informations,
	 * then also fills the name and the size of the file in kilobytes.
	 * 
	 * @param oWebCtx The WebContext in which this function is called.
	 * @param aBean The entry bean to fill.
	 * @throws Exception Throws an exception if filling the entry bean fails.
	 */
    @Override
	public void fillEntryBean(WebContext oWebCtx, ListEntryBean aBean) throws Exception {
    	super.fillEntryBean(oWebCtx, aBean);
        
        fillName();
               
        fillSize();
    }
    
    /**
     * Sets the size in kilobytes if it is not known yet (-1); uses 0 if the
     * content size cannot be read.
     */
    public synchronized void fillSize() {
    	FileObjectEntryBean bean = (FileObjectEntryBean)listEntryBean;
    	// A size already set is kept; only -1 is filled.
    	if (bean.getSize() == -1L) {
	    	try {
	    		FileObjectClientBean fileClientBean = (FileObjectClientBean)bean.getObject();
				// Integer division truncates, so 1500 bytes become 1 KB and any file under 1024
				// bytes shows 0.
				bean.setSize(fileClientBean.getContentSize() / 1024L);
			} catch (Exception e) {
				// Any failure while reading the object or its content size stores 0, so the size
				// is no longer -1 and is not read again.
				bean.setSize(0L);
			}
    	}
    }
}
