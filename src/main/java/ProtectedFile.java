/*
 * Reads and writes a file laid out as a four-byte header, a little-endian version int, a
 * little-endian plaintext length int, and then the AES-CBC ciphertext of the data zero-padded to a
 * multiple of 16 bytes. A key phrase is hashed by generateKey into the static genKey, which
 * encrypt and decrypt both read, so open or setPhrase must run before save. The open method sets
 * the key, reads the three fields, decrypts the rest of the stream and cuts the result back to the
 * stored length. The save method writes the fields, pads the data and encrypts it.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ProtectedFile {

	/**
	 * Written by save; open reads the file's own first four bytes into header and does not compare
	 * them with this.
	 */
	public static byte[] HEADER = { 'A', 'B', 'C', 'D' };
	public static int VERSION_RC4 = 0;
	public static int VERSION_3DES = 1;
	public static int VERSION_AES = 2;

	/**
	 * Static, so the key derived by any instance is the one encrypt, decrypt and all other
	 * instances use; 32 bytes selects AES-256.
	 */
	private static byte[] genKey = new byte[32];
	private byte[] header = new byte[4];
	private int Version = VERSION_AES;
	/**
	 * Plaintext byte count from the file, used to strip the block padding after decryption.
	 */
	private int FileLength;
	private String fileName;
	private byte[] fileData;

	public int getVersion() {
		return Version;
	}

	public void setVersion(int Version) {
		this.Version = Version;
	}

	public String getHeader() {
		return new String(header);
	}

	/**
	 * Zeroes the plaintext before dropping it and wipes the shared key, so the key has to be
	 * derived again before any further encrypt or decrypt call.
	 */
	public void clear() {
		for (int i = 0; i < fileData.length; i++) {
			fileData[i] = 0;
		}
		fileData = null;
		for (int i = 0; i < genKey.length; i++) {
			genKey[i] = 0;
		}
	}

	public void setData(byte[] Data) {
		fileData = Data;
	}

	public byte[] getData() {
		return fileData;
	}

	/**
	 * Big-endian decode; masking each byte with 0xFF stops sign extension of negative bytes from
	 * filling the higher bits.
	 */
	public static int byteArrayToInt(byte[] b) {
		return b[3] & 0xFF | (b[2] & 0xFF) << 8 | (b[1] & 0xFF) << 16
				| (b[0] & 0xFF) << 24;
	}

	public static byte[] intToByteArray(int a) {
		return new byte[] { (byte) ((a >> 24) & 0xFF),
				(byte) ((a >> 16) & 0xFF), (byte) ((a >> 8) & 0xFF),
				(byte) (a & 0xFF) };
	}

	/**
	 * Least significant byte first, the order the file stores its ints in: 2 becomes {2, 0, 0, 0}.
	 */
	public static byte[] bigToLittleEndian(int a) {
		byte[] b = new byte[4];
		byte[] t = intToByteArray(a);

		b[0] = t[3];
		b[1] = t[2];
		b[2] = t[1];
		b[3] = t[0];
		return b;
	}

	/**
	 * Reverses the byte order by writing little-endian and reading big-endian; after
	 * byteArrayToInt turns file bytes 02 00 00 00 into 0x02000000, this yields 2.
	 */
	public static int littleToBigEndian(int a) {
		ByteBuffer buf = ByteBuffer.allocate(4);
		buf.order(ByteOrder.LITTLE_ENDIAN); // convert from BIG to LITTLE
		buf.putInt(a);
		buf.order(ByteOrder.BIG_ENDIAN); // convert from LITTLE to BIG
		return buf.getInt(0);
	}

	/**
	 * With SHA-1 the phrase digest is 20 bytes; it is XORed into one buffer of 0x36 and one of
	 * 0x5C, each buffer is hashed again to 20 bytes, and the first 32 of the 40 concatenated bytes
	 * become genKey. Returns false, leaving genKey unchanged, if the algorithm is unavailable.
	 */
	private boolean generateKey(byte[] Phrase, String Algorithm) {
		MessageDigest md;

		try {
			md = MessageDigest.getInstance(Algorithm);
			byte[] thedigest = md.digest(Phrase);

			// xor the digest into two 64 byte ipad/opad style buffers
			byte[] buffer1 = new byte[64], buffer2 = new byte[64];
			for (int i = 0; i < 64; i++) {
				buffer1[i] = 0x36;
				buffer2[i] = 0x5C;
			}
			for (int i = 0; i < thedigest.length; i++) {
				buffer1[i] = (byte) (buffer1[i] ^ thedigest[i]);
				buffer2[i] = (byte) (buffer2[i] ^ thedigest[i]);
			}

			// create two digests from the buffers
			md = MessageDigest.getInstance(Algorithm);
			byte[] buffer3 = md.digest(buffer1);
			md = MessageDigest.getInstance(Algorithm);
			byte[] buffer4 = md.digest(buffer2);

			// concatenate the buffers into the key
			byte[] buffer5 = new byte[buffer3.length + buffer4.length];
			int idx = 0;
			for (int i = 0; i < buffer3.length; i++) {
				buffer5[idx++] = buffer3[i];
			}
			for (int i = 0; i < buffer4.length; i++) {
				buffer5[idx++] = buffer4[i];
			}

			for (int i = 0; i < genKey.length; i++) {
				genKey[i] = buffer5[i];
			}
			return true;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The no-padding mode needs input whose length is a multiple of 16, which save's zero padding
	 * provides; other lengths make doFinal throw.
	 */
	public static byte[] decrypt(byte[] cipherText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		SecretKeySpec key = new SecretKeySpec(genKey, "AES");
		byte[] iv = new byte[16];

		for (int i = 0; i < 16; i++) {
			iv[i] = 0;
		}

		cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(cipherText);
	}

	public static byte[] encrypt(byte[] plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		SecretKeySpec key = new SecretKeySpec(genKey, "AES");
		byte[] iv = new byte[16];

		for (int i = 0; i < 16; i++) {
			iv[i] = 0;
		}

		cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		return cipher.doFinal(plainText);
	}

	public void setPhrase(byte[] Phrase) {
		generateKey(Phrase, "SHA-1");
	}

	/**
	 * Any version other than AES, or any exception, returns false with fileData left null.
	 */
	public boolean open(String FileName, byte[] Phrase) {

		fileName = FileName;
		fileData = null;

		setPhrase(Phrase);

		try (InputStream is = new FileInputStream(fileName)) {

			// read header
			is.read(header);

			// read version
			byte[] temp = new byte[4];
			is.read(temp);
			Version = littleToBigEndian(byteArrayToInt(temp));

			if (Version != VERSION_AES) {
				return false;
			}

			// read data length
			is.read(temp);
			FileLength = littleToBigEndian(byteArrayToInt(temp));

			// read the encrypted data
			byte[] eData = new byte[is.available()];
			// Everything left after the 12 header bytes is taken as ciphertext.
			is.read(eData);

			// decrypt the data
			byte[] pData = decrypt(eData);

			// copy to data removing any padding
			byte[] fData = new byte[FileLength];
			// Copies only FileLength bytes, dropping save's zero padding, and zeroes each
			// decrypted byte as it is copied.
			for (int i = 0; i < fData.length; i++) {
				fData[i] = pData[i];
				pData[i] = 0; // clear the decrypted data
			}

			// signal open completed successfully
			fileData = fData;
			return true;

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * Needs fileName, fileData and the shared key set beforehand; returns false on any exception.
	 */
	public boolean save() {
		try (OutputStream os = new FileOutputStream(fileName)) {
			os.write(HEADER);
			os.write(bigToLittleEndian(Version));
			os.write(bigToLittleEndian(fileData.length));

			// pad the data with zeros to a multiple of the AES block size
			int len = fileData.length;
			// For 20 bytes xLen is 12 and len becomes 32; for 32 bytes xLen is 16, which is
			// skipped, so len stays 32.
			int xLen = 16 - len % 16;
			if (xLen < 16)
				len += xLen;

			// New arrays start zero-filled, so the bytes after the copied data form the padding.
			byte[] pData = new byte[len];
			System.arraycopy(fileData, 0, pData, 0, fileData.length);
			os.write(encrypt(pData));
			return true;

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Later calls to save() without an argument reuse this path.
	 */
	public boolean save(String FileName) {
		fileName = FileName;
		return save();
	}

}
