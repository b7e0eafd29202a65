// Stand-in for the Weibo SDK (not served, not the SDK's own): turns a share's bitmap into PNG bytes
// (for ImageObject and WebpageObject).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

final class PngBytes {

	private PngBytes() {
	}

	static byte[] of(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}
}
