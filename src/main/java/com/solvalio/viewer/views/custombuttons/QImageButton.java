/*
 * Image button showing a density-specific bitmap loaded by file name. On legacy devices its
 * drawing is serialized on the shared ViewUtils.one lock.
 */
package com.solvalio.viewer.views.custombuttons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageButton;

import com.solvalio.viewer.search.ViewUtils;

public class QImageButton extends ImageButton {
	
	public QImageButton(Context context, String fileName) {
		super(context);
		Bitmap bm = ViewUtils.loadDensityBitmap(fileName, context, QImageButton.class);
		setImageBitmap(bm);
	}

	@Override
	public void draw(Canvas canvas) {
		if (ViewUtils.isLegacyDevice()){
			synchronized(ViewUtils.one){
				super.draw(canvas);
			}
		}else{
			super.draw(canvas);
		}
	}
	

}
