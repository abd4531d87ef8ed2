/*
 * CryptKeyController asks this again on every guarded call, so privilege can change between calls.
 */
package valdator.roi.ejb.common;

/**
 * A caller of CryptKeyController that may use the crypt keys while it says so.
 */
public interface CryptKeyAuthInterface {

    public boolean isPrivilegedForCrypting();
}
