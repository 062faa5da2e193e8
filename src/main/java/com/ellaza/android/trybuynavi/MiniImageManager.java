/*
 * Makes 96-pixel square JPEG thumbnails from bitmaps, image files or encoded bytes, and saves full
 * photos into a folder set by setImagePath. It also keeps a record file, minidata.dat, of
 * thumbnails with original file name, time and coordinates. getAllMiniImages reads that file once
 * into a static Vector and compacts it, dropping truncated records and those whose original image
 * is gone. saveMiniThumbToFile appends records and keeps that Vector in step. setImagePath must
 * run before any path is built, and deactivate drops the cache and shared file handle so the next
 * call reloads from disk.
 */
package com.ellaza.android.trybuynavi;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Vector;

public class MiniImageManager {
	/**
	 * Folder ending in a slash; every saved file and the record file are placed under it.
	 */
	private static String MINI_IMAGE_PATH;
	/**
	 * Edge length in pixels of every square thumbnail.
	 */
	private static final int MINI_THUMB_TARGET_SIZE = 96;
	/**
	 * Cache of decoded records: null means not loaded yet, while an empty Vector means loaded with
	 * no records.
	 */
	private static Vector<MiniImage> mAllMiniImages;
	/**
	 * Single shared handle to the record file, opened lazily by miniThumbDataFile and also used as
	 * the lock for reading and appending.
	 */
	private static RandomAccessFile mMiniThumbData;

	public static void setImagePath(String sdCard) {
		// sdCard must end with a separator, because the subfolder is appended directly.
		MINI_IMAGE_PATH = sdCard + "userdata/MyGpsPic/";
	}

	// 生成缩略图
	public static byte[] miniThumbData(Bitmap mBitmap) {
		byte[] arryByte = null;
		if (mBitmap != null) {
			float mScale;
			if (mBitmap.getWidth() < mBitmap.getHeight()) {
				mScale = (float) MINI_THUMB_TARGET_SIZE / mBitmap.getWidth();
			} else {
				mScale = (float) MINI_THUMB_TARGET_SIZE / mBitmap.getHeight();
			}

			Matrix matrix = new Matrix();
			matrix.setScale(mScale, mScale);
			// transform sets its own scale from the aspect ratios, or pads without scaling when a
			// side is below 96; e.g. 480x640 is scaled by 96/480 = 0.2 to 96x128, then the middle
			// 96x96 is cut out.
			Bitmap miniThumbnail = transform(matrix, mBitmap,
					MINI_THUMB_TARGET_SIZE, MINI_THUMB_TARGET_SIZE, false);

			// The caller's bitmap is recycled here, so it must not be used afterwards; the guard
			// keeps it alive when transform returned the same object.
			if (miniThumbnail != mBitmap) {
				mBitmap.recycle();
			}

			ByteArrayOutputStream miniOutStream = new ByteArrayOutputStream();
			// JPEG at quality 75; the thumbnail is recycled once its bytes are captured.
			miniThumbnail.compress(Bitmap.CompressFormat.JPEG, 75, miniOutStream);
			miniThumbnail.recycle();

			try {
				miniOutStream.close();
				arryByte = miniOutStream.toByteArray();
			} catch (IOException ex) {
			}
		}
		return arryByte;
	}

