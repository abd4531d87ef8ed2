/*
 * Management interface with only start and stop, through which the service is switched on and off.
 */
package valdator.roi.ejb.mbeans;

/**
 * Management interface of SessionUnLockService.
 */
public interface SessionUnLockServiceMBean {

    public void start();

    public void stop();
}
