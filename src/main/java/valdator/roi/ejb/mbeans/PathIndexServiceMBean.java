package valdator.roi.ejb.mbeans;

/**
 * <p>JBOSS MBean control for the PathIndex service<p/>
 */
public interface PathIndexServiceMBean {
    /**
   * Start service
   */
    public void start();

    /**
   * Destroy service
   */
    public void stop();
}
