/*
 * Base for typed packet factories. Encryption picks a key, draws a fresh random IV and delegates
 * to the subclass's encryptWith. decode tests for empty input, parses through the subclass, and
 * decrypts with the key found under the packet's keyId. Failures are turned into a null result,
 * logged in most cases, so callers only need a null check.
 */
package app.crypt;

import android.util.LongSparseArray;

import app.log.Logger;

import de.norlania.f3.models.cupboard.FirebaseKey;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

/**
 * superclass of factories for {@link CryptoPacket}s, they encrypt messages with a randomly chosen key, decode messages
 * and return them as specific types
 */
public abstract class CryptoPacketFactory<T> {
    private static final String NAME = "CryptDataFactory";

    abstract CryptoPacket<T> encryptWith(long keyId, byte[] iv, T message, byte[] keyBytes) throws IOException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            BadPaddingException,
            IllegalBlockSizeException;

    public abstract CryptoPacket<T> parse(T serializedData, String fieldName);

    public abstract boolean isEmpty(T data);

    /**
     * Returns null for empty input, for unparseable data, and, through decryptFrom, when the keys
     * hold no entry for the packet's keyId or decryption fails.
     */
    public final T decode(LongSparseArray<FirebaseKey> keys, T serializedPacket, String fieldName) {
        if (isEmpty(serializedPacket)) {
            return null;
        } else {
            final CryptoPacket<T> packet = parse(serializedPacket, fieldName);
            return (packet != null) ? packet.decryptFrom(keys) : null;
        }
    }

    public final CryptoPacket<T> encrypt(long keyId, T message, byte[] keyBytes) {
        if (message == null) {
            Logger.getLogger().info(4, NAME + ".encryptMessage", "NULL input received...");
            return null;
        }
        try {
            // A new IV for each message means the same text under the same key encrypts
            // differently each time.
            byte[] iv = CryptoHelper.randomIv();
            return encryptWith(keyId, iv, message, keyBytes);
        } catch (InvalidAlgorithmParameterException
                | InvalidKeyException
                | BadPaddingException
                | IllegalBlockSizeException
                | IOException e) {
            CryptoHelper.logCryptoError(e);
            return null;
        }
    }

    public final T encryptWithAnyKey(T message, List<FirebaseKey> keys) {
        if (message == null) {
            return null;
        }
        if (keys.isEmpty()) {
            Logger.getLogger().warn(4, NAME + ".encryptWithRandomKey",
                    "encrypt with random key aufgerufen, aber leere Liste and keys übergeben");
            return null;
        }
        // Uniform choice over the list; with three keys, nextInt(3) yields 0, 1 or 2.
        int nextInt = new Random().nextInt(keys.size());
        final FirebaseKey randomKey = keys.get(nextInt);
        final long keyId = randomKey.keyId();
        final byte[] keyBytes = CryptoHelper.hexToBytes(randomKey.keyhex());
        final CryptoPacket<T> packet = encrypt(keyId, message, keyBytes);
        // Returns the serialized packet in the same type as the message, so the result can be
        // stored and later passed to decode.
        return (packet != null) ? packet.encode() : null;
    }
}
