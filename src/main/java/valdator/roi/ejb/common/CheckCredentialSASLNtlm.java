package valdator.roi.ejb.common;

import valdator.commons.encrypt.ntlm.DesEncryption;
import valdator.commons.encrypt.ntlm.NTLMEncryption;
import valdator.commons.utils.ChallengeGenerator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.bouncycastle.util.encoders.Base64;

/**
 * Server side of one NTLM exchange inside SASL. It reads the type 1 message, answers with a type 2
 * message carrying a fresh nonce, reads the type 3 message, and then checks the client's responses
 * against stored hashes. All state lives in the instance, so use one instance per exchange and
 * keep the order type 1, type 2, type 3, checkCredential.
 */
public class CheckCredentialSASLNtlm implements CheckCredentialInterface {
	
	/**
	 * Server nonce generated for the type 2 message
	 */
	private byte[] serverNonce = null;
	private String domain = null;
	private String host = null;
	
	private String user = null;
	
	/**
	 * Responses from SASL Client
	 */
	private byte[] lmResponse = null;
	private byte[] ntResponse = null;
	
	/**
	 * Every message must begin with these eight bytes, and the trailing zero is compared like the
	 * letters.
	 */
	private static byte[] ntlmSignature = {(byte)'N', (byte)'T', (byte)'L', (byte)'M', (byte)'S', (byte)'S', (byte)'P', 0};
	
	/**
	 * Set type 1 message from SASL Client
	 * @param message
	 * @throws Exception
	 */
	public void setType1Message(byte[] message) throws Exception {
		if (!checkMessageSignatur (message)) {
			throw new Exception ("Bad type 1 NTLM message");
		}
		int messageLen = message.length;
		// Byte 8 holds the message type; only type 1 is accepted here.
		if (messageLen > 9 && message[8] == 1) {
			// Set flags
			int flags = 0;
			if (messageLen > 15) {
				// Fields are little-endian. Lengths are 16-bit, so the two upper bytes are padded
				// with zero; bytes 0x10,0x00 give a length of 16.
				flags = byteArrayToInt(new byte[] {message[12],message[13],message[14],message[15]});
				
				// Set domain length
				int domainLen = -1;
				int domainOffset = -1;
				if (messageLen > 20) {
					domainLen = byteArrayToInt(new byte[] {message[16],message[17],0,0});
				}
				if (messageLen >= 24) {
					domainOffset = byteArrayToInt(new byte[] {message[20],message[21],message[22],message[23]});
				}
				
				// Set hostname length
				int hostLen = -1;
				int hostOffset = -1;
				if (messageLen > 28) {
					hostLen = byteArrayToInt(new byte[] {message[24],message[25],0,0});
				}
				if (messageLen >= 32) {
					hostOffset = byteArrayToInt(new byte[] {message[28],message[29],message[30],message[31]});
				}
				// Lengths and offsets come from the client and are checked against the message
				// size before anything is copied. A field with a non-positive length or offset
				// passes the check and later yields null.
				if (!fitsInMessage(message, domainLen, domainOffset)
						|| !fitsInMessage(message, hostLen, hostOffset)) {
					throw new Exception ("Bad type 1 NTLM message");
				}
				// Type 1 strings are read as US-ASCII, while type 3 strings are read as UTF-16LE.
				this.domain = byteArrayToString(message, domainLen, domainOffset, false);
				this.host   = byteArrayToString(message, hostLen,   hostOffset  , false);
			} else {
				throw new Exception ("Bad type 1 NTLM message");
			}
			
		} else {
			throw new Exception ("Bad type 1 NTLM message");
		}
	}

	/**
	 * Set type 1 message from SASL Client
	 * @param type1MessageB64 Base 64 encoded message
	 * 
	 * @throws Exception
	 */
	public void setType1Message(String type1MessageB64) throws Exception {
		setType1Message (Base64.decode(type1MessageB64));
	}
	
