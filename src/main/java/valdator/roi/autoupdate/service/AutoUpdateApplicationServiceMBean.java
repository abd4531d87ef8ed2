/*
 * Management operations of the update service: start and stop it, and set the server home variable
 * and the deploy directory.
 */
package valdator.roi.autoupdate.service;

/**
 * Management interface of AutoUpdateApplicationService.
 */
public interface AutoUpdateApplicationServiceMBean {

    public void start();

    public void stop();

    public void setServerHomeEnv(String serverHomeEnv);

    public void setDeployDirectory(String deployDirectory);
}
