/*
 * Checks the LM and NT hash and response routines against fixed expected bytes, feeding each
 * result into the next step where the routines chain.
 */
package valdator.commons.encrypt.ntlm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Test vectors from [MS-NLMP] 4.2: user "User", domain "Domain", password "Password", server
 * challenge 0123456789abcdef, client challenge aaaaaaaaaaaaaaaa.
 */
public class NTLMEncryptionTest {

    /**
     * The eight-byte server challenge shared by every response test.
     */
    private static final byte[] SERVER_CHALLENGE = hex("0123456789abcdef");
    /** NTOWFv1("Password") */
    private static final String NT_HASH = "a4f49c406510bdcab6824ee7c30fd852";

    @Test
    public void lmHashOfPassword() throws Exception {
        // The LM hash comes back as an upper-case hex string; the next test passes such a string
        // straight into the response routine.
        assertEquals("E5991052A854EFB93B16FA52F622F879", new DesEncryption().getBaseDESPassword("Password"));
    }

    @Test
    public void lmResponseFromLmHash() throws Exception {
        String lmHash = new DesEncryption().getBaseDESPassword("Password");
        assertArrayEquals(hex("98def7b87f88aa5dafe2df779688a172def11c7d5ccdef13"),
                new DesEncryption().getDesEncodedPasswordFromBase(lmHash, SERVER_CHALLENGE));
    }

    @Test
    public void ntResponseFromNtHash() throws Exception {
        assertArrayEquals(hex("67c43011f30298a2ad35ece64f16331c44bdbed927841f94"),
                new NTLMEncryption().encryptFromHash(NT_HASH, SERVER_CHALLENGE));
    }

    @Test
    public void lmV2Response() throws Exception {
        // The expected response also serves as input; its last eight bytes equal the client
        // challenge, and the call with false must return exactly these 24 bytes.
        byte[] clientResponse = hex("86c35097ac9cec102554764a57cccc19aaaaaaaaaaaaaaaa");
        assertArrayEquals(clientResponse,
                new NTLMEncryption().getCompletePasswordHash(clientResponse, "User", NT_HASH, "Domain", SERVER_CHALLENGE, false));
    }

    @Test
    public void missingHashMatchesNothing() throws Exception {
        // A null hash gives an empty array instead of an exception, so it can never equal a real
        // response.
        assertEquals(0, new DesEncryption().getDesEncodedPasswordFromBase(null, SERVER_CHALLENGE).length);
        assertEquals(0, new NTLMEncryption().getCompletePasswordHash(null, "User", NT_HASH, "Domain", SERVER_CHALLENGE, false).length);
    }

    private static byte[] hex(String s) {
        // Hex decoding comes from DesEncryption itself.
        return DesEncryption.fromHex(s);
    }
}