	/**
	 * Each call draws a new nonce. Calling this again before checkCredential makes the check use
	 * the new nonce, not the one the client answered.
	 */
	public byte[] getType2Message () throws Exception {
		// Layout: signature at 0-7, fixed header block at 8-23 with the type value 2 at byte 8,
		// nonce at 24-31, and eight zero bytes at 32-39.
		byte[] type2message = new byte[40];
		byte[] temp1;
		byte[] temp2;
		// Add signatur
		addBytesToByteArray(type2message, ntlmSignature, 0);
		// Add type & some others
		temp1 = new byte[] {2, 0, 0, 0, 0, 0, 0, 0, 40, 0, 0, 0, 1, (byte)0x82, 0, 0};
		addBytesToByteArray(type2message, temp1, 8);
		
		// Add Nonce
		serverNonce = ChallengeGenerator.getRealChallenge(8);
		addBytesToByteArray(type2message, serverNonce, 24);
		// Add 5th value, always 0
		temp2 = new byte[] {0,0,0,0,0,0,0,0};
		addBytesToByteArray(type2message, temp2, 32);
		
		return type2message;
	}
	
	/**
	 * Create type 2 message. (Response to type 1 message)
	 * @return Base 64 encoded type 2 Message
	 * @throws Exception
	 */
	public String getType2MessageB64 () throws Exception {
		byte[] type2message = getType2Message();
		return new String(Base64.encode(type2message));
	}
	
	/**
	 * Set type 3 message from SASL Client
	 * @param message
	 * @throws Exception
	 */
	public void setType3Message(byte[] message) throws Exception {
		if (!checkMessageSignatur (message)) {
			throw new Exception ("Bad type 3 NTLM message");
		}
		int messageLen = message.length;
		// Each type 3 field is a 16-bit length followed by a 32-bit offset, read at fixed
		// positions; a message that ends too early is rejected.
		if (messageLen > 9 && message[8] == 3) {
			// Set LmResponse length
			int lmRespLen = -1;
			int lmRespOffset = -1;
			if (messageLen > 14) {
				lmRespLen = byteArrayToInt(new byte[] {message[12], message[13], 0, 0});
			}
			if (messageLen > 20) {
				lmRespOffset = byteArrayToInt(new byte[] {message[16], message[17], message[18], message[19]});
				
				// Set NtRepsonse length
				int ntRespLen = -1;
				int ntRespOffset = -1;
				if (messageLen > 22) {
					ntRespLen = byteArrayToInt(new byte[] {message[20], message[21], 0, 0});
				}
				if (messageLen > 28) {
					ntRespOffset = byteArrayToInt(new byte[] {message[24], message[25], message[26], message[27]});
					
					// Set domain length offset
					int domainLen = -1;
					int domainOffset = -1;
					if (messageLen > 30) {
						domainLen = byteArrayToInt(new byte[] {message[28], message[29], 0, 0});
					}
					if (messageLen > 36) {
						domainOffset = byteArrayToInt(new byte[] {message[32], message[33], message[34], message[35]});
						
						// Set user length
						int userLen = -1;
						int userOffset = -1;
						if (messageLen > 38) {
							userLen = byteArrayToInt(new byte[] {message[36], message[37], 0, 0});
						}
						if (messageLen > 44) {
							userOffset = byteArrayToInt(new byte[] {message[40], message[41], message[42], message[43]});
							
							// Set hostname length
							int hostLen = -1;
							int hostOffset = -1;
							if (messageLen > 46) {
								hostLen = byteArrayToInt(new byte[] {message[44], message[45], 0, 0});
							}
							if (messageLen > 52) {
								hostOffset = byteArrayToInt(new byte[] {message[48], message[49], message[50], message[51]});
								
								// Get message length
								int messageLength = -1;
								if (messageLen >= 60) {
									messageLength = byteArrayToInt(new byte[] {message[56], message[57], message[58], message[59]});
								}
								
								// Get negotiate flags
								int negotiateFlags = -1;
								if (messageLen >= 64) {
									negotiateFlags = byteArrayToInt(new byte[] {message[60], message[61], message[62], message[63]});
								}
								
								// All five client fields are bounds-checked before any of them is
								// copied, so a bad field leaves the earlier values of this
								// instance untouched.
								if (!fitsInMessage(message, domainLen, domainOffset)
										|| !fitsInMessage(message, userLen, userOffset)
										|| !fitsInMessage(message, hostLen, hostOffset)
										|| !fitsInMessage(message, lmRespLen, lmRespOffset)
										|| !fitsInMessage(message, ntRespLen, ntRespOffset)) {
									throw new Exception ("Bad type 3 NTLM message");
								}
								
								this.domain = byteArrayToString(message, domainLen, domainOffset, true);
								this.user   = byteArrayToString(message, userLen, userOffset, true);
								this.host   = byteArrayToString(message, hostLen, hostOffset, true);
								this.lmResponse   = subByteArray (message, lmRespLen, lmRespOffset);
								this.ntResponse   = subByteArray (message, ntRespLen, ntRespOffset);
								
							} else {
								throw new Exception ("Bad type 3 NTLM message");
							}
						} else {
							throw new Exception ("Bad type 3 NTLM message");
						}
					} else {
						throw new Exception ("Bad type 3 NTLM message");
					}	
				} else {
					throw new Exception ("Bad type 3 NTLM message");
				}
			} else {
				throw new Exception ("Bad type 3 NTLM message");
			}
		} else {
			throw new Exception ("Bad type 3 NTLM message");
		}
	}
	
