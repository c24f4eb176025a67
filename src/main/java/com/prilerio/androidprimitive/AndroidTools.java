package com.prilerio.androidprimitive;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class AndroidTools
{
	// File path behind a file: Uri, or behind a media store content: Uri; null where there is none
	public static String GetPath(Context _context, Uri _uri)
	{
		if ("file".equals(_uri.getScheme()))
		{
			return _uri.getPath();
		}
		Cursor cursor = _context.getContentResolver().query(_uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
		{
			return null;
		}
		try
		{
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}
}
