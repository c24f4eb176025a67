/*
 * Tests the camera and gallery feature end to end. MediaStoreProvider answers media store queries
 * with one file path. WriteJpeg makes real JPEGs of chosen sizes, and Bounds reads their pixel
 * size back. Each test starts an activity for result and answers it, either through the shadow
 * activity or straight through onActivityResult with code 200 (feature 2, local code 0). It then
 * checks both Unity's message and the image on disk.
 */
package com.prilerio.androidprimitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraAndGalleryTest extends UnityHost
{
	// Plays the media store: every image Uri stands for the file at s_Path
	public static class MediaStoreProvider extends ContentProvider
	{
		/**
		 * Static, so a test can set it before the provider is built. It must hold the path before
		 * the gallery result arrives, as query reads it then.
		 */
		static String s_Path;
		public boolean onCreate() { return true; }
		public Cursor query(Uri _uri, String[] _projection, String _selection, String[] _args, String _order)
		{
			// The columns are the projection asked for. AndroidTools.GetPath asks only for
			// MediaStore.Images.Media.DATA, so it reads s_Path from column 0 of the single row.
			MatrixCursor cursor = new MatrixCursor(_projection);
			cursor.addRow(new Object[] { s_Path });
			return cursor;
		}
		public String getType(Uri _uri) { return null; }
		public Uri insert(Uri _uri, ContentValues _values) { return null; }
		public int delete(Uri _uri, String _selection, String[] _args) { return 0; }
		public int update(Uri _uri, ContentValues _values, String _selection, String[] _args) { return 0; }
	}

	private static String WriteJpeg(int _width, int _height) throws IOException
	{
		File file = File.createTempFile("picked", ".jpg");
		FileOutputStream output = new FileOutputStream(file);
		// The tests read back only width and height, so the pixel format and quality 90 do not
		// matter.
		Bitmap.createBitmap(_width, _height, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.JPEG, 90, output);
		output.close();
		return file.getPath();
	}

	private static BitmapFactory.Options Bounds(String _path)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inJustDecodeBounds fills outWidth and outHeight without decoding pixels; decodeFile then
		// returns null, which is ignored.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_path, options);
		return options;
	}

	@Test
	public void galleryShrinksAPickLargerThanTheLimitIntoTheTemporaryJpeg() throws IOException
	{
		// Granted up front, so AskPictureFromGallery opens the picker at once instead of asking
		// first.
		shadowOf(m_Game.get().getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		AndroidPrimitive.Instance.CameraAndGallery.SetMaxImageSize(100);
		AndroidPrimitive.Instance.CameraAndGallery.AskPictureFromGallery();
		IntentForResult pick = shadowOf(m_Game.get()).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		MediaStoreProvider.s_Path = WriteJpeg(400, 300);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		shadowOf(m_Game.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));

		String temporary = APFeature.GetTemporaryImageLocation();
		// 400 by 300 against a limit of 100 gives a scale of 100 / 400 = 0.25 and a 100 by 75
		// image. The message joins the path and the scale with '*'.
		assertEquals("Unity.AP_GalleryCallback(" + temporary + "*0.25)", LastMessage());
		assertEquals(100, Bounds(temporary).outWidth);
		assertEquals(75, Bounds(temporary).outHeight);
	}

	@Test
	public void galleryAsksForThePermissionAndOpensOnlyOnceGranted()
	{
		AndroidPrimitive.Instance.CameraAndGallery.AskPictureFromGallery();
		ShadowActivity game = shadowOf(m_Game.get());
		IntentForResult request = game.getNextStartedActivityForResult();
		// On Android 6 and later, the permission request shows up as a started activity whose
		// intent carries the permission names.
		String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, permissions[0]);
		// No picker yet: the gallery waits for the permission answer.
		assertNull(game.getNextStartedActivityForResult());

		// The request code comes back as it was sent, so AndroidPrimitive routes it to the gallery
		// by its hundreds.
		AndroidPrimitive.Instance.onRequestPermissionsResult(request.requestCode, permissions, new int[] { PackageManager.PERMISSION_DENIED });
		assertNull(game.getNextStartedActivityForResult());
		assertEquals("Unity.AP_GalleryCallbackCanceled()", LastMessage());
		AndroidPrimitive.Instance.onRequestPermissionsResult(request.requestCode, permissions, new int[] { PackageManager.PERMISSION_GRANTED });
		// A grant on the same request opens the picker without another call from Unity.
		assertEquals(Intent.ACTION_PICK, game.getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void galleryKeepsAFittingPickAndReportsAFailure() throws IOException
	{
		String picked = WriteJpeg(40, 30);
		// A file: Uri gives its path without any provider. This 40 by 30 pick is not resized, so
		// the picked file itself is sent with a scale of 1.0.
		AndroidPrimitive.Instance.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
		assertEquals("Unity.AP_GalleryCallback(" + picked + "*1.0)", LastMessage());
		// No provider answers for this Uri, so it has no path
		AndroidPrimitive.Instance.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://nowhere/1")));
		// A Uri that GetPath turns into null ends as this error message instead of a callback.
		assertEquals("Unity.AP_GalleryCallbackError(Failed to resize picked image)", LastMessage());
	}

	@Test
	public void cameraPhotoReachesUnityAsTheTemporaryJpeg()
	{
		AndroidPrimitive.Instance.CameraAndGallery.AskPictureFromCamera();
		IntentForResult shot = shadowOf(m_Game.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
		// The camera app's result carries its photo as a Bitmap under the "data" extra.
		shadowOf(m_Game.get()).receiveResult(shot.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));

		String temporary = APFeature.GetTemporaryImageLocation();
		assertEquals("Unity.AP_CameraCallback(" + temporary + ")", LastMessage());
		// The photo is written at its own width of 64, not scaled.
		assertEquals(64, Bounds(temporary).outWidth);
	}

	@Test
	public void dismissTemporaryResourceDeletesTheTemporaryImage() throws IOException
	{
		File temporary = new File(APFeature.GetTemporaryImageLocation());
		assertTrue(temporary.createNewFile());
		AndroidPrimitive.Instance.CameraAndGallery.DismissTemporaryResource();
		// DismissTemporaryResource removes the file at GetTemporaryImageLocation, the same path
		// the camera and gallery results write to.
		assertFalse(temporary.exists());
	}
}