	/**
	 * Set type 3 message from SASL Client
	 * @param type3MessageB64 Base 64 encoded message
	 * 
	 * @throws Exception
	 */
	public void setType3Message(String type3MessageB64) throws Exception {
		setType3Message (Base64.decode(type3MessageB64));
	}
	
	/**
	 * Returns the Username provided by client.
	 * 
	 * @return
	 */
	public String getUserName() {
		return user;
	}
	
	/**
	 * Checks if the responses of the client match the given password hashes.
	 * 
	 * @param credential
	 * @param lmHash
	 *            lm password hash of the user to validate
	 * @param ntlmHash
	 *            ntlm password hash of the user to validate
	 * @param ngosPassword
	 * @return true, if the credentials are valid, false otherwise
	 * @throws Exception
	 */
	public boolean checkCredential(CredentialObject credential, String lmHash, String ntlmHash, String ngosPassword) throws Exception {
		// Passes if the LM or the NT response matches the value computed from the stored hash and
		// this exchange's nonce. Otherwise it compares lmResponse against getCompletePasswordHash,
		// first with the last argument false and then true.
		boolean connected = false;
		
		// LM Response
		DesEncryption des = new DesEncryption();
		// serverNonce must already be set by getType2Message.
		byte[] lmPassword = des.getDesEncodedPasswordFromBase(lmHash, serverNonce);
		
		// NT Response
		NTLMEncryption ntlme = new NTLMEncryption();
		byte[] ntlmPassword = ntlme.encryptFromHash(ntlmHash, serverNonce);
		
		// Compare Responses
		if (Arrays.equals(lmResponse, lmPassword) ||
			Arrays.equals(ntResponse, ntlmPassword)) {
			connected = true;
		}
		
		// Otherwise compare against the complete password hash
		if (!connected) {
			String domain = this.domain;
			// domain stays null when the type 3 message carried no usable domain field, so an
			// empty string is passed instead.
			if (domain == null) {
				domain = "";
			}
			byte[] resultHash = ntlme.getCompletePasswordHash(lmResponse, user, ntlmHash, domain, serverNonce, false);
			if (Arrays.equals(lmResponse, resultHash)) {
				connected = true;
			}
			if (!connected) {
				resultHash = ntlme.getCompletePasswordHash(lmResponse, user, ntlmHash, domain, serverNonce, true);
				if (Arrays.equals(lmResponse, resultHash)) {
					connected = true;
				}
			}
		}
		
		return connected;
	}
	
