/*
 * Keeps downloaded images as files in a folder on external storage, or in the app cache directory
 * when external storage is not mounted. Each URL maps to one file name through toCacheFileName.
 * getCachedFilePath, loadBitmap and saveBitmap each rebuild the same path from the URL, so they
 * agree only while that mapping stays unchanged. saveBitmap writes JPEG data reduced toward 100 KB
 * and writes nothing when free space is below the reserve. loadBitmap decodes a hit, refreshes its
 * modification time and deletes a file that fails to decode.
 */
package nornezo.app.android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;

public class ImageFileCache
{
	// 缓存文件之存储路径
	private static final String cacheDirName = "InstonyImageCache";
	// 缓存文件之后缀名
	private static final String cacheSuffix = ".cache";
	// 文件操作系统基本单位（Bytes）
	private static final int bytesPerMegabyte = 1024 * 1024;
	// 保留作为存储系统可用空间的最小数量（MB）
	private static final int minFreeMegabytes = 5;
	// 每次压缩质量的递减步长
	private static final int reductionStep = 10;

	/**
	 * Used only as the fallback when external storage is not mounted.
	 */
	private Context context;

	private String storagePath;
	private String timestampOverride;
	private long cachedTimestamp;
	private String cacheKey;

	public ImageFileCache(Context context)
	{
		this.context = context;
	}

	// 返回存储系统中可用空间（MB）
	private int freeSpaceMegabytes() {
		// The cast to double comes before the multiply, so two ints such as 3,000,000 blocks ×
		// 4,096 bytes (12,288,000,000) do not overflow int. Dividing by 1,048,576 gives 11,718.75,
		// which truncates to 11,718 MB.
		StatFs stat = new StatFs(getCacheRootDir());
		double sdcardSize = (double) stat.getAvailableBlocks() * stat.getBlockSize() / bytesPerMegabyte;
		return (int)sdcardSize;
	}

	// 返回缓存文件夹下指定文件路径
	public String getCachedFilePath(String url)
	{
		// On a miss this returns "" rather than null, so callers test for an empty string.
		String memcachePath = getCacheDir() + "/" + toCacheFileName(url);
		File file = new File(memcachePath);
		if(file.exists())
			return file.getPath();
		return "";
	}

	// 返回存储当前缓存的外部存储路径
	private String getCacheRootDir()
	{
		String ret;
		File sdDir = null;
		// Only the exact MEDIA_MOUNTED state selects external storage; a read-only mount falls
		// back to the app cache directory.
		boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		if (sdCardExist)
			sdDir = Environment.getExternalStorageDirectory();
		else
			sdDir = context.getCacheDir();
		if(sdDir != null)
			ret = sdDir.toString();
		else
			ret = "";
		return ret;
	}


	// 返回缓存文件夹下具体的缓存文件名
	private String toCacheFileName(String url)
	{
		String imgName = "";
		// split drops trailing empty strings, so a URL ending in "/" uses the segment before that
		// slash, and a URL with no slash uses the whole string.
		String[] arr = url.split("/");
		// The last path segment follows the hash of the whole url, so ".../a/x.jpg" and ".../b/x.jpg"
		// get cache files of their own.
		if(url.contains("share.png"))
		{
			imgName = Integer.toHexString(url.hashCode()) + arr[arr.length - 1];
			// For a URL ending in share.png, this drops the four characters ".png" and adds them
			// back, so these files keep an image extension instead of cacheSuffix.
			imgName = imgName.substring(0, imgName.length() - 4);
			imgName += ".png";
		}
		else
			imgName = Integer.toHexString(url.hashCode()) + arr[arr.length - 1] + cacheSuffix;
		return imgName;
	}

	// 返回缓存文件夹
	private String getCacheDir()
	{
		return getCacheRootDir() + "/" + cacheDirName;
	}
	// 根据指定的图像URL，从文件系统中载入缓存图像
	@SuppressWarnings("deprecation")
	public Bitmap loadBitmap(String url, int pixels) throws ParseException
	{
		String memcachePath = getCacheDir() + "/" + toCacheFileName(url);
		File file = new File(memcachePath);
		if(file.exists())
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha. inSampleSize takes
			// the pixels argument, so 2 decodes at half width and half height, a quarter of the
			// pixels.
			opt.inPreferredConfig = Bitmap.Config.RGB_565; 
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inJustDecodeBounds = false;
			opt.inSampleSize = pixels;
			Bitmap bitmap = BitmapFactory.decodeFile(memcachePath, opt);
			// A null decode means the file is not a readable image. Deleting it makes later loads
			// miss instead of failing on the same file again.
			if(bitmap!=null)
			{
				updateFileTimestamp(memcachePath); // 更新时间戳，从而提高使用次数
				return bitmap;
			}
			else 
				file.delete(); // 图片文件有异常，从缓存中删除。
		}
		return null;
	}

	// 将下载的缓存图像保存到外部文件系统
	public String saveBitmap(Bitmap bitmap, String url, int quality)
	{
		if(bitmap == null)
			return "";
		String fileName = "";
		// 先检查SD卡最小剩余空间是否大于最小数值
		if(minFreeMegabytes > freeSpaceMegabytes()){
			return fileName;
		}

		fileName = toCacheFileName(url);
		File cacheDir = new File(getCacheDir());
		if (!cacheDir.exists())
			cacheDir.mkdirs();

		File f = new File(getCacheDir() + "/" + fileName);
		ByteArrayOutputStream os = null;
		FileOutputStream ops = null;
		try
		{
			// createNewFile leaves an existing file in place; the FileOutputStream below truncates
			// it, so saving the same URL again replaces the old image.
			f.createNewFile();
			os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
			// Size is checked in whole KB by integer division, so up to 1023 extra bytes still
			// pass (103,423 bytes / 1024 = 100). The loop steps down by reductionStep (10) and
			// clamps at 20. For example, 75 goes to 65, 55, 45, 35, 25 and then
			// 20, then stops even if the image is still larger.
			while(os.toByteArray().length / 1024 > 100)  //循环判断如果压缩后图片是否大于100kb,大于继续压缩
			{
				//重置baos即清空baos
				os.reset();
				//每次都减少10
				quality -= reductionStep;
				if(quality <= 20)
					quality = 20;
				//这里压缩options%，把压缩后的数据存放到baos中
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
				if(quality==20)
					break;
			}
			ops = new FileOutputStream(f);
			ops.write(os.toByteArray());

			ops.flush();
			os.flush();
		}catch(Exception ex)
		{
			// The finally block still runs after this return, so both streams are closed before ""
			// reaches the caller.
			return "";
		}
		finally
		{
			try
			{
				if (ops != null)
					ops.close();
				if(os != null)
					os.close();
			}catch (IOException e)
			{   // Ignore close error
			}
		}
		// Built from the same getCacheDir() + "/" + name as getCachedFilePath, so that method
		// returns this path for the URL afterwards.
		return f.getPath();
	}

	// 由于Android中文件系统的性质，文件创建时间信息并不可用
	// 我们必须设置自己的时间戳信息以辅助文件的缓存替换。
	// 如有必要则更新时间戳以维护使用次数
	public void updateFileTimestamp(String filename)
	{
		File file = new File(filename);
		long epoch = System.currentTimeMillis();
		file.setLastModified(epoch);
		if (timestampOverride == null)
			file.setLastModified(epoch);
		else
			file.setLastModified(cachedTimestamp);
	}
}
