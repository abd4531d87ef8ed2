/*
 * Schedules itself on a daemon timer and, on each tick once the system reports started, logs in
 * lazily as the configured system user, reuses that session afterwards with a reconnect check, and
 * hands it to the action runner. start must precede stop, and because this instance is itself the
 * task, a TimerTask can be scheduled only once per instance.
 */
package valdator.roi.timephasedaction.common;

import valdator.roi.ejb.common.CredentialObject;
import valdator.roi.ejb.common.RoiProperties;
import valdator.roi.ejb.common.ServiceUtils;
import valdator.roi.ejb.common.SessionController;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs the due time-phased actions of all objects (TimePhasedActionUtils.findAndRunAction with
 * no action name) once a minute as the system user, from the start of the server on. Started and
 * stopped with the program's services (META-INF/roi-service.xml).
 */
public class TimePhasedActionTimerTask extends TimerTask
{
	private Timer timer = null;
	private SessionController sessionController = null;

	public void start()
	{
		System.err.println("---------- Starting TimePhasedAction Service -----------");
		// A daemon timer thread does not keep the JVM alive on its own.
		timer = new Timer(true);
		// First run after 1000 ms, then every 60000 ms; with schedule, a late run pushes the
		// following ones back instead of catching up.
		timer.schedule(this, 1000, 60000);
	}

	public void stop()
	{
		System.err.println("---------- Stopping TimePhasedAction Service -----------");
		if (timer != null)
		{
			timer.cancel();
		}
	}

	public void run()
	{
		// Ticks before the system is up are skipped without logging in, so the first connection
		// waits for startup.
		if (!ServiceUtils.systemStarted())
		{
			return;
		}
		try
		{
			// The session is kept in a field across ticks, so only the first successful tick
			// connects.
			if (sessionController == null)
			{
				RoiProperties rp = new RoiProperties();
				CredentialObject credential = new CredentialObject();
				credential.setUserName(rp.getRoiSystemUser());
				credential.setPassWord(rp.getRoiSystemPassword());
				credential.setModulInfo("TimePhasedActionTimerTask");
				sessionController = SessionController.connect(credential, false);
			} else
			{
				sessionController.reconnectIfNeeded();
			}
			new TimePhasedActionUtils().findAndRunAction(sessionController, null);
		} catch (Throwable t)
		{
			// Any failure, Errors included, is printed and swallowed so the timer thread survives
			// and the next tick tries again; a failed connect leaves the field null, so the login
			// is retried on the next tick.
			t.printStackTrace(System.err);
		}
	}
}
