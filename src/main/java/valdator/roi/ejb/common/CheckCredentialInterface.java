/*
 * Defines the server steps of a three-message credential exchange, called in this order: accept
 * the client's first message, return the Base64 challenge, then accept the answer. After that,
 * expose the user name and check the credential against the given hashes and password.
 */
package valdator.roi.ejb.common;

/**
 * Server side of a challenge-response credential check (SASL): read the client's messages,
 * answer with the challenge, then check the credential.
 */
public interface CheckCredentialInterface {

    public void setType1Message(String type1MessageB64) throws Exception;

    public String getType2MessageB64() throws Exception;

    public void setType3Message(String type3MessageB64) throws Exception;

    public String getUserName();

    public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword) throws Exception;
}
