/*
 * Builds and reads binary packets. encryptWith AES-encrypts a message under a given IV and key
 * into a version-1 packet. parse splits serialized bytes at fixed offsets, checks the version and
 * keyId fields, and returns a packet ready for decryption. Malformed input is logged with the
 * field name and yields null rather than an exception.
 */
package app.crypt;

import app.log.Logger;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * A factory for plain binary {@link BytesPacket}s
 */
class BytesPacketFactory extends CryptoPacketFactory<byte[]> {
    /**
     * cryptoHelper performs the encryption here, while packetHelper is handed to every packet
     * built and used there later for decryption; createBytesFactory passes the same helper for
     * both.
     */
    private final CryptoHelper cryptoHelper;
    private final CryptoHelper packetHelper;

    BytesPacketFactory(CryptoHelper cryptoHelper, CryptoHelper packetHelper) {
        this.cryptoHelper = cryptoHelper;
        this.packetHelper = packetHelper;
    }

    @Override
    public final CryptoPacket<byte[]> encryptWith(long keyId, byte[] iv, byte[] message, byte[] keyBytes) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] encrypted = cryptoHelper.encryptAes(iv, keyBytes, message);
        byte[] encryptedWithIv = CryptoHelper.prependIv(iv, encrypted);
        // The IV travels inside the payload, in its first 16 bytes, so decryptBytes can recover
        // it.
        return new BytesPacket(1, keyId, encryptedWithIv, packetHelper);
    }

    @Override
    public final CryptoPacket<byte[]> parse(byte[] serializedData, String fieldName) {
        List<byte[]> fields = CryptoHelper.splitFields(serializedData);

        // check the number of fields
        int fieldsSize = fields.size();
        int expectedSize = 3;
        // splitFields returns either no fields or exactly three, so input shorter than 14 bytes
        // ends here.
        if (fieldsSize < expectedSize) {
            Logger.getLogger().warn(4, "FileCryptDataFactory",
                    "Faulty Transmission received! Too few fields provided for field '" + fieldName + "'. Expected: " + Integer.valueOf(expectedSize) + ". Actual: " + fieldsSize);
            return null;
        }

        // version check
        int version;
        try {
            version = CryptoHelper.bytesToInt(fields.get(0));
        } catch (DataFormatException e) {
            Logger.getLogger().warn(4, "FileCryptDataFactory", "Faulty Transmission received! Invalid Version field. " + e.getMessage());
            return null;
        }
        int supportedVersion = 1;
        if (version != supportedVersion) {
            Logger.getLogger().warn(4, "FileCryptDataFactory", "Faulty Transmission received! Bad protocol version: " + version);
            return null;
        }

        // get keyId
        long keyId;
        try {
            keyId = CryptoHelper.bytesToLong(fields.get(1));
        } catch (DataFormatException e) {
            Logger.getLogger().warn(4, "FileCryptDataFactory", "Faulty Transmission received! Invalid KeyId field. " + e.getMessage());
            return null;
        }

        // put together and return packet
        return new BytesPacket(version, keyId, fields.get(2), packetHelper);
    }

    @Override
    public final boolean isEmpty(byte[] data) {
        return (data == null) || (data.length == 0);
    }
}
