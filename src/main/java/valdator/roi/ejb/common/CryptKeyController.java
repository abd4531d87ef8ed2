/*
 * Stores RSA key pairs per ident through SQL statements supplied by the database interface, and
 * uses them to turn text into Base64 ciphertext and back. Each method opens a ConnectionUtils on
 * the thread's shared connection and releases it in finally, so it can run inside an open
 * transaction. encrypt needs no privilege; createCryptKeyPair, registerClass and unencrypt first
 * call checkCaller. Keys are stored as their encoded bytes: X.509 for the public key, PKCS#8 for
 * the private key.
 */
package valdator.roi.ejb.common;

import valdator.roi.ejb.database.common.DatabaseInterface;
import valdator.roi.ejb.database.common.DatabaseUtils;
import valdator.roi.exception.RoiException;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Key pairs for encrypted values (CRYPTKEYS: one RSA pair per ident) and the classes registered
 * for them (CRYPTKEYCLASSES). A value is encrypted with the public key into Base64 text; creating
 * keys, registering classes and decrypting need a caller that is privileged at that moment.
 */
public class CryptKeyController {

    private static final String KEY_ALGORITHM = "RSA";
    /**
     * With PKCS#1 v1.5 padding and a 2048-bit key, one doFinal takes at most 245 bytes of plain
     * text. Longer UTF-8 text makes encrypt throw.
     */
    private static final String CIPHER = "RSA/ECB/PKCS1Padding";
    private static final int KEY_SIZE = 2048;

    /** Creates and stores the key pair of the ident unless it exists already. */
    public void createCryptKeyPair(String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        // Checked before any database work, so an unprivileged caller never gets a connection.
        checkCaller(caller);
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            // An existing public key means the pair exists. The method returns without replacing
            // it, so values already encrypted stay decryptable. The finally block still releases
            // the connection.
            if (readKey(conn, dbi.getCryptKeyStatementSelectPublicKey(), ident) != null) {
                return;
            }
            KeyPairGenerator generator = KeyPairGenerator.getInstance(KEY_ALGORITHM);
            generator.initialize(KEY_SIZE);
            KeyPair keyPair = generator.generateKeyPair();
            PreparedStatement pStmt = conn.prepareStatement(dbi.getCryptKeyStatementInsertKeys());
            try {
                // Parameter order of the insert statement: ident, public key bytes, private key
                // bytes.
                pStmt.setString(1, ident);
                pStmt.setBytes(2, keyPair.getPublic().getEncoded());
                pStmt.setBytes(3, keyPair.getPrivate().getEncoded());
                pStmt.executeUpdate();
            } finally {
                pStmt.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    /** The text encrypted with the public key of the ident (Base64); null stays null. */
    public String encrypt(String text, String ident, SessionController sessionController) throws Exception {
        if (text == null) {
            return null;
        }
        // Throws ObjectNotFound when the ident has no pair; encrypt never creates one.
        byte[] key = getKey(false, ident, sessionController);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance(KEY_ALGORITHM).generatePublic(new X509EncodedKeySpec(key)));
        // Example: "abc" becomes 3 UTF-8 bytes, is padded to one 256-byte block and is returned as
        // 344 Base64 characters. The padding is random, so equal texts give different results.
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** The plain text of a value encrypted with the key pair of the ident; null stays null. */
    public String unencrypt(String encryptedText, String ident, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        // The privilege check runs before the null check, so an unprivileged caller is refused
        // even for null.
        checkCaller(caller);
        if (encryptedText == null) {
            return null;
        }
        byte[] key = getKey(true, ident, sessionController);
        Cipher cipher = Cipher.getInstance(CIPHER);
        cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(new PKCS8EncodedKeySpec(key)));
        // Only leading and trailing whitespace is trimmed. The basic Base64 decoder rejects line
        // breaks inside the text.
        return new String(cipher.doFinal(Base64.getDecoder().decode(encryptedText.trim())), StandardCharsets.UTF_8);
    }

    /** Registers the class for the key pair of the ident (once); keyName is not stored. */
    public void registerClass(String ident, String className, String keyName, CryptKeyAuthInterface caller, SessionController sessionController) throws Exception {
        checkCaller(caller);
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            Connection conn = cu.getConnection();
            PreparedStatement pStmt = conn.prepareStatement(dbi.getCryptKeyClassesStatementEntryExists());
            try {
                pStmt.setString(1, ident);
                pStmt.setString(2, className);
                // The existence check and the insert are two separate statements on the same
                // connection.
                if (pStmt.executeQuery().next()) {
                    return;
                }
            } finally {
                pStmt.close();
            }
            pStmt = conn.prepareStatement(dbi.getCryptKeyClassesStatementRegisterClass());
            try {
                pStmt.setString(1, ident);
                pStmt.setString(2, className);
                pStmt.executeUpdate();
            } finally {
                pStmt.close();
            }
        } finally {
            cu.closeConnection();
        }
    }

    private void checkCaller(CryptKeyAuthInterface caller) throws Exception {
        // A null caller is refused just like one that answers false.
        if (caller == null || !caller.isPrivilegedForCrypting()) {
            throw new RoiException("Caller is not privileged for crypting", "valdator.roi.remote.exception.NoAccess", 0);
        }
    }

    /** The stored private or public key of the ident. */
    private byte[] getKey(boolean privateKey, String ident, SessionController sessionController) throws Exception {
        DatabaseInterface dbi = new DatabaseUtils().getDatabaseInterfaceImpl();
        ConnectionUtils cu = new ConnectionUtils(sessionController);
        try {
            // privateKey chooses the select statement, so one lookup serves both encrypt and
            // unencrypt.
            byte[] key = readKey(cu.getConnection(), privateKey ? dbi.getCryptKeyStatementSelectPrivatKey() : dbi.getCryptKeyStatementSelectPublicKey(), ident);
            if (key == null) {
                throw new RoiException("No crypt key pair " + ident, "valdator.roi.remote.exception.ObjectNotFound", 0);
            }
            return key;
        } finally {
            cu.closeConnection();
        }
    }

    private byte[] readKey(Connection conn, String statement, String ident) throws Exception {
        PreparedStatement pStmt = conn.prepareStatement(statement);
        try {
            pStmt.setString(1, ident);
            ResultSet rSet = pStmt.executeQuery();
            // Only the first column of the first row is used. No row gives null, which getKey
            // turns into ObjectNotFound and createCryptKeyPair takes as a missing pair.
            return rSet.next() ? rSet.getBytes(1) : null;
        } finally {
            pStmt.close();
        }
    }
}
