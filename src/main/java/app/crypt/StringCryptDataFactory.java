/*
 * Converts between string bodies and StringPacket objects. parse splits a received body into
 * version, key id and payload, checks them, and returns null with a warning on any fault.
 * encryptWith runs CryptoHelper.deflate on the text, then cipher.encryptAes with the given key and
 * IV, passes the result through CryptoHelper.prependIv and Base64-encodes it into a version 0
 * packet.
 */
package app.crypt;

import app.log.Logger;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

class StringCryptDataFactory extends CryptoPacketFactory<String>
{
	/**
	 * Used only by encryptWith to encrypt outgoing data.
	 */
	private CryptoHelper cipher;
	/**
	 * Handed to every packet this factory creates, whether parsed or encrypted.
	 */
	private final CryptoHelper keyHelper;


	StringCryptDataFactory(CryptoHelper cipher, CryptoHelper keyHelper)
	{
		this.cipher = cipher;
		this.keyHelper = keyHelper;
	}


	@Override
	public boolean isEmpty(String data)
	{
		return data == null || data.isEmpty();
	}


	// Body fields: protocol version, key id, payload
	@Override
	public CryptoPacket<String> parse(String body, String name)
	{
		// split treats SEPARATOR as a regular expression and drops trailing empty fields, so a
		// body whose payload is empty yields two fields and is rejected. Any fields after the
		// third are ignored.
		String[] fields = body.split(CryptoHelper.SEPARATOR);
		if (fields.length < 3)
		{
			Logger.getLogger()
					.warn(
							4,
							"StringCryptDataFactory",
							"Faulty Transmission received! " +
									"Too few fields provided for field '" + name +
									"'. Expected: 3. " +
									"Actual: " + fields.length);
			// null marks a rejected body, so callers must check for it.
			return null;
		}

		try
		{
		// Only version 0 is accepted. A non-numeric version is caught below and gives null.
		if (Integer.parseInt(fields[0]) != 0)
		{
			Logger.getLogger()
					.warn(
							4,
							"StringCryptDataFactory",
							"Faulty Transmission received! " +
									"Bad protocol version...");
			return null;
		}

			// fields[1] must parse as a long key id. A non-numeric id also lands in the catch and
			// gives null.
			return new StringPacket(Integer.parseInt(fields[0]),
									Long.parseLong(fields[1]),
									fields[2],
									this.keyHelper);
		}
		catch (NumberFormatException e)
		{
			Logger.getLogger()
					.warn(
							4,
							"StringCryptDataFactory",
							"Faulty Transmission received! " +
									"Couldn't create CryptMessage container...");
			return null;
		}
	}


	@Override
	public CryptoPacket<String> encryptWith(long keyId, byte[] key, String data, byte[] iv)
			throws IOException, InvalidAlgorithmParameterException,
			InvalidKeyException, BadPaddingException,
			IllegalBlockSizeException
	{
		byte[] crypted = cipher.encryptAes(key,
										   iv,
										   CryptoHelper.deflate(data));
		byte[] fin = CryptoHelper.prependIv(key, crypted);
		// Packets built here always carry version 0, the only version parse accepts.
		return new StringPacket(0,
								keyId,
								CryptoHelper.base64Encode(fin),
								this.keyHelper);
	}
}
