/*
 * Runs after startup to point the JVM's SSL keystore settings at values configured in MetaDb. It
 * reads the keystore path, replaces ${HomeDir} with the environment's home directory and sets
 * javax.net.ssl.keyStore. It then reads the password, decrypts it through CryptKeyController and
 * sets javax.net.ssl.keyStorePassword. When no path is configured, neither property is set.
 */
package valdator.roi.ejb.poststart;

import valdator.agceptit.metadb.client.common.MetaDb;
import valdator.commons.utils.EnvTools;
import valdator.roi.ejb.common.CryptKeyAuthInterface;
import valdator.roi.ejb.common.CryptKeyController;
import valdator.roi.ejb.common.SessionController;

public class SetKeystore implements PostStartInterface, CryptKeyAuthInterface {

	/**
	 * True only around the unencrypt call; this object is passed to unencrypt as the
	 * CryptKeyAuthInterface whose isPrivilegedForCrypting reports it.
	 */
	private transient boolean privilegedForCrypting = false;
	
	public void runPostStart(SessionController sessionController) {
		try {
			MetaDb mdb = sessionController.getMetaDbInstance();

			String keyStorePath = null;
			
			try {
				keyStorePath = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePath")[0];
			} catch (Throwable ignore) {
				// ignore it
			}
			
			if (keyStorePath != null) {
				
				// quoteReplacement keeps any $ or backslash in the home directory literal; for
				// example "${HomeDir}/conf/ks.jks" with home "/opt/app" becomes
				// "/opt/app/conf/ks.jks".
				if (keyStorePath.indexOf("${HomeDir}") != -1) {
					EnvTools envTools = new EnvTools();
					keyStorePath = keyStorePath.replaceAll("\\$\\{HomeDir\\}", java.util.regex.Matcher.quoteReplacement(envTools.getHomeDir()));
				}
				
				System.setProperty("javax.net.ssl.keyStore", keyStorePath);
				
				String password = null;

				try {
					try {
						password = mdb.getSimplePropertyValue("MAIN_MODULE_MANAGEMENT/roi/control/keystore/KeystorePassword")[0];
					} catch (Throwable ignore) {
						// ignore it
					}
					
					CryptKeyController cryptKeyController = new CryptKeyController();

					privilegedForCrypting = true;
					
					try {
						// If decryption throws, password keeps the value read from MetaDb.
						password = cryptKeyController.unencrypt(password, "metadb", this, sessionController);
					} catch (Exception e) {
						// ignore it
					}
					
					System.setProperty("javax.net.ssl.keyStorePassword", password);
				} finally {
					// Resets the flag even when decryption or setProperty throws.
					privilegedForCrypting = false;
				}
				
			}
			
		} catch (Throwable t) {
			// Any failure is printed rather than propagated to the startup caller.
			t.printStackTrace(System.err);
		}
	}
	
	public boolean isPrivilegedForCrypting() {
		return this.privilegedForCrypting;
	}
	
}
