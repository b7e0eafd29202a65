// Stand-in for the Weibo SDK (not served): the image of a Weibo share, kept as PNG bytes.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public byte[] imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = PngBytes.of(bitmap);
	}
}
