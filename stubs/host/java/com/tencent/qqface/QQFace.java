/*
 * Stand-in for the native face renderer of the host. For each emoticon it composes every frame
 * from its layerA image, the face photo cut out by the mask and its layerC image, writes the frames
 * as an animated GIF (encoded with javax.imageio) to the emoticon's output path, and reports each
 * emoticon to the named callback by reflection. It does none of the native renderer's face fitting.
 */
package com.tencent.qqface;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

public class QQFace {
	public static final int OK = 0;
	public static final int ERR_ARGS = -1;
	public static final int ERR_BITMAP = -3;
	public static final int ERR_MASK = -4;
	/** Reported for one emoticon whose layer image cannot be read. */
	public static final int ERR_LAYER = -3;
	/** Reported for one emoticon whose GIF cannot be written. */
	public static final int ERR_WRITE = -5;

	private static final String BLANK_FRAME = "blank_frame";
	private static final int FRAME_DELAY_CS = 10;

	/**
	 * The mask is the size of the photo and transparent where the face shows. Returns OK once every
	 * emoticon has been reported, or an error code before any is.
	 */
	public static int DynamicEmotionWithMask(Bitmap image, Bitmap mask, String[][] layerA, String[] configs,
			String[][] layerC, String[] outputs, float[] points, String callbackClass, String callbackMethod,
			int gifQuality) {
		if (image == null || mask == null || layerA == null || layerC == null || outputs == null
				|| layerA.length != outputs.length || layerC.length != outputs.length || points == null
				|| points.length < 4 || callbackClass == null || callbackMethod == null) {
			return ERR_ARGS;
		}
		Method callback;
		try {
			callback = Class.forName(callbackClass.replace('/', '.')).getMethod(callbackMethod, int.class, int.class,
					int.class);
		} catch (Exception e) {
			return ERR_ARGS;
		}
		if (image.isRecycled() || mask.isRecycled()) {
			return ERR_BITMAP;
		}
		if (image.getWidth() != mask.getWidth() || image.getHeight() != mask.getHeight()) {
			return ERR_MASK;
		}
		Bitmap face = cutFace(image, mask);
		for (int i = 0; i < outputs.length; i++) {
			int result;
			try {
				result = writeGif(face, layerA[i], layerC[i], new File(outputs[i]));
			} catch (IOException e) {
				result = ERR_WRITE;
			}
			try {
				callback.invoke(null, i, result, gifQuality);
			} catch (Exception e) {
				return ERR_ARGS;
			}
		}
		face.recycle();
		return OK;
	}

	private static Bitmap cutFace(Bitmap image, Bitmap mask) {
		Bitmap face = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(face);
		canvas.drawBitmap(image, 0, 0, null);
		Paint paint = new Paint();
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		canvas.drawBitmap(mask, 0, 0, paint);
		return face;
	}

	private static boolean isImage(String[] layer, int frame) {
		return layer != null && frame < layer.length && !layer[frame].trim().isEmpty()
				&& !BLANK_FRAME.equals(layer[frame]);
	}

	private static int writeGif(Bitmap face, String[] layerA, String[] layerC, File output) throws IOException {
		int frames = Math.max(1, Math.max(layerA == null ? 0 : layerA.length, layerC == null ? 0 : layerC.length));
		Bitmap[] a = new Bitmap[frames];
		Bitmap[] c = new Bitmap[frames];
		int width = face.getWidth();
		int height = face.getHeight();
		boolean sized = false;
		for (int f = 0; f < frames; f++) {
			if (isImage(layerA, f) && (a[f] = BitmapFactory.decodeFile(layerA[f])) == null
					|| isImage(layerC, f) && (c[f] = BitmapFactory.decodeFile(layerC[f])) == null) {
				return ERR_LAYER;
			}
			Bitmap first = a[f] != null ? a[f] : c[f];
			if (!sized && first != null) {
				width = first.getWidth();
				height = first.getHeight();
				sized = true;
			}
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		output.getParentFile().mkdirs();
		output.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(output)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			Rect bounds = new Rect(0, 0, width, height);
			for (int f = 0; f < frames; f++) {
				Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(frame);
				canvas.drawColor(Color.WHITE);
				if (a[f] != null) {
					canvas.drawBitmap(a[f], null, bounds, null);
				}
				canvas.drawBitmap(face, null, bounds, null);
				if (c[f] != null) {
					canvas.drawBitmap(c[f], null, bounds, null);
				}
				BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				int[] pixels = new int[width * height];
				frame.getPixels(pixels, 0, width, 0, 0, width, height);
				rgb.setRGB(0, 0, width, height, pixels, 0, width);
				frame.recycle();
				writer.writeToSequence(new IIOImage(rgb, null, frameMetadata(writer, rgb, f == 0)), null);
			}
			writer.endWriteSequence();
		} finally {
			writer.dispose();
		}
		return OK;
	}

	private static IIOMetadata frameMetadata(ImageWriter writer, BufferedImage image, boolean first)
			throws IOException {
		IIOMetadata metadata = writer.getDefaultImageMetadata(new ImageTypeSpecifier(image), null);
		String format = metadata.getNativeMetadataFormatName();
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
		IIOMetadataNode control = new IIOMetadataNode("GraphicControlExtension");
		control.setAttribute("disposalMethod", "none");
		control.setAttribute("userInputFlag", "FALSE");
		control.setAttribute("transparentColorFlag", "FALSE");
		control.setAttribute("delayTime", String.valueOf(FRAME_DELAY_CS));
		control.setAttribute("transparentColorIndex", "0");
		root.appendChild(control);
		if (first) {
			IIOMetadataNode apps = new IIOMetadataNode("ApplicationExtensions");
			IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
			loop.setAttribute("applicationID", "NETSCAPE");
			loop.setAttribute("authenticationCode", "2.0");
			loop.setUserObject(new byte[] {1, 0, 0});
			apps.appendChild(loop);
			root.appendChild(apps);
		}
		metadata.setFromTree(format, root);
		return metadata;
	}
}
