package valdator.roi.ejb.common;

/**
 * Key pairs for encrypted values (CRYPTKEYS) and the classes allowed to use them (CRYPTKEYCLASSES).
 */
public class CryptKeyController {

    public void createCryptKeyPair(String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public String unencrypt(String encryptedText, String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }

    public void registerClass(String ident, String className, String keyName, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        throw new UnsupportedOperationException("not yet implemented");
    }
}
