/*
 * Lets a caller tell the login code whether its class-based authentication is currently in force.
 */
package valdator.roi.ejb.common;

/**
 * A class that may log in without a password while it says so (privileged system login).
 */
public interface ClassBasedAuthInterface {

    public boolean isClassBasedAuthActive();
}
