/*
 * JMX management interface exposing the service's start and stop.
 */
package valdator.roi.ejb.mbeans;

public interface ToPathIndexServiceMBean  {
	
	public void start();	
	public void stop();
}
