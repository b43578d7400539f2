package com.zalnodex.utilities;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/***
 * Bitmap Utility Helper Class
 * 
 *
 */
public class BitmapUtils {
	
	private static final String classTag = "BitmapUtils";
	
	/***
	 * Get real path of an uri
	 * @param context
	 * @param contentUri
	 * @return
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String fileName = MediaStore.Images.Media.DATA;
	    Cursor cursor = context.getContentResolver().query(contentUri, new String[] { fileName }, null, null, null);
	    // Only the first row is read. Returns "" when the query gives no cursor or no rows.
	    if (cursor != null && cursor.moveToFirst()) {
	        int column_index = cursor.getColumnIndex(fileName);
	        String path = cursor.getString(column_index);
	        cursor.close();
	        return path;
	    }
	    if (cursor != null) cursor.close();
	    return "";
	}
	
	/***
	 * Save image stream from uri to path
	 * @param context
	 * @param mImageUri
	 * @param tempImgPath
	 * @return tempImgPath
	 */
	public static String saveImgStream(Context context, Uri mImageUri, String tempImgPath){
		// Errors are logged and give "", so the caller never takes a missing or partial copy.
		try (InputStream in = context.getContentResolver().openInputStream(mImageUri);
            OutputStream out = new FileOutputStream(new File(tempImgPath))) {
            
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int len = 0;
            
            while ((len = in.read(buffer)) != -1) {
            	out.write(buffer, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
		return tempImgPath;
	}
	
	/***
	 * Decode a bitmap from path with bounds
	 * @param srcImg
	 * @param bounds
	 * @return
	 */
	public static Bitmap decodeWithBounds(String srcImg, int bounds){
		Bitmap bm = null;
		// A bound of 0 or less decodes at full size.
		if (bounds > 0) {
			Options opt = new Options();
			// The first pass reads only the dimensions and allocates no pixels.
			opt.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(srcImg, opt);
			if (opt.outWidth > bounds){
				// resize landscape photo
				if (opt.outWidth > opt.outHeight * 2) {				
					bounds = bounds * 2;
				}
				// Integer division: any width below twice the bound gives 1, for example 900 / 500
				// = 1, which means no subsampling.
				opt.inSampleSize = opt.outWidth / bounds;
			}
			opt.inJustDecodeBounds = false;
			bm = decodeWithOptions(srcImg, opt);
		} else{
			bm = decodeWithOptions(srcImg, new Options());
		}
		return bm;
	}
	
	/***
	 * Decode bitmap with options
	 * @param srcImg
	 * @param opt
	 * @return
	 */
	private static Bitmap decodeWithOptions(String srcImg, Options opt){
		Bitmap bm = null;
		try{
			bm = BitmapFactory.decodeFile(srcImg, opt);
		}catch(OutOfMemoryError oome){
			try{
				// One retry at twice the sample size after an out-of-memory error. A second
				// failure returns null.
				opt.inSampleSize *= 2;
				bm = BitmapFactory.decodeFile(srcImg, opt);
			}catch(OutOfMemoryError outofmem){}
		}
		
		return bm;
	}
	
	/***
	 * Save bitmap to a desired path and limit image size 
	 * @param srcImg
	 * @param desImg
	 * @param imgRes
	 */
	public static void postProcess(String srcImg, String desImg, int imgRes){
		
		Bitmap bm = decodeWithBounds(srcImg, imgRes);
		File oFile = new File(desImg);
		try (OutputStream oStream = new FileOutputStream(oFile)) {
			// JPEG at quality 80. If decoding returned null, this throws and the exception is only
			// logged.
			bm.compress(Bitmap.CompressFormat.JPEG, 80, oStream);
			oStream.flush();
			
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("SuddenPlus", classTag + ": postProcess @ " + e.getMessage());
		}
	}
	
	/***
	 * Get image number of pixels by DPI
	 * @param metrics
	 * @param value
	 * @return
	 */
	public static int getBmBoundsByDpi(DisplayMetrics metrics, int value){
		// Screen width in inches times value. For example, 1080 px at 480 dpi with value 200 gives
		// 450. The multiplication is done in int before the division.
		return (int) ((metrics.widthPixels * value) / metrics.xdpi);
	}
	
}
