/*
 * Checks that the native XXTEANative and the Java XXTEA give identical ciphertext and decrypt each
 * other's output. It also checks that the native side refuses empty, too short or unaligned input
 * with null. Last, DataZipAndEncode's gzip-then-encrypt body must survive a round trip.
 */
package com.pelneren.encrypt;

import com.pelneren.GameElf.Activity.EntryActivity;
import com.pelneren.GameElf.util.DataZipAndEncode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class XXTEANativeTest {
	static {
		// EntryActivity's static block loads the native library, as on the phone.
		new EntryActivity().getClass();
	}

	@Test
	public void nativeAndJavaAgree() {
		byte[] text = "{\"method\":\"live\",\"中文\":1}".getBytes(StandardCharsets.UTF_8);
		byte[] fromNative = XXTEANative.encrypt(text);
		assertArrayEquals(fromNative, XXTEA.encrypt(text));
		assertArrayEquals(text, XXTEA.decrypt(fromNative));
		assertArrayEquals(text, XXTEANative.decrypt(XXTEA.encrypt(text)));
		assertEquals("abc", XXTEANative.decrypt(XXTEA.encrypt("abc")));
		// The string form maps an empty string to an empty string, while empty bytes, below, give
		// null.
		assertEquals("", XXTEANative.encrypt(""));
	}

	@Test
	public void shortOrUnalignedDataIsRefused() {
		// Seven bytes are fewer than two 32-bit words, and nine are not a multiple of four, so
		// both are refused.
		assertNull(XXTEANative.decrypt(new byte[7]));
		assertNull(XXTEANative.decrypt(new byte[9]));
		assertNull(XXTEANative.encrypt(new byte[0]));
		// one to three bytes still make two words
		assertArrayEquals(new byte[] { 5 }, XXTEANative.decrypt(XXTEANative.encrypt(new byte[] { 5 })));
		// data that does not decrypt to a padded text gives nothing
		byte[] broken = XXTEANative.encrypt("abc".getBytes(StandardCharsets.UTF_8));
		// Flipping one bit leaves a block that no longer decrypts to padded text, and both
		// implementations then return null.
		broken[0] ^= 1;
		assertNull(XXTEANative.decrypt(broken));
		assertNull(XXTEA.decrypt(broken));
		assertNull(XXTEANative.decrypt(new byte[16]));
	}

	@Test
	public void bodyRoundTrips() {
		byte[] body = "{\"ts\":\"2026-01-01 00:00:00\"}".getBytes(StandardCharsets.UTF_8);
		// Outgoing bodies are gzipped and then encrypted; coming back they are decoded and then
		// unzipped, in the reverse order.
		byte[] sent = DataZipAndEncode.encrypt(DataZipAndEncode.gzipByteArray(body));
		assertArrayEquals(body, DataZipAndEncode.unzipByteArray(DataZipAndEncode.decode(sent)));
	}
}