	/**
	 * 得到缩略图
	 */
	public static Bitmap miniThumbData(Context context, MiniImage mMiniImage) {
		Bitmap reBitmap = null;

		// A null record gets the placeholder drawable.
		if (mMiniImage == null) {
			reBitmap = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.no_photo);
		} else {
			try {
				String origPath = mMiniImage.getOrigImageName();
				Bitmap mBitmap = BitmapFactory.decodeFile(origPath);

				// An undecodable file gives a null bitmap, so data is null and data.length throws;
				// the catch then leaves reBitmap null and the placeholder is used.
				byte[] data = miniThumbData(mBitmap);
				reBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
			}

			if (reBitmap == null) {
				reBitmap = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.no_photo);
			}
		}

		return reBitmap;
	}

	public static byte[] getSendData(Context context, MiniImage mMiniImage) {
		return null;
	}

	// 生成缩略图
	public static Bitmap miniThumbData(String image) {
		// Same steps as the overload above, but any failure returns null instead of a placeholder.
		Bitmap reBitmap = null;

		if (image != null) {
			try {
				Bitmap mBitmap = BitmapFactory.decodeFile(image);

				byte[] data = miniThumbData(mBitmap);
				reBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			} catch (Exception e) {
			}

		}

		return reBitmap;

	}

	// 生成缩略图
	public static byte[] miniThumbData(byte[] origData) {
		if (origData == null) {
			return null;
		} else {
			// An undecodable array gives a null bitmap, which the bitmap overload turns into a
			// null result.
			Bitmap source = BitmapFactory.decodeByteArray(origData, 0,
					origData.length);

			return miniThumbData(source);
		}
	}

	// 获取缩略图文件路径
	private static String randomAccessFilePath() {
		return MINI_IMAGE_PATH + "/" + "minidata" + ".dat";
	}

	// 打开缩略图文件
	private static RandomAccessFile miniThumbDataFile() {
		// Opened once and reused; if opening fails the field stays null, callers must check for
		// null, and the next call tries again.
		if (mMiniThumbData == null) {
			// 打开文件
			String randomAccessFilePath = randomAccessFilePath();
			File randomAccessFileDir = new File(new File(randomAccessFilePath)
					.getParent());

			// mkdirs results are not checked, so a failure shows up as the open below throwing.
			if (!randomAccessFileDir.isDirectory()) {
				File tempFile = new File(randomAccessFileDir.getParent());

				if (!tempFile.isDirectory()) {
					tempFile.mkdirs();
				}

				randomAccessFileDir.mkdirs();
			}

			File randomAccessFile = new File(randomAccessFilePath);

			try {
				mMiniThumbData = new RandomAccessFile(randomAccessFile, "rw");
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}

		return mMiniThumbData;
	}

	public static void deleteMiniThumbData() {
		// Acts only when the cache is loaded and empty; with an unloaded cache nothing is deleted.
		// The handle is closed and cleared first so the next open creates a new file.
		if (mAllMiniImages != null && mAllMiniImages.size() <= 0) {
			if (mMiniThumbData != null) {
				try {
					mMiniThumbData.close();
				} catch (IOException ex) {
				}
				mMiniThumbData = null;
			}

			File file = new File(randomAccessFilePath());

			if (file.exists()) {
				file.delete();
			}
		}
	}

	// 获取缩略图文件全部内容
	public static Vector<MiniImage> getAllMiniImages() {
		// Loads only on the first call; later calls return the cached Vector without rereading the
		// file.
		if (mAllMiniImages == null) {
			mAllMiniImages = new Vector<MiniImage>();

			RandomAccessFile mRandomAccessFile = miniThumbDataFile();

			if (mRandomAccessFile == null) {
				return mAllMiniImages;
			}

			synchronized (mRandomAccessFile) {
				// Holds {start offset, length} of every record to keep, in file order, for
				// updateMiniThumbFile.
				ArrayList<int[]> al = new ArrayList<int[]>();
				try {
					long ofs = 0;
					boolean bUpdate = false;
					long length = mRandomAccessFile.length();
					mRandomAccessFile.seek(0);
					// Record layout: state byte, time long, longitude int, latitude int, name
					// length int, name bytes, data length int, data bytes.
					while (ofs < length) {
						int state = mRandomAccessFile.readByte();
						ofs += 1;

						long createTime = mRandomAccessFile.readLong();
						int mLongitude = mRandomAccessFile.readInt();
						int mLatitude = mRandomAccessFile.readInt();
						ofs += 16;

						int nameLen = mRandomAccessFile.readInt();
						ofs += 4;

						byte[] nameBuf = new byte[nameLen];
						// A short read means a truncated last record; stop and rewrite the file
						// with the records gathered so far.
						if (mRandomAccessFile.read(nameBuf) != nameLen) {
							bUpdate = true;
							break;
						}

						// Decoded with the platform default charset, the same one getBytes uses
						// when writing.
						String origName = new String(nameBuf);
						ofs += nameLen;

						int dataLen = mRandomAccessFile.readInt();
						ofs += 4;

						byte[] data = new byte[dataLen];
						if (mRandomAccessFile.read(data) != dataLen) {
							bUpdate = true;
							break;
						}
						ofs += dataLen;

						// State 0 marks an append that never reached its final step; such records
						// are left out of the cache and of al, so they vanish whenever a rewrite
						// happens for another reason.
						if (state == 1) {
							// 检查文件是否存在
							if (checkOrigFile(origName)) {
								// ofs now points at the record end; e.g. a 20-byte name and
								// 3000-byte data give 1+8+4+4+4+20+4+3000 = 3045, so the start is
								// ofs - 3045.
								int itemLen = 1 + 8 + 4 + 4 + 4 + nameLen + 4
										+ dataLen; // 1:state.
								int[] tmp = { (int) (ofs - itemLen), itemLen };

								al.add(tmp);

								Bitmap miniBitmap = BitmapFactory
										.decodeByteArray(data, 0, data.length);

								MiniImage mMiniImage = new MiniImage(
										createTime, origName, mLongitude,
										mLatitude, miniBitmap);

								mAllMiniImages.addElement(mMiniImage);
							} else {
								// Original missing: the record is kept out of the cache and al, so
								// the rewrite removes it.
								bUpdate = true;
							}
						}
					}

					if (bUpdate) {
						updateMiniThumbFile(al);
					}
				} catch (EOFException ex) {
					// A truncated fixed field throws EOFException; records read before it stay in
					// the cache and the file is compacted to them.
					updateMiniThumbFile(al);
				} catch (IOException ex) {
					ex.printStackTrace();
					// The cache field already holds the partly filled Vector, so the next call
					// returns it rather than null.
					return null;
				}
			}

		}

		return mAllMiniImages;
	}

	// 检查缩略图对应的原图是否存在
	private static boolean checkOrigFile(String origFile) {
		try {
			File fl = new File(origFile);

			if (fl != null && fl.exists() && fl.isFile()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			// If the check itself throws, the file counts as present so its record is kept.
			return true;
		}
	}

	// 不存在 原图的 更新缩略图文件
	private static void updateMiniThumbFile(ArrayList<int[]> al) {
		if (al == null) {
			return;
		}

		try {
			RandomAccessFile mRandomAccessFile = miniThumbDataFile();

			if (mRandomAccessFile == null) {
				return;
			}

			ByteArrayOutputStream miniOutStream = new ByteArrayOutputStream();

			int size = al.size();

			// All kept records are copied into memory before any write, so the rewrite cannot
			// overwrite bytes not yet read.
			for (int i = 0; i < size; i++) {
				int[] tmp = al.get(i);
				byte[] data = new byte[tmp[1]];
				mRandomAccessFile.seek(tmp[0]);
				mRandomAccessFile.read(data);
				miniOutStream.write(data);
			}

			byte[] buf = miniOutStream.toByteArray();

			mRandomAccessFile.seek(0);
			// Truncates to the compacted size, then writes from offset 0; cache order matches this
			// new file order.
			mRandomAccessFile.setLength(buf.length);
			mRandomAccessFile.write(buf);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void createMiniFile(byte[] data, String fileName) {
		try {
			// The parent folder is not created here, so it must already exist; an existing file is
			// overwritten.
			File mkfl = new File(MINI_IMAGE_PATH + fileName);
			mkfl.createNewFile();

			OutputStream os = new FileOutputStream(mkfl);
			try {
				os.write(data, 0, data.length);
				os.flush();
			} finally {
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static String saveImageToFile(byte[] data, Context context) {
		String fileName = null;

		try {
			// The name is the current millisecond count plus ".jpg".
			String mm = System.currentTimeMillis() + ".jpg";
			fileName = mm;

			File mkfl = new File(MINI_IMAGE_PATH + fileName);

			if (!mkfl.getParentFile().exists()) {
				mkfl.getParentFile().mkdirs();
			}

			mkfl.createNewFile();

			OutputStream os = new FileOutputStream(mkfl);
			try {
				os.write(data, 0, data.length);
				os.flush();
			} finally {
				os.close();
			}

			// Registered with the media store only after the bytes are fully written.
			insertDatabase(context, MINI_IMAGE_PATH, fileName);

			// Returns the full path, unlike saveNormalFile, which returns only the name; null on
			// any failure.
			fileName = MINI_IMAGE_PATH + fileName;

		} catch (Exception e) {
			fileName = null;
		}

		return fileName;

	}

	private static void insertDatabase(Context context, String path,
			String fileName) {
		ContentValues values = new ContentValues();
		values.put("title", fileName);
		values.put("description",
				"Image from simple camera");
		values.put("_display_name", fileName);
		values.put("mime_type", "image/jpeg");
		// _data carries the full path of the saved file.
		values.put("_data", path + fileName);

		// Android 10 and later refuse a raw _data path: the photo stays listed by the app, not the gallery
		try {
		context.getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} catch (IllegalArgumentException e) {
		}
	}

	public static String saveNormalFile(byte[] data, Context context) {
		String fileName = null;

		try {
			// Same write-and-register steps as saveImageToFile, but in a fixed camera folder with
			// a "Camera_" prefix.
			String myStorage = "/sdcard/DCIM/Camera/";
			String mm = "Camera" + "_" + System.currentTimeMillis() + ".jpg";
			fileName = mm;

			File mkfl = new File(myStorage + fileName);

			if (!mkfl.getParentFile().exists()) {
				mkfl.getParentFile().mkdirs();
			}

			mkfl.createNewFile();

			OutputStream os = new FileOutputStream(mkfl);
			try {
				os.write(data, 0, data.length);
				os.flush();
			} finally {
				os.close();
			}

			insertDatabase(context, myStorage, fileName);

		} catch (Exception e) {
			fileName = null;
		}

		return fileName;
	}

	// 保存缩略图
	public static int saveMiniThumbToFile(byte[] data, String origImageName,
			int mLongitude, int mLatitude) {

		if (data == null) {
			return -1;
		}

		RandomAccessFile mRandomAccessFile = miniThumbDataFile();

		if (mRandomAccessFile == null) {
			return -1;
		}

		synchronized (mRandomAccessFile) {

			try {
				// 写文件
				long len = mRandomAccessFile.length();
				mRandomAccessFile.seek(len);
				// State 0 is written first and flipped to 1 only after the whole body is written,
				// so an interrupted append leaves a record the loader skips.
				mRandomAccessFile.writeByte(0);

				long createTime = System.currentTimeMillis();
				mRandomAccessFile.writeLong(createTime);

				byte[] origNameBuf = origImageName.getBytes();

				// Field order must match the reader: time, longitude, latitude, name length, name,
				// data length, data.
				mRandomAccessFile.writeInt(mLongitude);
				mRandomAccessFile.writeInt(mLatitude);

				mRandomAccessFile.writeInt(origNameBuf.length);
				mRandomAccessFile.write(origNameBuf);
				mRandomAccessFile.writeInt(data.length);
				mRandomAccessFile.write(data);

				// write image item ok.
				mRandomAccessFile.seek(len);
				mRandomAccessFile.writeByte(1);

				// 更新列表
				if (mAllMiniImages != null) {
					Bitmap mMiniBitmap = BitmapFactory.decodeByteArray(data, 0,
							data.length);

					MiniImage mMiniImage = new MiniImage(createTime,
							origImageName, mLongitude, mLatitude, mMiniBitmap);

					mAllMiniImages.addElement(mMiniImage);
				} else {
					// Loading the cache here rereads the file including this record, so size - 1
					// points at it provided its original image exists.
					getAllMiniImages();
				}

				// Index of the new record in the cache, usable with getMiniImage; -1 on failure.
				return mAllMiniImages.size() - 1;
			} catch (IOException ex) {
				ex.printStackTrace();
			}

			return -1;
		}
	}

	public static void deactivate() {

		if (mAllMiniImages != null) {
			// Next access rebuilds the cache from disk.
			mAllMiniImages.removeAllElements();
			mAllMiniImages = null;
		}

		if (mMiniThumbData != null) {
			try {
				mMiniThumbData.close();
				mMiniThumbData = null;
			} catch (IOException ex) {
			}
		}
	}

	public static MiniImage getMiniImage(int position) {
		if (mAllMiniImages == null) {
			getAllMiniImages();

		}

		// -1, the failure value of saveMiniThumbToFile, and indexes past the end give null.
		if (position == -1 || position >= mAllMiniImages.size()) {
			return null;
		}

		return mAllMiniImages.elementAt(position);
	}

	public static Bitmap transform(Matrix scaler, Bitmap source,
			int targetWidth, int targetHeight, boolean scaleUp) {
		Bitmap b1 = null;
		Bitmap b2 = null;

		int deltaX = source.getWidth() - targetWidth;
		int deltaY = source.getHeight() - targetHeight;

		Canvas c = null;
		Rect src = null;
		Rect dst = null;

		// Source smaller than the target on a side and enlarging not allowed: pad instead of
		// scaling. E.g. 60x200 into 96x96 takes src (0,52,60,148) and draws it at dst
		// (18,0,78,96).
		if (!scaleUp && (deltaX < 0 || deltaY < 0)) {
			/**
			 * In this case the bitmap is smaller, at least in one dimension, 
			 * than the target. Transform it by placing as much of the image
			 * as possible into the target and leaving the top/bottom or
			 * left/right (or both(!)) margins empty.
			 */
			b2 = Bitmap.createBitmap(targetWidth, targetHeight,
					Bitmap.Config.ARGB_8888);
			c = new Canvas(b2);

			// 左边多出的部分
			int deltaXHalf = Math.max(0, deltaX / 2);

			// 顶边多出的部分
			int deltaYHalf = Math.max(0, deltaY / 2);

			src = new Rect(deltaXHalf, deltaYHalf, deltaXHalf
					+ Math.min(targetWidth, source.getWidth()), deltaYHalf
					+ Math.min(targetHeight, source.getHeight()));

			// 目标从多出的部分开始
			int dstX = (targetWidth - src.width()) / 2;
			int dstY = (targetHeight - src.height()) / 2;
			dst = new Rect(dstX, dstY, targetWidth - dstX, targetHeight - dstY);

			c.drawBitmap(source, src, dst, null);
		} else {
			/**
			 * In this case the bitmap is at least in one dimension larger than
			 * the target bitmap. Transform it by placing as much of the image as
			 * possible into the target image. Any margins are removed.
			 */
			float bitmapWidthF = source.getWidth();
			float bitmapHeightF = source.getHeight();
			float bitmapAspect = bitmapWidthF / bitmapHeightF;
			float viewAspect = (float) targetWidth / targetHeight;

			// A wider source is fitted by height so its width overflows and is cropped; otherwise
			// it is fitted by width.
			if (bitmapAspect > viewAspect) {
				float scale = targetHeight / bitmapHeightF;

				// A shrink of at most 10% is skipped and the source is cropped directly; e.g. a
				// scale of 0.95 sets scaler to null.
				if (scale < 0.9F || scale > 1.0F) {
					scaler.setScale(scale, scale);
				} else {
					scaler = null;
				}

			} else {
				float scale = targetWidth / bitmapWidthF;

				if (scale < 0.9F || scale > 1.0F) {
					scaler.setScale(scale, scale);
				} else {
					scaler = null;
				}

			}

			if (scaler != null) {
				// filter while scaling
				b1 = Bitmap.createBitmap(source, 0, 0, source.getWidth(),
						source.getHeight(), scaler, true);
			} else {
				b1 = source;
			}

			// Half the overflow on each side, giving a centred crop.
			int dx1 = Math.max(0, b1.getWidth() - targetWidth);
			int dy1 = Math.max(0, b1.getHeight() - targetHeight);

			b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, targetWidth,
					targetHeight);

			// Only the intermediate scaled copy is recycled; the caller's source is left alone.
			if (b1 != source) {
				b1.recycle();
			}
		}

		return b2;
	}

}
