package valdator.host.java;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

import valdator.host.HostContextFactory;

/**
 * Part of the application-server stand-in: resolves "java:" names in the host's JNDI
 * (HostContextFactory) even when another library on the class path (Jetty's jetty-jndi, through
 * its jndi.properties) registers its own "java:" URL context. RoiServer puts the package prefix
 * valdator.host first in java.naming.factory.url.pkgs.
 */
public class javaURLContextFactory implements ObjectFactory {

    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable environment) throws Exception {
        Context context = new HostContextFactory().getInitialContext(environment);
        if (obj instanceof String) {
            return context.lookup((String) obj);
        }
        return context;
    }
}
