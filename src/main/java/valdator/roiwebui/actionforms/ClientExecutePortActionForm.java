/*
 * Carries a user name and a port number; the port starts at 0 and the name at null until they are
 * set.
 */
package valdator.roiwebui.actionforms;

import org.apache.struts.action.ActionForm;

/** Form of the client execute port lookup. */
public class ClientExecutePortActionForm extends ActionForm
{
    private String userName = null;
    private int port = 0;

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }
}
