package com.f1j.ss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.f1j.io.ByteArrayStream;
import com.f1j.io.EncryptedInputStream;
import com.f1j.io.EncryptedOutputStream;
import com.f1j.util.F1Exception;

import java.util.Arrays;

import org.junit.Test;

/**
 * Files with an open password: what the writer's cipher encrypts, the cipher read from the file
 * pass data decrypts with the right password, and a wrong password is refused.
 */
public class BifCipherTest
{
	private static byte[] data(int n)
	{
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (i * 31 + 7);
		return b;
	}

	@Test
	public void recordsDecryptByTheirStreamPosition() throws Exception
	{
		// Both cipher kinds, 1 and 2.
		for (short eEncryption = 1; eEncryption <= 2; eEncryption++)
		{
			BifCipher writer = new BifCipher(null, 8, eEncryption, 0, "secret");
			byte[] filePass = new byte[writer.getSizeOfFILEPASS()];
			assertEquals(filePass.length, writer.getFILEPASS(filePass, 0));

			// two records, the second crossing a 1024 byte block; a bound sheet keeps its first
			// 4 bytes plain
			byte[] plain = data(3000);
			byte[] b = plain.clone();
			// nextRecord takes the record's stream position and length.
			writer.nextRecord(100, 1000);
			writer.encrypt(b, 0, 1000);
			// 1104 is 100 + 1000 + 4 for the record header; the record crosses the block boundary
			// at 2048.
			writer.nextRecord(1104, 2000);
			// cycle(4) keeps bytes 1000 to 1003 plain, so encryption starts at 1004.
			writer.cycle(4);
			writer.encrypt(b, 1004, 1996);
			assertFalse(Arrays.equals(plain, b));

			// read back out of order, as a reader that skipped the first record would
			BifCipher reader = new BifCipher(null, 0, filePass, 0, filePass.length, "secret");
			reader.nextRecord(1104, 2000);
			reader.cycle(4);
			reader.decrypt(b, 1004, 1996);
			reader.nextRecord(100, 1000);
			reader.decrypt(b, 0, 1000);
			assertArrayEquals(plain, b);
			// The cipher kind comes from the file pass data, not from the reader.
			assertEquals(eEncryption, reader.m_eCipher);

			try
			{
				new BifCipher(null, 0, filePass, 0, filePass.length, "Secret");
				fail("a wrong password opened the file");
			}
			catch (F1Exception e)
			{
				assertEquals(64, e.getError());
			}
		}
	}

	/**
	 * The weak cipher is the XOR obfuscation of the file format: the file pass data and a number
	 * record (row 0, column 0, 77.25 at stream position 1699) as another program wrote them with
	 * the password "secret".
	 */
	@Test
	public void theWeakCipherIsTheXorObfuscationOfTheFileFormat() throws Exception
	{
		byte[] filePass = { 0, 0, 0x4d, 0x01, (byte) 0xa7, (byte) 0xda };
		byte[] record = { (byte) 0xba, 0x7b, 0x7f, 0x59, 0x3c, 0x59, 0x7f, 0x7a, (byte) 0xc0, (byte) 0xa6, (byte) 0xdf, 0x15, 0x58, 0x1f };
		BifCipher writer = new BifCipher(null, 8, (short) 1, 0, "secret");
		byte[] b = new byte[writer.getSizeOfFILEPASS()];
		writer.getFILEPASS(b, 0);
		assertArrayEquals(filePass, b);

		b = record.clone();
		BifCipher reader = new BifCipher(null, 0, filePass, 0, filePass.length, "secret");
		reader.nextRecord(1699, b.length);
		reader.decrypt(b, 0, b.length);
		// The record's fields are little-endian, as the file format stores them.
		java.nio.ByteBuffer number = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		assertEquals(0, number.getInt(0));
		assertEquals(77.25, number.getDouble(6), 0);
		// Encrypting the decrypted record at the same position must give the other program's bytes
		// back.
		writer.nextRecord(1699, b.length);
		writer.encrypt(b, 0, b.length);
		assertArrayEquals(record, b);
	}

	@Test
	public void theZippedPartOfAnF1FileGoesThroughTheCipherStreams() throws Exception
	{
		BifCipher writer = new BifCipher(null, 8, (short) 2, 0, "pw");
		byte[] filePass = new byte[writer.getSizeOfFILEPASS()];
		writer.getFILEPASS(filePass, 0);

		ByteArrayStream file = new ByteArrayStream();
		EncryptedOutputStream out = new EncryptedOutputStream(file, writer);
		byte[] plain = data(2500);
		// Two writes of 1200 and 1300 bytes cross the 1024 byte block boundary mid-write.
		out.write(plain, 0, 1200);
		out.write(plain, 1200, 1300);
		out.release();

		file.seek(0);
		BifCipher reader = new BifCipher(null, filePass.length, filePass, 0, filePass.length, "pw");
		EncryptedInputStream in = new EncryptedInputStream(file, reader);
		byte[] b = new byte[plain.length];
		int n = 0;
		// read may return fewer bytes than asked for, so it loops until all are in.
		while (n < b.length)
			n += in.read(b, n, b.length - n);
		in.release();
		assertArrayEquals(plain, b);
	}
}
