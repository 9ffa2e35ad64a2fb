/*
 * Holds a Base64 string of an IV plus the AES ciphertext of deflated text, reverses those steps to
 * recover the message, and serializes itself as colon-separated text.
 */
package app.crypt;

import app.log.LogScope;
import app.log.Logger;

import app.util.TextFormat;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A {@link CryptoPacket} whose payload content is a Base64 encoded String
 */
final class StringPacket extends CryptoPacket<String> {
    StringPacket(int version, long keyId, String content, CryptoHelper helper) {
        super(version, keyId, content, helper);
    }

    /**
     * Steps run in the reverse order of encryption: Base64 decode, split the 16-byte IV from the
     * ciphertext, decrypt, then inflate to UTF-8 text. Any failure logs the version, keyId and up
     * to 128 characters of payload, then returns null.
     */
    @Override
    public final String decryptBytes(byte[] keyBytes) {
        try {
            byte[] payload = CryptoHelper.base64Decode(this.payload);
            byte[] iv = CryptoHelper.ivFrom(payload);
            byte[] encryptedNoIv = CryptoHelper.payloadFrom(payload);
            byte[] deflatedMessage = helper.decryptAes(iv, keyBytes, encryptedNoIv);
            return CryptoHelper.inflate(deflatedMessage);
        } catch (IOException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | IllegalArgumentException e) {
            final LogScope logScope = Logger.getLogger().scope(4, "CRYPTOHELPER");
            logScope.warn("Faulty Transmission received! Dropping message... " + e.getMessage());
            logScope.warn("... version: " + Integer.toString(version));
            logScope.warn("... keyId: " + Long.toString(keyId));
            logScope.warn("... payload (first " + 128 + " digits): " + TextFormat.truncateWithSuffix(payload, 128, null));
            return null;
        }
    }

    /**
     * Version and keyId are written as decimal text; version 1, keyId 42 and payload abc= give
     * 1:42:abc=.
     */
    @Override
    public final String encode() {
        return version + CryptoHelper.SEPARATOR + keyId + CryptoHelper.SEPARATOR + payload;
    }
}
