package com.dradetia.core.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.obvavia.virginmobilefreefest.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class HelpersTest {

	@Test
	public void skinColoursParseWithAndWithoutAlpha() {
		assertEquals(0xFF40FF00, ColorUtils.parseColor("FF40FF00"));
		assertEquals(Color.TRANSPARENT, ColorUtils.parseColor("00000000"));
		assertEquals(0xFF000000, ColorUtils.parseColor("000000"));
		assertEquals(Color.TRANSPARENT, ColorUtils.parseColor("nothex"));
		assertEquals(128, ColorUtils.parseAlpha("80FFFFFF"));
		assertEquals(0xFFEFEFEF, ColorUtils.parseSecondaryColor("FFFFFFFF"));
		assertEquals(0xFF101010, ColorUtils.parseSecondaryColor("FF000000"));
	}

	@Test
	public void feedDatesParseInRssAndIsoFormsOrGiveNull() {
		assertEquals(1212491130000L, DateParser.parse("Tue, 03 Jun 2008 11:05:30 GMT").getTime());
		assertEquals(1338575400000L, DateParser.parse("2012-06-01T18:30:00+0000").getTime());
		assertEquals(1338575400000L, DateParser.parse("2012-06-01T18:30:00Z").getTime());
		assertNull(DateParser.parse("yesterday"));
		assertNull(DateParser.parse("2012-06-01T18:30:00+0000 and more"));
	}

	/** Downloads live under the cache root, skins and photos under the files root. */
	@Test
	public void directoriesSitUnderTheirRootAndAreCreated() {
		Context context = RuntimeEnvironment.getApplication();
		File skins = FileUtils.getDirectory(context, "skins", false, true);
		File feeds = FileUtils.getDirectory(context, "feeds", "Feedinator/12/3", true, false);
		assertTrue(skins.isDirectory());
		assertTrue(new File(skins, ".nomedia").exists());
		assertEquals(new File(FileUtils.getRootDirectory(context, false), "skins"), skins);
		assertEquals(new File(FileUtils.getRootDirectory(context, true), "feeds/Feedinator/12/3"), feeds);
		assertNotEquals(FileUtils.getRootDirectory(context, false), FileUtils.getRootDirectory(context, true));
		assertTrue(FileUtils.delete(FileUtils.getRootDirectory(context, true)));
	}
}
