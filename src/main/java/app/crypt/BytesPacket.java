/*
 * Holds an AES payload whose first 16 bytes are its IV, decrypts it with given key bytes, and
 * serializes the packet in the binary layout that BytesPacketFactory.parse reads.
 */
package app.crypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A {@link CryptoPacket} whose payload content is a byte[]
 */
final class BytesPacket extends CryptoPacket<byte[]> {
    BytesPacket(int version, long keyId, byte[] content, CryptoHelper helper) {
        super(version, keyId, content, helper);
    }

    /**
     * On a key, IV, padding or length error, the cause is logged and null is returned instead of
     * an exception being thrown.
     */
    @Override
    public final byte[] decryptBytes(byte[] keyBytes) {
        byte[] result;
        try {
            byte[] iv = CryptoHelper.ivFrom(payload);
            byte[] payload = CryptoHelper.payloadFrom(this.payload);
            result = helper.decryptAes(iv, keyBytes, payload);
        } catch (InvalidAlgorithmParameterException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException
                | IllegalArgumentException e) {
            CryptoHelper.logCryptoError(e);
            result = null;
        }
        return result;
    }

    /**
     * Layout is a 4-byte version, a ':' byte, an 8-byte keyId, a ':' byte, then the payload; a
     * 32-byte payload yields 46 bytes, matching the fixed offsets in CryptoHelper.splitFields.
     */
    @Override
    public final byte[] encode() {
        byte[] splitterBytes = ":".getBytes();
        return CryptoHelper.join(splitterBytes[0], CryptoHelper.intToBytes(version), CryptoHelper.longToBytes(keyId), payload);
    }
}
