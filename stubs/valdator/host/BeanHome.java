package valdator.host;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;

import valdator.roi.ejb.common.TransactionTracker;

/**
 * Stands in for the application server's EJB container: the home of one session bean of
 * META-INF/ejb-jar.xml. create() makes a new instance of the bean class and returns a proxy of
 * the remote interface that calls the bean's public method of the same name and parameter types.
 * When the outermost bean call of a thread returns, the thread's TransactionTracker is cleared
 * (the container ended its transaction there).
 */
public class BeanHome implements InvocationHandler {

    private static ThreadLocal callDepth = new ThreadLocal();

    private String jndiName;
    private Class homeInterface;
    private Class remoteInterface;
    private Class beanClass;
    private Object home;

    public BeanHome(String jndiName, Class homeInterface, Class remoteInterface, Class beanClass) {
        this.jndiName = jndiName;
        this.homeInterface = homeInterface == null ? GenericHome.class : homeInterface;
        this.remoteInterface = remoteInterface;
        this.beanClass = beanClass;
        this.home = Proxy.newProxyInstance(this.homeInterface.getClassLoader(), new Class[] { this.homeInterface }, this);
    }

    /** The home object bound in JNDI. */
    public Object getHome() {
        return home;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            return objectMethod(proxy, method, args, jndiName + " home");
        }
        if (name.equals("create") && (args == null || args.length == 0)) {
            return create();
        }
        throw new RemoteException("home " + jndiName + " does not support " + name);
    }

    private Object create() throws Exception {
        final Object bean = beanClass.newInstance();
        // A real EJB container hands each session bean a SessionContext here; this stub passes
        // null, so a bean that reads its context gets null.
        if (bean instanceof SessionBean) {
            ((SessionBean) bean).setSessionContext(null);
        }
        try {
            beanClass.getMethod("ejbCreate").invoke(bean);
        } catch (NoSuchMethodException e) {
        } catch (InvocationTargetException e) {
            throw (Exception) e.getCause();
        }
        return Proxy.newProxyInstance(remoteInterface.getClassLoader(), new Class[] { remoteInterface },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    return call(bean, proxy, method, args);
                }
            });
    }

    private Object call(Object bean, Object proxy, Method method, Object[] args) throws Throwable {
        Class declaring = method.getDeclaringClass();
        if (declaring == Object.class) {
            return objectMethod(proxy, method, args, jndiName + " bean");
        }
        if (declaring == EJBObject.class) {
            String name = method.getName();
            // After remove, a real container rejects further calls on the object with
            // NoSuchObjectException; here ejbRemove runs, but the proxy keeps calling the same
            // bean instance.
            if (name.equals("remove")) {
                if (bean instanceof SessionBean) {
                    ((SessionBean) bean).ejbRemove();
                }
                return null;
            } else if (name.equals("getEJBHome")) {
                return (EJBHome) home;
            } else if (name.equals("isIdentical")) {
                return Boolean.valueOf(proxy == args[0]);
            }
            throw new RemoteException(jndiName + " does not support " + name);
        }
        Method target;
        try {
            target = beanClass.getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            throw new RemoteException(beanClass.getName() + " has no method " + method);
        }
        int[] depth = (int[]) callDepth.get();
        if (depth == null) {
            depth = new int[1];
            callDepth.set(depth);
        }
        depth[0]++;
        try {
            // Arguments and results go by reference here, whereas remote calls through a real
            // container pass them by value, as serialized copies.
            return target.invoke(bean, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        } finally {
            if (--depth[0] == 0) {
                TransactionTracker.clear("ThreadId_" + Thread.currentThread().hashCode());
            }
        }
    }

    private static Object objectMethod(Object proxy, Method method, Object[] args, String text) {
        String name = method.getName();
        if (name.equals("equals")) {
            return Boolean.valueOf(proxy == args[0]);
        } else if (name.equals("hashCode")) {
            return Integer.valueOf(System.identityHashCode(proxy));
        }
        return text;
    }
}
