/*
 * Starts and stops the plain and SSL external SMTP listeners as a managed service. start() only
 * arms a timer. The listeners are created later by the timer task, once ServiceUtils reports the
 * autoupdate finished, and their handles are kept in engine and engineSSL so that stop() can shut
 * them down.
 */
package valdator.roiprotocols.smtpextern.mbean;

import valdator.roi.ejb.common.ServiceUtils;
import valdator.roiprotocols.smtpextern.server.SmtpExternSSLServer;
import valdator.roiprotocols.smtpextern.server.SmtpExternServer;

import java.util.Timer;
import java.util.TimerTask;

public class SmtpExternServerService implements SmtpExternServerServiceMBean
{
   private Timer timer = null;

   private SmtpExternServer engine = null;
   private SmtpExternSSLServer engineSSL = null;

   public void start() {
      System.err.println("---------- Starting External Smtp-Servers -------------");
		InitializeTask initTask = new InitializeTask(this);
		// The timer is a daemon, so a pending poll never keeps the JVM alive. The first check runs
		// after one second, then every second until it succeeds.
		timer = new Timer(true);
		timer.schedule(initTask, 1000,1000);
	}

   public void stop() {
      System.err.println("---------- Stopping External Smtp-Servers -------------");
      if (engine!=null) { engine.stopServer(); } else { System.err.println("SmtpExtern-Server was not running"); } 
      if (engineSSL!=null) { engineSSL.stopServer(); } else { System.err.println("SmtpExtern-SSLServer was not running"); } 
   }

   private static class InitializeTask extends TimerTask {

      private final SmtpExternServerService service;

		private InitializeTask(SmtpExternServerService service) {
			this.service = service;
		}

		public void run() {
			if (ServiceUtils.autoupdateFinished()) {
				System.err.println("SmtpExternServerService: Server is started");
				// The timer is cancelled before the servers start, so this periodic task starts
				// them only once.
				service.timer.cancel();
            try {
               service.engine = SmtpExternServer.startServer();
            } catch (Exception ex) {
               ex.printStackTrace(System.err);
            }
            // A separate try lets the SSL listener still start when the plain listener fails.
            try {
               service.engineSSL = SmtpExternSSLServer.startServer();
            } catch (Exception ex) {
               ex.printStackTrace(System.err);
            }
			}
		}
	}

}
