/*
 * The assignment after super() overrides any area taken from the parent folder, so every
 * attachment gets the same area whatever its parent.
 */
package valdator.roiwebui.list.common;

/** Item of the attachment list of a mail; its area is always "MailAttachment". */
public class MailAttachmentItemContainer extends DefaultFileListItemContainer {
    public MailAttachmentItemContainer(Object obj, Object parentObj, String displayIdentifier) {
        super(obj, parentObj, displayIdentifier);
        this.areaName = "MailAttachment";
    }
}
