/*
 * Builds a tiny GIF byte by byte and checks that GifDecoder reads its frames, turns delays in
 * hundredths of a second into milliseconds, and draws each frame over the one before. The checks
 * also cover a local colour table, transparency, and input that is not a GIF. The helpers all
 * append to the one shared buffer, so the order of calls is the order of the bytes.
 */
package com.tencent.qqpicshow.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
	/**
	 * Colour index 3 is transparent in both frames; it would be black in the global table and
	 * white in the local one.
	 */
	private static final int TRANSPARENT = 3;

	private final ByteArrayOutputStream gif = new ByteArrayOutputStream();

	private void bytes(int... values) {
		for (int value : values) {
			gif.write(value);
		}
	}

	private void shorts(int... values) {
		for (int value : values) {
			// Little-endian: 300 is written as 0x2C then 0x01.
			bytes(value & 0xff, value >> 8);
		}
	}

	private void colors(int... rgbs) {
		for (int rgb : rgbs) {
			bytes(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
		}
	}

	/** A graphic control with transparency and the delay in hundredths of a second. */
	private void control(int delay) {
		// Extension introducer, graphic-control label, block size 4, and packed 0x05: bit 0 sets
		// transparency and bits 2–4 hold disposal 1, which leaves the frame in place under the
		// next one.
		bytes(0x21, 0xF9, 4, 0x05);
		shorts(delay);
		bytes(TRANSPARENT, 0);
	}

	/**
	 * Image data with a code size of 2: each pair of pixels follows a clear code, so the codes stay
	 * three bits wide.
	 */
	private void pixels(int... indexes) {
		long bits = 0;
		int count = 0;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int i = 0; i <= indexes.length; i++) {
			// A clear (4) goes before each even pixel, and one extra step writes the end code (5).
			// For pixels(3, 1), the codes 4, 3, 1, 5 pack to 0xA5C.
			int code = i == indexes.length ? 5 : (i % 2 == 0 ? 4 : -1);
			for (int c : code == -1 ? new int[] {indexes[i]} : i == indexes.length ? new int[] {5}
					: new int[] {4, indexes[i]}) {
				// Codes are packed low bit first, so 0xA5C comes out as byte 0x5C, and the 4
				// leftover bits give 0x0A.
				bits |= (long) c << count;
				count += 3;
				while (count >= 8) {
					data.write((int) (bits & 0xff));
					bits >>= 8;
					count -= 8;
				}
			}
		}
		if (count > 0) {
			data.write((int) bits);
		}
		// Minimum code size 2, then a single sub-block, which is enough while the data stays under
		// 256 bytes.
		bytes(2, data.size());
		gif.write(data.toByteArray(), 0, data.size());
		bytes(0);
	}

	@Test
	public void composesFramesWithLocalColoursTransparencyAndDelays() {
		int[] global = {Color.RED, Color.GREEN, Color.BLUE, Color.BLACK};
		int[] local = {Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE};
		gif.write('G');
		gif.write('I');
		gif.write('F');
		bytes('8', '9', 'a');
		shorts(4, 2);
		// 0x81 means a global table is present with size field 1, so 2^(1+1) = 4 colours.
		bytes(0x81, 0, 0);
		colors(global);
		// frame 1: the whole 4x2 screen, its last pixel transparent
		control(20);
		bytes(0x2C);
		shorts(0, 0, 4, 2);
		bytes(0);
		// Row 0 is red, green, blue, red; row 1 is green, blue, red and transparent.
		pixels(0, 1, 2, 0, 1, 2, 0, TRANSPARENT);
		// frame 2: a 2x1 patch at (1,1) with its own colours, the first pixel transparent
		control(30);
		bytes(0x2C);
		shorts(1, 1, 2, 1);
		bytes(0x81);
		colors(local);
		pixels(TRANSPARENT, 1);
		bytes(0x3B);

		GifDecoder decoder = new GifDecoder();
		assertEquals(0, decoder.read(new ByteArrayInputStream(gif.toByteArray())));
		assertEquals(2, decoder.getFrameCount());
		// Delays of 20 and 30 hundredths of a second read as 200 and 300 ms.
		assertEquals(200, decoder.getDelay(0));
		assertEquals(300, decoder.getDelay(1));

		Bitmap first = decoder.getFrame(0);
		assertEquals(4, first.getWidth());
		assertEquals(2, first.getHeight());
		assertEquals(Color.RED, first.getPixel(0, 0));
		assertEquals(Color.BLUE, first.getPixel(2, 0));
		assertEquals(Color.BLUE, first.getPixel(1, 1));
		assertEquals(0, Color.alpha(first.getPixel(3, 1)));

		Bitmap second = decoder.getFrame(1);
		assertEquals(Color.RED, second.getPixel(0, 0));
		// (1,1) is transparent in the patch, so frame 1's blue shows through; (2,1) is local index
		// 1, cyan.
		assertEquals(Color.BLUE, second.getPixel(1, 1));
		assertEquals(Color.CYAN, second.getPixel(2, 1));
		assertEquals(0, Color.alpha(second.getPixel(3, 1)));
		assertEquals(first.getPixel(0, 0), decoder.getBitmap().getPixel(0, 0));
	}

	@Test
	public void aFileThatIsNotAGifIsAFormatError() {
		GifDecoder decoder = new GifDecoder();
		// The bytes lack the GIF signature.
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR, decoder.read(new ByteArrayInputStream("not a gif".getBytes())));
		assertEquals(0, decoder.getFrameCount());
	}
}
