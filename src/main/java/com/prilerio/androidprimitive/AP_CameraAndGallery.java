package com.prilerio.androidprimitive;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Picks an image from the gallery, shrinks it to fit s_MaxImageSize and the free heap, and reports
 * the path and resizing factor to Unity.
 */
public class AP_CameraAndGallery extends APFeature
{
	private static final String f_FeatureName = "CameraAndGallery";

	// Handles for start activity for result
	private static final int f_GalleryRequestCode = 0;
	private static final int f_CameraRequestCode = 1;
	
	// Handles for request permissions results
	private static final int f_ReadExternalPermissionRequestCode = 0;
	
	// Value for max size of a picture 
	private static int s_MaxImageSize = 2048;
	
	public AP_CameraAndGallery(int _featureCode) 
	{ 
		super(_featureCode, f_FeatureName); 
	}
	
	// Start response to picture gallery
	public void AskPictureFromGallery()
	{
		// If the permission is already granted, the gallery opens now. Otherwise it opens from
		// onRequestPermissionsResult once the user grants it.
		if (checkAndRequestPermission(Manifest.permission.READ_EXTERNAL_STORAGE, f_ReadExternalPermissionRequestCode))
		{
			AskPictureFromGallery_AfterPermissions();
		}
	}
	
	// Private method that will be run either immediatly, or when user updates READ_EXTERNAL_STORAGE permission
	private void AskPictureFromGallery_AfterPermissions()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		startActivityForResult(intent, f_GalleryRequestCode);
	}
	
	// Start response to picture camera
	public void AskPictureFromCamera()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(takePictureIntent, f_CameraRequestCode);
	}
	
	// Value to set max image size
	public void SetMaxImageSize(int _sizeRequested)
	{
		// The field is static, so the new limit applies to every instance and to the next pick.
		s_MaxImageSize = _sizeRequested;
	}
	
	// This function can be used to erase a temp file from storage
	public void DismissTemporaryResource()
	{
		_DismissTemporaryResource();
	}

	protected void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		switch(_requestCode) 
		{
		case f_GalleryRequestCode:
			if(_resultCode == Activity.RESULT_OK)
			{
				// Get the path of the picture
				Uri selectedImage = _data.getData();
				String path = AndroidTools.GetPath(AndroidPrimitive.Instance.GetContext(), selectedImage);

			    // Let's check if we need to resize this image
	            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	            // In bounds-only mode the decode returns no bitmap and only fills
	            // outWidth/outHeight, so a large file costs no pixel memory here.
	            bitmapOptions.inJustDecodeBounds = true; // obtain the size of the image, without loading it in memory
	            bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
	            BitmapFactory.decodeFile(path, bitmapOptions);

	            // Find the correct scale value. It should be the power of 2.
	            // Do not scale if necessary
	            bitmapOptions.inSampleSize = CalculateInSampleSize(bitmapOptions, s_MaxImageSize, s_MaxImageSize);
	            // Computed from the bounds read above, before any pixels are decoded.
	            float resizingFactor = CalculateResizingFactor(bitmapOptions);
	            
	            Log.d("AndroidPrimitive", "Sample Size = " + bitmapOptions.inSampleSize + " | resizing factor = " + resizingFactor);

	            // A factor of 1 means the image already fits. The original file is then reported
	            // untouched and no temporary copy is written.
	            if (resizingFactor < 1.0f)
	            {
	            	path = ResizeImage(path, resizingFactor, bitmapOptions);
	            }
	            
	            // A null path means ResizeImage failed. On success Unity receives "path*factor",
	            // for example ".../AP_temp.jpg*0.512".
	            if(path != null)
	            	UnitySendMessage("AP_GalleryCallback", path, resizingFactor);
	            else
	            	UnitySendMessage("AP_GalleryCallbackError", "Failed to resize picked image");
			}
			else
			{
				UnitySendMessage("AP_GalleryCallbackCanceled","");
			}
			
			break;
		case f_CameraRequestCode:
			if(_resultCode == Activity.RESULT_OK)
			{
				try
				{
					// Without EXTRA_OUTPUT the camera returns the photo as a Bitmap in the "data" extra
					UnitySendMessage("AP_CameraCallback", WriteTemporaryImage((Bitmap)_data.getExtras().get("data")));
				}
				catch (IOException e)
				{
					Log.e("AndroidPrimitive", e.getLocalizedMessage());
					UnitySendMessage("AP_CameraCallbackError", "Failed to save the photo");
				}
			}
			else
			{
				UnitySendMessage("AP_CameraCallbackCanceled","");
			}
			
			break;
		}
	}
	
	// This method is used to display the permission popup in case it's not granted
	protected void onRequestPermissionsResult(int _requestCode, String _permissions[], int[] _grantResults) 
	{
		switch (_requestCode)
		{
			case f_ReadExternalPermissionRequestCode:
				// Always only one permission request... so no need to loop
				// This permission popup will abort the whole process if not granted
				// An interrupted request gives empty results
				if(_grantResults.length > 0 && _grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					AskPictureFromGallery_AfterPermissions();
				}
				else
				{
					UnitySendMessage("AP_GalleryCallbackCanceled","");
				}
			break;
		}
	}
	
	// Resize an image to fill in memory
	private static String ResizeImage(String _imagePath, float _resizingFactor, BitmapFactory.Options _options)
	{
		try 
		{
			// The decode below overwrites outWidth/outHeight with the sampled size, so the target
			// size is taken from the original size first
			int width = (int)(_options.outWidth * _resizingFactor), height = (int)(_options.outHeight * _resizingFactor);
        	// Decode the pixels this time
			_options.inJustDecodeBounds = false;
            // Decode the file, with a scale ratio of 1/inSampleSize
			Bitmap sampledBitmap = BitmapFactory.decodeFile(_imagePath, _options); 
			// Scale the bitmap down by the resizing factor
		    Bitmap scaledBitmap = Bitmap.createScaledBitmap(sampledBitmap, width, height, true);
	        // The intermediate decode is freed as soon as the scaled copy exists, so at most two
	        // bitmaps are held at once.
	        sampledBitmap.recycle();

	        WriteTemporaryImage(scaledBitmap);
	        
	        scaledBitmap.recycle();
        } 
		catch (Exception e) 
		{
			Log.e("AndroidPrimitive", e.getLocalizedMessage());
			// Any failure while decoding, scaling or writing ends with null, and the caller sends
			// AP_GalleryCallbackError.
			return null;
        }
		
		return APFeature.GetTemporaryImageLocation();
	}
	
	// Writes the bitmap as the temporary JPEG and returns its path
	private static String WriteTemporaryImage(Bitmap _bitmap) throws IOException
	{
		// Any earlier temporary image is removed before the new one is written to the same
		// path.
		_DismissTemporaryResource();

		// Writting result in the file system
		File tempImageFile = new File(GetTemporaryImageLocation());
		FileOutputStream fileOutput = new FileOutputStream(tempImageFile);
		_bitmap.compress(Bitmap.CompressFormat.JPEG,  100, fileOutput);
		fileOutput.flush();
		fileOutput.close();
		
		return tempImageFile.getPath();
	}
	
	// Erases the temporary image
	private static void _DismissTemporaryResource()
	{
		File tempImageFile = new File(GetTemporaryImageLocation());
		if(tempImageFile.exists())
			tempImageFile.delete();
	}
	
	// Compute the value that should apply to resize an image, while keeping it under target size...
	private static int CalculateInSampleSize(BitmapFactory.Options _imageOptions, int _targetWidth, int _targetHeight) 
	{
		final int imageHeight = _imageOptions.outHeight;
	    final int imageWidth = _imageOptions.outWidth;
	    // A value of 1 means every pixel is decoded. Larger values are powers of 2, and each step
	    // halves both sides.
	    int inSampleSize = 1;
	    
	    Runtime info = Runtime.getRuntime();
	    
	    info.gc();
		long maximumHeapSize = info.maxMemory();
		long allocatedHeapSize = info.totalMemory();
		// Heap that can still be claimed. For example, max 256 MB, allocated 100 MB and free 20 MB
		// give 176 MB.
		long availableHeapSize = maximumHeapSize - allocatedHeapSize + info.freeMemory();
	    
	    Log.d("AndroidPrimitive", imageHeight + "x" + imageWidth + " | mem available " + availableHeapSize);
	    
	    // RGB565 = 2 bytes per pixel
	    if (imageHeight > _targetHeight || imageWidth > _targetWidth) 
	    {
	        final int halfHeight = imageHeight / 2;
	        final int halfWidth = imageWidth / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width higher than the requested height and width.
	        while ((halfHeight / inSampleSize) >= _targetHeight && (halfWidth / inSampleSize) >= _targetWidth || ((imageWidth / inSampleSize) * (imageHeight / inSampleSize)) * 2 > availableHeapSize) 
	        {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}
	
	// To improve performance, we immediatly resize the image so it fits in the MaximumImageSize, while respecting any pre-shrinking applied
	private static float CalculateResizingFactor(BitmapFactory.Options _imageOptions)
	{
		// For example, 4000x3000 with a limit of 2048 gives 2048/4000 = 0.512. A zero side gives
		// infinity, which the min below caps at 1.
		int largestSide = Math.max(_imageOptions.outWidth, _imageOptions.outHeight);
	    
	    // Min is here to ensure we don't scale up images
	    return Math.min((float)s_MaxImageSize / largestSide, 1f);
	}
}
