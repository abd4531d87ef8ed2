/*
 * Computes the LAN Manager password hash and the 24-byte DES challenge response from a 16-byte
 * hash. Both go through desEncrypt, which expands each 7-byte key piece to an 8-byte DES key and
 * encrypts one 8-byte block. getBaseDESPassword produces a hex hash that
 * getDesEncodedPasswordFromBase can take back in. The hex conversion is done by the
 * package-visible toHex and fromHex, which NTLMEncryption also uses. No state is kept besides the
 * constant plaintext.
 */
package valdator.commons.encrypt.ntlm;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * LAN Manager hash and the DES-based challenge response (NTLM v1) built from a 16-byte hash.
 * Hashes are passed as hex strings (32 characters, either case).
 */
public class DesEncryption {

    /**
     * Fixed 8-byte plaintext that each 7-byte half of the padded password encrypts; the two
     * ciphertexts together make the 16-byte hash.
     */
    private static final byte[] LM_MAGIC = { 'K', 'G', 'S', '!', '@', '#', '$', '%' };

    /**
     * The LM hash of the password as 32 upper-case hex characters: the password upper-cased in
     * the OEM code page, cut or padded to 14 bytes, each half used as DES key on "KGS!@#$%".
     * A null password counts as empty.
     */
    public String getBaseDESPassword(String password) throws Exception {
        if (password == null) {
            password = "";
        }
        Charset oem = Charset.isSupported("Cp850") ? Charset.forName("Cp850") : Charset.forName("ISO-8859-1");
        byte[] pwBytes = password.toUpperCase(Locale.ENGLISH).getBytes(oem);
        // Arrays.copyOf cuts longer passwords to 14 bytes and pads shorter ones with zero bytes.
        // For example, "password" becomes "PASSWORD" plus six zeros, so the keys are "PASSWOR" and
        // "D" followed by six zeros.
        byte[] key = Arrays.copyOf(pwBytes, 14);
        byte[] hash = new byte[16];
        System.arraycopy(desEncrypt(Arrays.copyOfRange(key, 0, 7), LM_MAGIC), 0, hash, 0, 8);
        System.arraycopy(desEncrypt(Arrays.copyOfRange(key, 7, 14), LM_MAGIC), 0, hash, 8, 8);
        return toHex(hash);
    }

    /**
     * The 24-byte response to the challenge: the hash padded with zeros to 21 bytes, split in
     * three 7-byte DES keys, each encrypting the 8-byte challenge. With the LM hash this is the
     * LM response, with the NT hash the NTLM response. A missing or malformed hash or challenge
     * gives an empty array, which matches no response.
     */
    public byte[] getDesEncodedPasswordFromBase(String hash, byte[] challenge) throws Exception {
        byte[] hashBytes = fromHex(hash);
        if (hashBytes == null || hashBytes.length != 16 || challenge == null || challenge.length != 8) {
            return new byte[0];
        }
        // Zero-pads to 21 bytes, so the third key is hash bytes 14 and 15 followed by five zeros.
        // Key i covers bytes 7i to 7i+6, and its ciphertext fills response bytes 8i to 8i+7.
        byte[] key = Arrays.copyOf(hashBytes, 21);
        byte[] response = new byte[24];
        for (int i = 0; i < 3; i++) {
            System.arraycopy(desEncrypt(Arrays.copyOfRange(key, i * 7, i * 7 + 7), challenge), 0, response, i * 8, 8);
        }
        return response;
    }

    /**
     * Encrypts one 8-byte block with DES/ECB, the key given as 7 bytes (56 bits) and spread over
     * 8 key bytes (parity bits left zero).
     */
    private byte[] desEncrypt(byte[] key7, byte[] data) throws Exception {
        byte[] key = new byte[8];
        key[0] = key7[0];
        for (int i = 1; i < 7; i++) {
            // For i = 1, key7[0] << 7 puts its lowest bit on top and key7[1] >>> 1 fills the rest,
            // so each key byte carries the next seven bits of the 56-bit string in its upper bits.
            // The & 0xff keeps a negative byte from shifting in sign bits.
            key[i] = (byte) ((key7[i - 1] << (8 - i)) | ((key7[i] & 0xff) >>> i));
        }
        key[7] = (byte) (key7[6] << 1);
        Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        return cipher.doFinal(data);
    }

    static String toHex(byte[] bytes) {
        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            // The >> 4 followed by & 0xf yields the high nibble even for negative bytes: 0xFF (-1)
            // gives "FF" and 0x0A gives "0A".
            sb.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 0xf, 16)));
            sb.append(Character.toUpperCase(Character.forDigit(bytes[i] & 0xf, 16)));
        }
        return sb.toString();
    }

    /**
     * The bytes of a hex string, or null if it is null, of odd length or not hex.
     */
    static byte[] fromHex(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return null;
            }
            bytes[i] = (byte) ((hi << 4) | lo);
        }
        return bytes;
    }
}
