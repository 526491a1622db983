/*
 * Decodes GIF files into looping animation drawables and keeps them in a synchronized map, keyed
 * by a string that setAnimationDrawable also uses as the file path. setAnimationDrawable queues a
 * decode on a lazily created single-thread executor and uses currentSet to skip keys already
 * queued. The queued task calls createFromBytes, which reads the file through createGif and builds
 * the drawable frame by frame. It then posts a DRAWABLE_SET message carrying the key and position
 * to the given handler. getAnimationDrawable starts this chain on a cache miss, getFirstFrame
 * decodes separately without caching, and clearCache recycles all entries and drops the executor
 * so that the next request creates a new one.
 */
package com.tencent.qqpicshow.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.qqpicshow.ui.adapter.DynamicPackGridAdapter;
import com.tencent.qqpicshow.ui.view.GifAnimationDrawable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GifHelper {
	/**
	 * Passed to each decoder as its density when positive; zero or a negative value passes -1
	 * instead.
	 */
	protected int mDensity;
	
	/**
	 * Keyed by the GIF key; clear() recycles every cached drawable before dropping it, so callers
	 * must not keep using drawables after clearCache(). The decode thread writes it too, so it is
	 * synchronized.
	 */
	final Map sCache = Collections.synchronizedMap(new HashMap() {
		public void clear() {
			for (Iterator iterator = values().iterator(); iterator.hasNext();) {
				GifAnimationDrawable val = (GifAnimationDrawable) iterator.next();
				val.recycle();
			}
			super.clear();
		}
	});
	
	/**
	 * Created on the first setAnimationDrawable call and discarded by clearCache; with one thread,
	 * decodes run one at a time in submission order.
	 */
	private ExecutorService threadPool = null;

	private GifAnimationDrawable createAnimationDrawableFromGif(String key,
			GifDecoder decoder) {
		GifAnimationDrawable result = new GifAnimationDrawable(key);

		// A null or frameless decoder yields an empty, uncached drawable rather than null;
		// setAnimationDrawable treats zero frames as a failed decode.
		if (null == decoder || decoder.getFrameCount() <= 0)
			return result;

		for (int i = 0, len = decoder.getFrameCount(); i < len; i++) {
			result.addFrame(new BitmapDrawable(decoder.getFrame(i)),
					decoder.getDelay(i));
		}

		// Bounds are taken from the decoder's current bitmap.
		result.setBounds(0, 0, decoder.getBitmap().getWidth(), decoder
				.getBitmap().getHeight());
		result.setOneShot(false);
		// The background task puts the same object again under this key, which simply replaces the
		// entry with itself.
		sCache.put(key, result);
		return result;
	}

	public void clearCache() {
		// Drawables are recycled before the executor stops; shutdown still runs tasks already
		// queued, so those can add new entries afterwards.
		sCache.clear();
		if (threadPool != null) {
			threadPool.shutdown();
			threadPool = null;
		}
	}

	public GifAnimationDrawable createFromBytes(String key, String file) {
		GifAnimationDrawable d = null;
		if ((TextUtils.isEmpty(key)) || (file == null)) {
			return d;
		}
		// A cached drawable that has been recycled falls through and is decoded again, and the new
		// one replaces the entry.
		d = (GifAnimationDrawable) sCache.get(key);

		if ((d != null) && !d.isRecycled()) {
			return d;
		}

		InputStream ims = null;
		try {
			File f = new File(file);
			if (!f.exists()) {
				Log.i("DynamicPackGridAdapter", "can't find:" + file);
				return d;
			}

			ims = new FileInputStream(f);
			// createGif returns null when the read fails, and createAnimationDrawableFromGif then
			// returns an empty drawable rather than null.
			GifDecoder gifDecoder = createGif(key, ims);
			return createAnimationDrawableFromGif(key, gifDecoder);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			d = null;
		} finally {
			if(ims != null){
				try {
					ims.close();
				} catch (IOException ignore) {
					ignore.printStackTrace();
				}
			}
		}
		return d;
	}

	protected GifDecoder createGif(String key, File f) {
		GifDecoder gifDecoder = new GifDecoder();
		gifDecoder.setDensity((mDensity > 0) ? mDensity : -1);

		// Only a read status of 0 counts as success; any other status returns null.
		if (gifDecoder.read(f) == 0) {
			return gifDecoder;
		}
		return null;
	}

	protected GifDecoder createGif(String key, InputStream is) {
		GifDecoder gifDecoder = new GifDecoder();
		gifDecoder.setDensity((mDensity > 0) ? mDensity : -1);
		try {
			if (gifDecoder.read(is) == 0) {
				return gifDecoder;
			}
		} catch (OutOfMemoryError ex) {
			ex.printStackTrace();
			try {
				gifDecoder.recycle();
			} catch (ArrayIndexOutOfBoundsException ignore) {
				
			}
		}
		return null;
	}

	/**
	 * Returns null on the first call for a key; the drawable appears only after the background
	 * task finishes and the handler gets DRAWABLE_SET.
	 */
	public GifAnimationDrawable getAnimationDrawable(final String key,
			final Handler uiHanlder,final int position) {

		if (sCache.get(key) == null) {
			this.setAnimationDrawable(key, uiHanlder,position);
		}

		return (GifAnimationDrawable) sCache.get(key);
	}

	public BitmapDrawable getFirstFrame(String key, String file) {
		BitmapDrawable drawable = null;
		InputStream ims = null;
		if ((TextUtils.isEmpty(key)) || (file == null)) {
			return drawable;
		}
		
		try {
			File f = new File(file);
			if (!f.exists()) {
				Log.i("DynamicPackGridAdapter", "can't find:" + file);
				return drawable;
			} else{
				
				ims = new FileInputStream(f);
				GifDecoder gifDecoder = createGif(key, ims);
				if (null != gifDecoder) {
					Bitmap bitmap = null;
					bitmap = gifDecoder.getBitmap();
					try {
						// The bitmap is copied so the result stays usable after
						// gifDecoder.recycle() in the finally block, which runs even if the copy
						// fails.
						drawable = new BitmapDrawable(bitmap.copy(bitmap.getConfig(), true));
					} catch (OutOfMemoryError ex) {
						ex.printStackTrace();
					} finally {
						gifDecoder.recycle();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(ims != null){
				try {
					ims.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return drawable;
	}

	public void removeSpecifiedCache(String dataReference) {
		GifAnimationDrawable drawable = (GifAnimationDrawable) sCache
				.get(dataReference);
		// An entry that is already recycled stays in the map; createFromBytes decodes it again on
		// the next request.
		if (drawable != null && !drawable.isRecycled()) {
			drawable.recycle();
			sCache.remove(dataReference);
		}
	}

	public void setAnimationDrawable(final String key, final Handler handler,final int postion) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		// Skips a key whose decode is queued or running; the task removes the key when it ends.
		if (currentSet.contains(key)) {
			return;
		}

		if (threadPool == null) {
			threadPool = Executors.newSingleThreadExecutor();
		}
		currentSet.add(key);
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				System.out
						.println("gif threadPool.execute:dataReference:"
								+ key);

				// The key serves as both cache key and file path. A failed decode is neither cached
				// nor announced, so the next request for the key decodes again.
				GifAnimationDrawable d = createFromBytes(key, key);
				boolean decoded = d != null && d.getNumberOfFrames() > 0;
				if (decoded) {
					sCache.put(key, d);
				}
				if (handler != null && decoded) {
					Message message = new Message();
					message.what = DynamicPackGridAdapter.DRAWABLE_SET;
					message.obj = key;
					message.arg1 = postion;
					handler.sendMessage(message);
				}
				// The key is removed only after the message is sent, so a request arriving in the
				// meantime is skipped.
				currentSet.remove(key);

			}
		});
	}

	Set currentSet = Collections.synchronizedSet(new HashSet());

	/**
	 * LRU cache that measures its capacity by each drawable's size() rather than by entry count.
	 */
	static class AnimdLruCache extends LruCache<String, GifAnimationDrawable> {
		public AnimdLruCache(int size) {
			super(size);
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				GifAnimationDrawable oldValue, GifAnimationDrawable newValue) {
			// LruCache calls this on eviction, explicit removal and replacement alike, so any
			// drawable leaving the cache is recycled.
			oldValue.recycle();
		}

		@Override
		protected int sizeOf(String key, GifAnimationDrawable value) {
			return value.size();
		}
	}

	public static final boolean DEBUG = false;
}
