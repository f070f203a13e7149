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
		for (short eEncryption = 1; eEncryption <= 2; eEncryption++)
		{
			BifCipher writer = new BifCipher(null, 8, eEncryption, 0, "secret");
			byte[] filePass = new byte[writer.getSizeOfFILEPASS()];
			assertEquals(filePass.length, writer.getFILEPASS(filePass, 0));

			// two records, the second crossing a 1024 byte block; a bound sheet keeps its first
			// 4 bytes plain
			byte[] plain = data(3000);
			byte[] b = plain.clone();
			writer.nextRecord(100, 1000);
			writer.encrypt(b, 0, 1000);
			writer.nextRecord(1104, 2000);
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

	@Test
	public void theZippedPartOfAnF1FileGoesThroughTheCipherStreams() throws Exception
	{
		BifCipher writer = new BifCipher(null, 8, (short) 2, 0, "pw");
		byte[] filePass = new byte[writer.getSizeOfFILEPASS()];
		writer.getFILEPASS(filePass, 0);

		ByteArrayStream file = new ByteArrayStream();
		EncryptedOutputStream out = new EncryptedOutputStream(file, writer);
		byte[] plain = data(2500);
		out.write(plain, 0, 1200);
		out.write(plain, 1200, 1300);
		out.release();

		file.seek(0);
		BifCipher reader = new BifCipher(null, filePass.length, filePass, 0, filePass.length, "pw");
		EncryptedInputStream in = new EncryptedInputStream(file, reader);
		byte[] b = new byte[plain.length];
		int n = 0;
		while (n < b.length)
			n += in.read(b, n, b.length - n);
		in.release();
		assertArrayEquals(plain, b);
	}
}
