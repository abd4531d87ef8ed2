/*
 * Starts and stops the plain and SSL IMAP servers as a managed service. start() puts a
 * once-per-second polling task on a daemon timer. When ServiceUtils reports that the autoupdate
 * has finished, the task cancels the timer and then builds and starts both servers, taking their
 * ports from the Roi bundle when they are set there. stop() cancels any wait still pending and
 * stops whichever servers were built.
 */
package valdator.roiprotocols.imap.server.roi.mbean;

import valdator.commons.utils.ReloadablePropertyResourceBundle;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roiprotocols.imap.server.ImapSSLServer;
import valdator.roiprotocols.imap.server.ImapServer;

import java.util.Timer;
import java.util.TimerTask;

public class ImapServerService implements ImapServerServiceMBean
{
    /**
     * Daemon timer that polls for the end of the autoupdate; it stays null until start() runs.
     */
    private Timer timer = null;
    private ImapServer engine = null;
    private ImapSSLServer engineSSL = null;

    @Override
	public void start() 
    {
        System.err.println("---------- Starting Roi IMAP-Servers -------------");
        InitializeTask initTask = new InitializeTask(this);
        // A daemon timer does not keep the JVM alive; the task first runs after one second and
        // then every second until the autoupdate is done.
        timer = new Timer(true);
        timer.schedule(initTask, 1000, 1000);
    }

    // Polls until the autoupdate has finished, then starts both servers once
    private static class InitializeTask extends TimerTask
    {
        private final ImapServerService service;

        private InitializeTask(ImapServerService service)
        {
            this.service = service;
        }

        @Override
        public void run()
        {
            if (ServiceUtils.autoupdateFinished())
            {
                System.err.println("ImapServerService: Servers are started");
                // Cancelling the timer from inside its own task stops any further runs, so the
                // servers are started at most once per start().
                service.timer.cancel();
                
                // start server
                try
                {
                    // a port of the settings file wins over the one in MetaDb
                    int port = getSettingsPort("valdator.roiprotocols.imap.Port");
                    // A port of -1 means no setting was found, and the server is then built with
                    // its no-argument constructor.
                    service.engine = port != -1 ? new ImapServer(port) : new valdator.roiprotocols.imap.server.ImapServer();
                    service.engine.start();
                }
                catch (Exception ex)
                {
                    // Each server has its own try block, so a failure starting the plain server
                    // still lets the SSL server start, and the other way round.
                    ex.printStackTrace(System.err);
                }

                // start SSL server
                try
                {
                    int sslPort = getSettingsPort("valdator.roiprotocols.imap.SSLPort");
                    service.engineSSL = sslPort != -1 ? new ImapSSLServer(sslPort) : new ImapSSLServer();
                    service.engineSSL.start();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace(System.err);
                }
            }
        }
    }

    @Override
	public void stop()
    {
        System.err.println("---------- Stopping Roi IMAP-Servers -------------");
        // Cancelling the timer halts a start() that is still waiting; a server field stays null if
        // its constructor failed or never ran, and that is reported instead of stopping it.
        if (timer != null) timer.cancel();
        if (engine != null) engine.stopServer(); else System.err.println("IMAP-Server was not running");
        if (engineSSL != null) engineSSL.stopServer(); else System.err.println("SSL IMAP-Server was not running");
    }

    /**
     * The port of a settings key (valdator.roiprotocols.imap.Port or .SSLPort of the Roi bundle,
     * overridden by the settings file); -1 when it is not set, then MetaDb decides.
     */
    private static int getSettingsPort(String key)
    {
        try
        {
            // The value is trimmed before parsing, so " 1143 " gives 1143.
            return Integer.parseInt(ReloadablePropertyResourceBundle.getResourceBundle("valdator.roi.properties.Roi").getString(key).trim());
        }
        catch (Exception ex)
        {
            // A missing bundle or key, or a non-numeric value, ends up here; a configured value of
            // -1 cannot be told apart from no setting.
            return -1;
        }
    }
}
