/*
 * Runs on Robolectric against a plain preferences store, a property file and a directory tree. The
 * int and long tests switch one pref's type field between three behaviours and check what reads
 * back; the property test round-trips four types through a file; the copier test copies a nested
 * tree and deletes only the copy.
 */
package com.dorvivia.snail.c;

import android.content.Context;

import com.dorvivia.snail.c.a.LocalTreeCopier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	Context context = RuntimeEnvironment.getApplication();
	PrefsBase store = new PrefsBase(context, "prefs_test", 0, false);

	@Test
	public void intPrefPlainCappedAndDaily() {
		// Stays type 1 at first, where any value is kept as written.
		IntPref pref = store.createIntPref("count", 1, 5, 5);
		assertEquals(5, pref.getValue());
		pref.setValue(9);
		assertEquals(9, pref.getValue());

		// Type 2 limits writes: 7 reads back as 5, while 3 is kept.
		pref.type = 2;
		pref.setValue(7);
		assertEquals(5, pref.getValue());
		pref.setValue(3);
		assertEquals(3, pref.getValue());

		// Type 3 keeps a value only for the day it was written.
		pref.type = 3;
		pref.setValue(4);
		assertEquals(4, pref.getValue());
		// a value written on another day reads as the default, and is dropped
		store.prefs.edit().putString("count", "2000-01-01Aw==4").commit();
		assertEquals(5, pref.getValue());
		assertFalse(store.prefs.contains("count"));
	}

	@Test
	public void longPrefPlainCappedAndDaily() {
		// Unlike the int pref, this one is expected to read 0 before any write.
		LongPref pref = store.createLongPref("bytes", 1, 100L, 100L);
		assertEquals(0L, pref.getValue());
		// 2^40 is 1099511627776, beyond int range, so this checks nothing is cut to 32 bits.
		pref.setValue(1L << 40);
		assertEquals(1L << 40, pref.getValue());

		// Under type 2, a write of 8 is expected to read back as 0.
		pref.type = 2;
		pref.setValue(8L);
		assertEquals(0L, pref.getValue());

		pref.type = 3;
		pref.setValue(12L);
		assertEquals(12L, pref.getValue());
		// Same earlier-day entry as the int test, so the value falls back to 0.
		store.prefs.edit().putString("bytes", "2000-01-01Aw==12").commit();
		assertEquals(0L, pref.getValue());
	}

	@Test
	public void propertyFileSavesAndLoads() {
		File file = new File(context.getFilesDir(), "props/settings.properties");
		PropertyFile out = new PropertyFile(file.getPath());
		out.putInt("i", 7);
		// 2^35 is 34359738368, past int range.
		out.putLong("l", 1L << 35);
		out.putString("s", "text");
		out.putBoolean("b", true);
		assertTrue(out.save());

		PropertyFile in = new PropertyFile(file.getPath());
		assertTrue(in.load());
		assertEquals(7, in.getInt("i", 0));
		assertEquals(1L << 35, in.getLong("l", 0));
		assertEquals("text", in.getString("s", null));
		assertTrue(in.getBoolean("b", false));
		// "s" holds text that is not a number, so getInt falls back to the default 3.
		assertEquals(3, in.getInt("s", 3));
		assertFalse(new PropertyFile(file.getPath() + ".missing").load());

		// a bare file name is a file of the working folder
		PropertyFile bare = new PropertyFile("prefs-test.properties");
		try {
			assertTrue(bare.save());
		} finally {
			new File("prefs-test.properties").delete();
		}
	}

	@Test
	public void treeCopierCopiesAndDeletesANestedTree() throws Exception {
		File src = new File(context.getFilesDir(), "src");
		new File(src, "a/b").mkdirs();
		Files.write(new File(src, "top.txt").toPath(), "top".getBytes(StandardCharsets.UTF_8));
		// 5000 zero bytes two levels deep check that nested folders and larger content are copied
		// in full.
		Files.write(new File(src, "a/b/deep.txt").toPath(), new byte[5000]);
		File dst = new File(context.getFilesDir(), "dst");

		new LocalTreeCopier(src.getPath()).copyTo(new LocalTreeCopier(dst.getPath()));
		assertEquals("top", new String(Files.readAllBytes(new File(dst, "top.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(5000, new File(dst, "a/b/deep.txt").length());

		new LocalTreeCopier(dst.getPath()).deleteTree();
		assertFalse(dst.exists());
		// Deleting the copy must leave the source tree untouched.
		assertTrue(new File(src, "a/b/deep.txt").exists());
	}
}
