package app.crypt;

import android.util.LongSparseArray;

import de.norlania.f3.models.cupboard.FirebaseKey;

/**
 * <p>Abstract Class (Superclass) for all {@link CryptoPacket}s, meant to be inherited from.</p>
 *
 * <p>{@link CryptoPacket}s store the payload's encryption key id as well as a version number.</p>
 *
 * <p>They provide the decode and encode methods for serialization as well as decryption when content is retrieved.</p>
 */
public abstract class CryptoPacket<T> {
    public final int version;
    public final long keyId;
    final T payload;
    final CryptoHelper helper;

    CryptoPacket(int version, long keyId, T payload, CryptoHelper helper) {
        this.version = version;
        this.keyId = keyId;
        this.payload = payload;
        this.helper = helper;
    }

    final T decryptFrom(LongSparseArray<FirebaseKey> keys) {
        final FirebaseKey key = keys.get(keyId);
        if ((key != null) && (key.keyhex() != null)) {
            byte[] keyBytes = CryptoHelper.hexToBytes(key.keyhex());
            return decryptBytes(keyBytes);
        } else {
            return null;
        }
    }

    /**
     * Decodes and decrypts the payload and returns the decrypted object.
     *
     * @param keyBytes: key to decrypt payload with
     * @return decrypted payload
     */
    public abstract T decryptBytes(byte[] keyBytes);

    /**
     * Encodes the {@link CryptoPacket} to this packets representation.
     *
     * @return encoded package
     */
    public abstract T encode();
}
