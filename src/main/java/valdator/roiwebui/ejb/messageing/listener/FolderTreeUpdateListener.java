package valdator.roiwebui.ejb.messageing.listener;

import javax.servlet.http.HttpSession;

/** Subscribes to folder changes and refreshes the folder tree of the HTTP session. */
public class FolderTreeUpdateListener
{
    public FolderTreeUpdateListener(HttpSession session)
    {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
