package app.crypt;

import android.util.Base64;

import app.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterOutputStream;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoHelper {

    /* Separates the fields of an encoded packet */
    final static String SEPARATOR = String.valueOf(':');

    /* Result of joining no byte arrays */
    private static final byte[] EMPTY = new byte[0];

    private Cipher cipher;

    public CryptoHelper() {
        getCipher();
    }

    /**
     * Shorthand for using android.util.Base64
     *
     * @param text to be decoded
     * @return decoded byte array
     */
    static byte[] base64Decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }

    /**
     * Shorthand for using android.util.Base64
     *
     * @param bytes to be encoded
     * @return encoded String
     */
    static String base64Encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Conversion from int to byte array
     */
    static byte[] intToBytes(int val) {
        return ByteBuffer.allocate(4).putInt(val).array();
    }

    /**
     * Conversion from long to byte array
     */
    static byte[] longToBytes(long val) {
        return ByteBuffer.allocate(8).putLong(val).array();
    }

    static byte[] deflate(String text) throws IOException {
        byte[] bytes;
        Deflater deflater = new Deflater();
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            DeflaterOutputStream deflaterStream = new DeflaterOutputStream(outStream, deflater);
            try {
                deflaterStream.write(text.getBytes("UTF-8"));
                deflaterStream.flush();
                deflaterStream.finish();
                bytes = outStream.toByteArray();
                deflaterStream.close();
                outStream.close();
                return bytes;
            } catch (Throwable th) {
                if (deflaterStream != null) {
                    deflaterStream.close();
                }
                throw th;
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Prepends a 16-byte iv to a byte array,
     * returning a new byte array big enough for both
     * byte arrays to be added to
     */
    static byte[] prependIv(byte[] iv, byte[] payload) {
        final int ivSize = 16; // in bytes, constant for AES
        byte[] newBytes = new byte[ivSize + payload.length];
        System.arraycopy(iv, 0, newBytes, 0, ivSize);
        System.arraycopy(payload, 0, newBytes, ivSize, payload.length);
        return newBytes;
    }

    /**
     * Conversion from byte array to int
     */
    static int bytesToInt(byte[] bytes) throws DataFormatException {
        if (bytes.length != 4) {
            throw new DataFormatException("invalid length of byte array: " + bytes.length);
        }
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Conversion from byte array to long
     */
    static long bytesToLong(byte[] bytes) throws DataFormatException {
        if (bytes.length != 8) {
            throw new DataFormatException("invalid length of byte array: " + bytes.length);
        }
        return ByteBuffer.wrap(bytes).getLong();
    }

    static String inflate(byte[] compressed) throws IOException {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            InflaterOutputStream inflaterStream = new InflaterOutputStream(outStream);
            try {
                inflaterStream.write(compressed);
                inflaterStream.flush();
                String result = new String(outStream.toByteArray(), "UTF-8");
                inflaterStream.close();
                outStream.close();
                return result;
            } catch (Throwable th) {
                if (inflaterStream != null) {
                    inflaterStream.close();
                }
                throw th;
            }
        } finally {
            if (outStream != null) {
                outStream.close();
            }
        }
    }

    /**
     * Extracts the iv of an encrypted and encoded field, assuming it's placed in the first 16 bytes
     */
    static byte[] ivFrom(byte[] raw) {
        final int ivSize = 16; // in bytes, constant for AES
        return Arrays.copyOfRange(raw, 0, ivSize);
    }

    /**
     * Extract the payload of an encrypted and encoded field, assuming the first 16 bytes are the iv
     */
    static byte[] payloadFrom(byte[] raw) {
        final int ivSize = 16; // in bytes, constant for AES
        final int payloadStartIndex = ivSize;
        if (raw.length < payloadStartIndex) {
            return null;
        } else {
            return Arrays.copyOfRange(raw, payloadStartIndex, raw.length);
        }
    }

    static void logCryptoError(Exception cause) {
        Logger.getLogger().warn(4, "CRYPTOHELPER", "BAD ENCRYPTION ERROR!!! Check program start, check keyTables and get some booze..." + cause.getMessage());
    }

    static byte[] randomIv() {
        final SecureRandom secureRandom = new SecureRandom();
        final byte[] urlSafeIv = new byte[16];
        secureRandom.nextBytes(urlSafeIv);
        return urlSafeIv;
    }

    private Cipher getCipher() {
        try {
            this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            logCryptoError(e);
        }
        return this.cipher;
    }

    public static byte[] hexToBytes(String keyAsHexString) {
        int bytesLength = keyAsHexString.length() / 2;
        byte[] bytes = new byte[bytesLength];
        for (int i = 0; i < bytesLength; i++) {
            int byteStart = i * 2;
            String twoCharsHex = keyAsHexString.substring(byteStart, byteStart + 2);
            bytes[i] = (byte) Integer.parseInt(twoCharsHex, 16);
        }
        return bytes;
    }

    /**
     * Joins several byte[] and separates them via a passed in byte
     */
    static byte[] join(byte joiner, byte[]... separated) {
        if (separated.length == 0) {
            return EMPTY;
        }
        int size = separated.length - 1;
        for (byte[] bytes : separated) {
            size += bytes.length;
        }

        byte[] result = new byte[size];
        int current = 0;
        for (int i = 0; i < separated.length - 1; i++) {
            System.arraycopy(separated[i], 0, result, current, separated[i].length);
            current += separated[i].length;

            // write extra binding character
            result[current] = joiner;
            current++;
        }
        // last part
        System.arraycopy(separated[separated.length - 1], 0, result, current, separated[separated.length - 1].length);
        return result;
    }

    static byte[] readAll(InputStream stream) throws IOException {
        byte[] byteArray = new byte[8192];
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

        while (true) {
            int bytesRead = stream.read(byteArray);
            if (bytesRead == -1) break;
            byteArrayOutputStream.write(byteArray, 0, bytesRead);
        }

        return byteArrayOutputStream.toByteArray();
    }

    // offsets are fixed for the version, keyId and payload fields
    static List<byte[]> splitFields(byte[] serializedData) {
        List<byte[]> fields = new LinkedList<>();
        if (serializedData.length < 14) {
            return fields; // cut off before the payload: too few fields
        }
        fields.add(Arrays.copyOfRange(serializedData, 0, 4));
        fields.add(Arrays.copyOfRange(serializedData, 5, 13));
        fields.add(Arrays.copyOfRange(serializedData, 14, serializedData.length));
        return fields;
    }

    /**
     * Uses the helper's internal cipher to decrypt an AES encrypted byte[]
     *
     * @param iv: IV the byte[] field was encrypted with
     * @return decrypted byte[] payload
     */
    byte[] decryptAes(byte[] iv, byte[] key, byte[] encryptedPayload) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES");
        final Cipher cipher = getCipher();
        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(encryptedPayload);
    }

    /**
     * Uses the helper's internal cipher to AES encrypt a byte[]
     *
     * @param keyBytes key the content should be encrypted with
     * @return encrypted byte[] payload
     */
    byte[] encryptAes(byte[] iv, byte[] keyBytes, byte[] decryptedPayload) throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        final SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        final Cipher cipher = getCipher();
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(decryptedPayload);
    }

    public final CryptoPacketFactory<byte[]> createBytesFactory() {
        return new BytesPacketFactory(this, this);
    }

    public final CryptoPacketFactory<String> createStringFactory() {
        return new StringCryptDataFactory(this, this);
    }

    /** the factory for chat message fields (text, author, tour name, photo reference) */
    public final CryptoPacketFactory<String> messageCrypto() {
        return createStringFactory();
    }
}
