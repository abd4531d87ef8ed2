/*
 * Abstract base for update steps that need the calling service. The caller stays null until
 * setCaller is called, so a step has to be given one before it uses it.
 */
package valdator.roi.autoupdate.common;

import valdator.roi.ejb.common.CryptKeyAuthInterface;

/**
 * Base of update steps that need the calling service, e.g. to register crypt key classes.
 */
public abstract class UpdateApplicationModuleBase implements UpdateApplicationModuleInterface {

    protected CryptKeyAuthInterface caller = null;

    public void setCaller(CryptKeyAuthInterface caller) {
        this.caller = caller;
    }
}
