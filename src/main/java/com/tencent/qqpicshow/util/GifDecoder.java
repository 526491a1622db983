/*
 * Decodes a GIF into ARGB Bitmaps, one per image, with a parallel list of delays. read buffers the
 * whole input, readHeader takes the screen size and global colour table and allocates one canvas,
 * and readContents walks the blocks. A graphic control extension sets disposal, transparency and
 * delay for the next image, which readImage LZW-decodes, paints onto the shared canvas, turns into
 * a frame and then disposes. Input bytes and canvas are dropped after each read; frames stay until
 * recycle or the next read.
 */
package com.tencent.qqpicshow.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Decodes a GIF (87a or 89a) into fully composed ARGB frames: global and local colour tables,
 * LZW image data, interlacing, transparency, disposal methods and frame delays.
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;
	public static final int STATUS_OPEN_ERROR = 2;

	/**
	 * 4096 is the number of codes 12-bit LZW allows, the GIF maximum; it sizes the prefix, suffix
	 * and output stack tables.
	 */
	private static final int MAX_STACK_SIZE = 4096;
	/** Delay used for frames that give none, in milliseconds. */
	private static final int DEFAULT_DELAY = 100;

	/**
	 * At -1 or 0, createFrame leaves each Bitmap's density as created.
	 */
	private int density = -1;
	private int status;
	private byte[] data;
	private int pos;

	private int width;
	private int height;
	private int[] globalTable;

	// graphic control extension of the next image
	private int dispose;
	private boolean transparency;
	private int transIndex;
	private int delay;

	private int[] canvas;
	private final List<Bitmap> frames = new ArrayList<Bitmap>();
	private final List<Integer> delays = new ArrayList<Integer>();

	public void setDensity(int density) {
		this.density = density;
	}

	public int read(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return read(in);
		} catch (IOException e) {
			return status = STATUS_OPEN_ERROR;
		}
	}

	/**
	 * Reads the whole stream; returns STATUS_OK when at least one frame was decoded.
	 */
	public int read(InputStream is) {
		// Clearing first means a failed read reports no frames rather than those of an earlier
		// read.
		frames.clear();
		delays.clear();
		if (is == null) {
			return status = STATUS_OPEN_ERROR;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = is.read(buffer)) > 0) {
				bos.write(buffer, 0, n);
			}
			data = bos.toByteArray();
		} catch (IOException e) {
			return status = STATUS_OPEN_ERROR;
		}
		pos = 0;
		status = STATUS_OK;
		// readHeader throws this same exception for a non-GIF after setting the format error, so
		// both cases stop here.
		try {
			readHeader();
			readContents();
		} catch (ArrayIndexOutOfBoundsException e) {
			// a truncated file keeps the frames decoded so far
		}
		data = null;
		canvas = null;
		// Zero frames is a format error even without an exception, for instance input that ends
		// right after the header.
		if (frames.isEmpty()) {
			status = STATUS_FORMAT_ERROR;
		}
		return status;
	}

	public int getFrameCount() {
		return frames.size();
	}

	public Bitmap getFrame(int n) {
		return n >= 0 && n < frames.size() ? frames.get(n) : null;
	}

	/** Delay of frame n in milliseconds, -1 for a frame that does not exist. */
	public int getDelay(int n) {
		return n >= 0 && n < delays.size() ? delays.get(n) : -1;
	}

	/** The first frame. */
	public Bitmap getBitmap() {
		return getFrame(0);
	}

	public void recycle() {
		for (Bitmap frame : frames) {
			if (frame != null && !frame.isRecycled()) {
				frame.recycle();
			}
		}
		frames.clear();
		delays.clear();
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		// Little-endian: bytes 0x40 then 0x01 give 0x0140, which is 320.
		return readByte() | (readByte() << 8);
	}

	private void readHeader() {
		// Only the GIF prefix is checked; the 87a or 89a version is not.
		String id = new String(data, 0, Math.min(6, data.length));
		if (!id.startsWith("GIF")) {
			status = STATUS_FORMAT_ERROR;
			throw new ArrayIndexOutOfBoundsException("not a GIF");
		}
		pos = 6;
		width = readShort();
		height = readShort();
		int packed = readByte();
		readByte(); // background colour index
		readByte(); // pixel aspect ratio
		if ((packed & 0x80) != 0) {
			// The low three bits n give 2 << n colours: 0 gives 2, 7 gives 256.
			globalTable = readColorTable(2 << (packed & 7));
		}
		canvas = new int[width * height];
	}

	private int[] readColorTable(int colors) {
		// Always 256 entries, so any 8-bit pixel index is in range; entries past the table's own
		// size stay 0, fully transparent.
		int[] table = new int[256];
		for (int i = 0; i < colors; i++) {
			int r = readByte();
			int g = readByte();
			int b = readByte();
			table[i] = 0xff000000 | (r << 16) | (g << 8) | b;
		}
		return table;
	}

	private void readContents() {
		while (true) {
			int code = readByte();
			// 0x2C opens an image descriptor and 0x21 an extension; label 0xF9 marks graphic
			// control, and other extensions are skipped sub-block by sub-block.
			if (code == 0x2C) {
				readImage();
			} else if (code == 0x21) {
				int label = readByte();
				if (label == 0xF9) {
					readGraphicControl();
				} else {
					skipBlocks();
				}
			} else {
				// 0x3B trailer, or anything unknown ends the stream
				return;
			}
		}
	}

	private void readGraphicControl() {
		readByte(); // block size
		int packed = readByte();
		dispose = (packed >> 2) & 7;
		transparency = (packed & 1) != 0;
		// The delay is stored in hundredths of a second; 5 becomes 50 ms.
		delay = readShort() * 10;
		transIndex = readByte();
		readByte(); // block terminator
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0) {
			pos += size;
		}
	}

	private byte[] readBlocks() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			out.write(data, pos, size);
			pos += size;
		}
		return out.toByteArray();
	}

	private void readImage() {
		int ix = readShort();
		int iy = readShort();
		int iw = readShort();
		int ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		int minCodeSize = readByte();
		byte[] pixels = decodeLzw(minCodeSize, readBlocks(), iw * ih);
		// With neither a local nor a global table no frame is added, and status stays a format
		// error even if later images decode.
		if (table == null) {
			status = STATUS_FORMAT_ERROR;
		} else {
			// Disposal 3 restores the canvas to how it was before this image, so it is saved
			// before drawing.
			int[] previous = dispose == 3 ? canvas.clone() : null;
			drawImage(pixels, table, ix, iy, iw, ih, interlace);
			frames.add(createFrame());
			delays.add(delay > 0 ? delay : DEFAULT_DELAY);
			if (dispose == 2) {
				clearArea(ix, iy, iw, ih);
			} else if (dispose == 3) {
				canvas = previous;
			}
		}
		// Graphic control values apply to one image only.
		dispose = 0;
		transparency = false;
		delay = 0;
	}

	private void drawImage(byte[] pixels, int[] table, int ix, int iy, int iw, int ih, boolean interlace) {
		// Interlaced rows come in four passes: every 8th from 0, every 8th from 4, every 4th from
		// 2, every 2nd from 1. For ih = 10 the order is 0, 8, 4, 2, 6, 1, 3, 5, 7, 9.
		int pass = 1;
		int inc = 8;
		int iline = 0;
		for (int i = 0; i < ih; i++) {
			int line = i;
			if (interlace) {
				if (iline >= ih) {
					pass++;
					switch (pass) {
					case 2:
						iline = 4;
						break;
					case 3:
						iline = 2;
						inc = 4;
						break;
					default:
						iline = 1;
						inc = 2;
						break;
					}
				}
				line = iline;
				iline += inc;
			}
			int y = line + iy;
			// ix and iy come from readShort and are never negative, so only the bottom and right
			// edges need checks.
			if (y < 0 || y >= height) {
				continue;
			}
			for (int j = 0; j < iw; j++) {
				int x = j + ix;
				if (x >= width) {
					break;
				}
				// Source pixels are read in decode order i, while the target row is the interlaced
				// line.
				int index = pixels[i * iw + j] & 0xff;
				// A transparent index leaves the earlier canvas pixel showing.
				if (transparency && index == transIndex) {
					continue;
				}
				canvas[y * width + x] = table[index];
			}
		}
	}

	private void clearArea(int ix, int iy, int iw, int ih) {
		// restore to background: the area becomes transparent, as browsers do
		for (int y = Math.max(iy, 0); y < Math.min(iy + ih, height); y++) {
			// Both ends are clamped to the canvas, so an image reaching past the edge clears only
			// the visible part.
			Arrays.fill(canvas, y * width + Math.max(ix, 0), y * width + Math.min(ix + iw, width), 0);
		}
	}

	private Bitmap createFrame() {
		Bitmap frame = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
		if (density > 0) {
			frame.setDensity(density);
		}
		return frame;
	}

	/**
	 * Variable-length-code LZW decoding as GIF uses it; missing codes leave pixels at index 0.
	 */
	private static byte[] decodeLzw(int minCodeSize, byte[] block, int npix) {
		byte[] pixels = new byte[npix];
		short[] prefix = new short[MAX_STACK_SIZE];
		byte[] suffix = new byte[MAX_STACK_SIZE];
		byte[] stack = new byte[MAX_STACK_SIZE + 1];

		// For minCodeSize 8: clear is 256, end 257, the first free code 258, and codes start 9
		// bits wide with mask 511.
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int available = clear + 2;
		int oldCode = -1;
		int codeSize = minCodeSize + 1;
		int codeMask = (1 << codeSize) - 1;
		for (int code = 0; code < clear; code++) {
			suffix[code] = (byte) code;
		}

		int datum = 0;
		int bits = 0;
		int first = 0;
		int top = 0;
		int pi = 0;
		int bi = 0;
		while (pi < npix) {
			if (top == 0) {
				// Bits are packed least significant first, so each new byte goes above the bits
				// still held.
				if (bits < codeSize) {
					if (bi >= block.length) {
						break;
					}
					datum |= (block[bi++] & 0xff) << bits;
					bits += 8;
					continue;
				}
				int code = datum & codeMask;
				datum >>= codeSize;
				bits -= codeSize;
				// A code may equal available, the one case of a code not yet in the table;
				// anything larger, or the end code, stops decoding.
				if (code > available || code == end) {
					break;
				}
				if (code == clear) {
					codeSize = minCodeSize + 1;
					codeMask = (1 << codeSize) - 1;
					available = clear + 2;
					oldCode = -1;
					continue;
				}
				// The first code after a clear is a single pixel value and adds no table entry.
				if (oldCode == -1) {
					stack[top++] = suffix[code];
					oldCode = code;
					first = code;
					continue;
				}
				int inCode = code;
				// The string for the next free code is the previous string plus that string's
				// first pixel.
				if (code == available) {
					stack[top++] = (byte) first;
					code = oldCode;
				}
				// The prefix chain gives a string's pixels last first; popping the stack below
				// reverses them.
				while (code > clear) {
					stack[top++] = suffix[code];
					code = prefix[code];
				}
				first = suffix[code] & 0xff;
				stack[top++] = (byte) first;
				// At 4096 entries the table is full: no codes are added and the width stays at 12
				// bits until a clear.
				if (available < MAX_STACK_SIZE) {
					prefix[available] = (short) oldCode;
					suffix[available] = (byte) first;
					available++;
					// Width grows when the next free code reaches a power of two: available 512
					// with mask 511 gives 0, so codes become 10 bits with mask 1023.
					if ((available & codeMask) == 0 && available < MAX_STACK_SIZE) {
						codeSize++;
						codeMask += available;
					}
				}
				oldCode = inCode;
			}
			// One pixel is written per loop pass, so a new code is read only after the stack is
			// empty.
			top--;
			pixels[pi++] = stack[top];
		}
		return pixels;
	}
}
