/*
 * Loads bitmaps into ImageViews: loadImage answers from an in-memory LRU cache when it can.
 * Otherwise a fixed pool of worker threads decodes a local file, or a network image cached on disk
 * under the md5 of its URL, stores the bitmap in memory and posts it to the view on the main
 * thread. The single instance is built on the first getInstance call, and that call fixes the
 * thread count and queue order.
 */
package com.eltator.gamesdk.net.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.eltator.gamesdk.net.utilss.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 图片加载：线程池（LIFO 或 FIFO）中加载，内存缓存 + 磁盘缓存（文件名为 md5(url)），加载完设置到 ImageView
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int DEFAULT_THREAD_COUNT = 3;

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	private final LruCache<String, Bitmap> mLruCache;
	private final ExecutorService mThreadPool;
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, final Type type) {
		// The cache holds an eighth of the heap limit in bytes, measured by sizeOf; with a 256 MB
		// limit that is 32 MB, and a 100x50 ARGB_8888 bitmap counts 400 x 50 = 20000 bytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
		// Because the core and maximum thread counts are equal, tasks beyond the busy threads go
		// through offer; LIFO puts them at the head, where workers take the next task, so the
		// latest request runs first.
		BlockingQueue<Runnable> queue = new LinkedBlockingDeque<Runnable>() {
			@Override
			public boolean offer(Runnable runnable) {
				// LIFO：后加入的任务先执行
				return type == Type.LIFO ? offerFirst(runnable) : offerLast(runnable);
			}
		};
		mThreadPool = new ThreadPoolExecutor(threadCount, threadCount, 0L, TimeUnit.MILLISECONDS, queue);
	}

	public static ImageLoader getInstance() {
		return getInstance(DEFAULT_THREAD_COUNT, Type.LIFO);
	}

	/**
	 * 第一次调用时按线程数与调度方式创建，之后返回同一个实例
	 */
	public static synchronized ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			mInstance = new ImageLoader(threadCount, type);
		}
		return mInstance;
	}

	/**
	 * 加载图片并设置到 imageView
	 *
	 * @param path      图片网址（isFromNet 为 true）或本地文件路径
	 * @param isFromNet 是否从网络下载（先查磁盘缓存）
	 */
	public void loadImage(final String path, final ImageView imageView, final boolean isFromNet) {
		// The tag records which path the view wants now; the posted result is applied only if the
		// tag still matches, so a reused view does not get an older image.
		imageView.setTag(path);
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		final Context context = imageView.getContext();
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bm;
				if (isFromNet) {
					File file = getDiskCacheDir(context, md5(path));
					// An existing cache file is decoded without downloading again; a failed
					// download or an undecodable file returns without touching the view.
					if (!file.exists() && !downloadImgByUrl(path, file)) {
						return;
					}
					bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				} else {
					bm = BitmapFactory.decodeFile(path);
				}
				if (bm == null) {
					return;
				}
				mLruCache.put(path, bm);
				final Bitmap loaded = bm;
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	private boolean downloadImgByUrl(String urlStr, File file) {
		// Data is written to a .tmp file and renamed only when complete, so a partial download
		// never appears under the cache name; on error the .tmp file is deleted.
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urlStr).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return false;
			}
			InputStream is = conn.getInputStream();
			OutputStream os = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
			os.close();
			is.close();
			conn.disconnect();
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "download " + urlStr + " : " + e);
			tmp.delete();
			return false;
		}
	}

	/**
	 * @return 缓存目录（有外部存储时用外部缓存目录）下名为 uniqueName 的文件
	 */
	public File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		return new File(cacheDir, uniqueName);
	}

	public String md5(String str) {
		return MD5.getMD5String(str);
	}
}
