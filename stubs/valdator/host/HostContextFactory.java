package valdator.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

/**
 * Stands in for the application server's naming service: one flat in-memory JNDI name space for
 * the whole JVM (lookup, bind, rebind, unbind). JMS destinations (topic/NAME, queue/NAME,
 * java:comp/env/jms/NAME) are made on first lookup by the launcher (RoiServer.destination).
 */
public class HostContextFactory implements InitialContextFactory {

    private static final Map names = new ConcurrentHashMap();

    public Context getInitialContext(Hashtable environment) {
        final Hashtable env = environment == null ? new Hashtable() : (Hashtable) environment.clone();
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String op = method.getName();
                    String name = args != null && args.length > 0 && args[0] != null ? args[0].toString() : null;
                    if (op.equals("lookup")) {
                        return lookup(name);
                    } else if (op.equals("bind") || op.equals("rebind")) {
                        // A name that is already bound is overwritten here for bind as for rebind,
                        // whereas the JNDI Context contract has bind throw
                        // NameAlreadyBoundException.
                        bind(name, args[1]);
                        return null;
                    } else if (op.equals("unbind")) {
                        names.remove(name);
                        return null;
                    } else if (op.equals("close")) {
                        return null;
                    } else if (op.equals("getEnvironment")) {
                        return env;
                    } else if (op.equals("getNameInNamespace")) {
                        return "";
                    } else if (method.getDeclaringClass() == Object.class) {
                        try {
                            return method.invoke(this, args);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                    // Other Context operations that a full naming service offers, such as list,
                    // createSubcontext or lookupLink, all fail with OperationNotSupportedException
                    // here.
                    throw new OperationNotSupportedException(op);
                }
            });
    }

    public static void bind(String name, Object object) {
        names.put(name, object);
    }

    static Object lookup(String name) throws Exception {
        Object object = names.get(name);
        if (object == null) {
            object = RoiServer.destination(name);
            if (object == null) {
                throw new NameNotFoundException(name);
            }
            names.put(name, object);
        }
        return object;
    }
}
