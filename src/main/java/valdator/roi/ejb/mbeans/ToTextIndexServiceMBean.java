/*
 * Management interface with only start and stop, through which the ToTextIndexService lifecycle is
 * driven.
 */
package valdator.roi.ejb.mbeans;

/**
 * Management interface of ToTextIndexService.
 */
public interface ToTextIndexServiceMBean {

    public void start();

    public void stop();
}
