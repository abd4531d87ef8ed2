/*
 * Computes the expected NTLM v1 and LMv2 responses from a hex NT hash, so they can be compared
 * with what a client sent. The v1 path hands off to DesEncryption. The v2 path first derives the
 * NTLMv2 hash with HMAC-MD5, then MACs the server and client challenges with it.
 */
package valdator.commons.encrypt.ntlm;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * NTLM responses computed from the NT hash (MD4 of the UTF-16LE password) given as hex string.
 */
public class NTLMEncryption {

    /**
     * The 24-byte NTLM (v1) response to the 8-byte challenge.
     */
    public byte[] encryptFromHash(String ntHash, byte[] challenge) throws Exception {
        return new DesEncryption().getDesEncodedPasswordFromBase(ntHash, challenge);
    }

    /**
     * The LMv2 response the client should have sent: HMAC-MD5 under the NTLMv2 hash
     * (HMAC-MD5 of the upper-cased user and the domain, under the NT hash) over server challenge
     * and client challenge, followed by the client challenge. The client challenge is taken from
     * the last 8 bytes of the given LM response. Clients differ in whether they upper-case the
     * domain, hence the flag. Missing input gives an empty array, which matches no response.
     */
    public byte[] getCompletePasswordHash(byte[] lmResponse, String user, String ntHash, String domain, byte[] serverChallenge,
            boolean upperCaseDomain) throws Exception {
        byte[] ntHashBytes = DesEncryption.fromHex(ntHash);
        if (lmResponse == null || lmResponse.length < 8 || user == null || ntHashBytes == null || ntHashBytes.length != 16
                || serverChallenge == null) {
            return new byte[0];
        }
        if (domain == null) {
            domain = "";
        }
        if (upperCaseDomain) {
            domain = domain.toUpperCase(Locale.ENGLISH);
        }
        // Only the user is upper-cased; the domain is used as given unless the flag is set. The
        // concatenation is encoded as UTF-16LE before it is MACed.
        String identity = user.toUpperCase(Locale.ENGLISH) + domain;
        byte[] ntlmV2Hash = hmacMd5(ntHashBytes, identity.getBytes(StandardCharsets.UTF_16LE));

        // The last 8 bytes of the response are the client challenge. In a 24-byte LM response they
        // follow the 16-byte MAC, which is the same layout this method returns.
        byte[] clientChallenge = Arrays.copyOfRange(lmResponse, lmResponse.length - 8, lmResponse.length);
        // The MAC input is the server challenge, of whatever length it has, followed by the 8
        // client bytes.
        byte[] challenges = new byte[serverChallenge.length + 8];
        System.arraycopy(serverChallenge, 0, challenges, 0, serverChallenge.length);
        System.arraycopy(clientChallenge, 0, challenges, serverChallenge.length, 8);

        byte[] mac = hmacMd5(ntlmV2Hash, challenges);
        // HMAC-MD5 gives 16 bytes, so the result is 24 bytes long.
        byte[] result = new byte[mac.length + 8];
        System.arraycopy(mac, 0, result, 0, mac.length);
        System.arraycopy(clientChallenge, 0, result, mac.length, 8);
        return result;
    }

    private byte[] hmacMd5(byte[] key, byte[] data) throws Exception {
        Mac mac = Mac.getInstance("HmacMD5");
        mac.init(new SecretKeySpec(key, "HmacMD5"));
        return mac.doFinal(data);
    }
}
