/*
 * Produces random byte arrays of the requested length from one SecureRandom shared by all callers.
 */
package valdator.commons.utils;

import java.security.SecureRandom;

/**
 * Random challenges (nonces) for authentication exchanges.
 */
public class ChallengeGenerator {

    private static final SecureRandom random = new SecureRandom();

    /**
     * length bytes from a cryptographically strong random generator.
     */
    public static byte[] getRealChallenge(int length) {
        // A negative length throws NegativeArraySizeException; zero gives an empty array.
        byte[] challenge = new byte[length];
        random.nextBytes(challenge);
        return challenge;
    }
}
