/*
 * Serializable holder of login data: user name, password, module and client information, the
 * client's IP and an optional class-based auth interface. Every field starts null and is only set
 * and read through the accessors, with no checks.
 */
package valdator.roi.ejb.common;

import java.io.Serializable;

/**
 * Login data for SessionController.connect: user, password, module and client information.
 */
public class CredentialObject implements Serializable {

    private String userName = null;
    private String passWord = null;
    private String modulInfo = null;
    private String clientInfo = null;
    private String ip = null;
    /**
     * Optional. When set, its isClassBasedAuthActive answer tells whether this login is a
     * privileged class-based one.
     */
    private ClassBasedAuthInterface authInterface = null;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public String getModulInfo() {
        return modulInfo;
    }

    public void setModulInfo(String modulInfo) {
        this.modulInfo = modulInfo;
    }

    public String getClientInfo() {
        return clientInfo;
    }

    public void setClientInfo(String clientInfo) {
        this.clientInfo = clientInfo;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public ClassBasedAuthInterface getAuthInterface() {
        return authInterface;
    }

    public void setAuthInterface(ClassBasedAuthInterface authInterface) {
        this.authInterface = authInterface;
    }
}