	/**
	 * Check the correctnes of the signatur of a message
	 * @param message
	 * @return
	 */
	private boolean checkMessageSignatur (byte[] message) {
		boolean valide = false;
		
		int signatureLen = ntlmSignature.length;
		
		// A null message, or one no longer than the signature (eight bytes or fewer), is reported
		// as invalid.
		if (message != null && message.length > signatureLen) {
			// Check signature if own type;
			for (int i = 0; i < signatureLen; i++) {
				if (message[i] == ntlmSignature[i]) {
					valide = true;
				} else {
					valide = false;
					break;
				}
			}
		}
		return valide;
	}
	
	/**
	 * Checks that a field given by length and offset lies inside the message
	 * @param message
	 * @param len
	 * @param offset
	 * @return
	 */
	private static boolean fitsInMessage(byte[] message, int len, int offset) {
		// Widened to long so that an offset and length near Integer.MAX_VALUE cannot wrap to a
		// negative sum. Example: offset 64 and length 10 fit a 74-byte message but not a 73-byte
		// one.
		return len <= 0 || offset <= 0 || (long) offset + len <= message.length;
	}
	
	
	/**
	 * Copy bytes of a byte array to another byte array
	 * @param bytes
	 * @param len
	 * @param offset
	 * @return
	 */
	public static byte[] subByteArray(byte[] bytes, int len, int offset) {
		byte[] subBytes = null;
		// Returns null instead of throwing when the length or offset is not positive, or the range
		// runs past the end.
		if (len > 0 && offset > 0 && (long) offset + len <= bytes.length) {
			subBytes = new byte[len];
			for (int i = 0; i < len; i++) {
				subBytes[i] = bytes[offset + i];
			}
		}
		return subBytes;
	}
	
	
	/**
	 * Convert byte array to Integer
	 * @param bytes
	 * @return
	 */
	public static int byteArrayToInt(byte[] bytes) {
		// Reads the first four bytes as a little-endian int, so {0x28,0,0,0} gives 40. Arrays
		// shorter than four bytes throw.
		ByteBuffer buffer = ByteBuffer.allocate(bytes.length);
	    buffer.order(ByteOrder.LITTLE_ENDIAN);
	    buffer.put(bytes);
	    return buffer.getInt(0);
	}
	
	/**
	 * Extracts a String from a byte array.
	 * 
	 * @param bytes
	 *            byte array to extracting the String from
	 * @param len
	 *            expected length of the String
	 * @param offset
	 *            start offset
	 * @param isUnicode
	 *            is the given byte array in a unicode encoding?
	 * @return extracted String or null if length or offset is not positive
	 * @throws Exception
	 */
	public static String byteArrayToString(byte[] bytes, int len, int offset, boolean isUnicode) throws Exception {
		String string = null;
		byte[] stringBytes = subByteArray(bytes,len,offset);
		if (stringBytes != null) {
			if (isUnicode) {
				string = new String(stringBytes, "UTF-16LE");
			} else {
				string = new String(stringBytes, "US-ASCII");				
			}
		}
		return string;
	}
	
	/**
	 * Add bytes of a byte array to another byte array.
	 * @param destinationBytes
	 * @param sourceBytes
	 * @param destinationOffset
	 * @return
	 */
	public static byte[] addBytesToByteArray(byte[] destinationBytes, byte[] sourceBytes, int destinationOffset) {
		int sourceLen = sourceBytes.length;
		// The source is copied only if it fits completely; otherwise the destination is returned
		// unchanged.
		if (sourceLen + destinationOffset <= destinationBytes.length) {
			for (int i = 0; i < sourceLen; i++) {
				destinationBytes[i+destinationOffset] = sourceBytes[i];
			}
		}
		return destinationBytes;
	}
}
