package com.solvalio.notes.views.priv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TableRow;

import com.solvalio.viewer.search.ViewUtils;

public class ColorButton extends Button {

	private int color;
	/**
	 * The swatch is the normal background; the cross is built on the first markSelected and reused
	 * after that.
	 */
	PaintDrawable swatchDrawable = null;
	PictureDrawable crossDrawable = null;
	private boolean selected = false;

	public ColorButton(Context _ctx) {
		super(_ctx);

		setupSwatch(_ctx);
	}

	public ColorButton(Context ctx, int color) {
		this(ctx);
		setColor(color);
	}

	/**
	 * This constructor sets no colour: color stays 0 and no tint is applied until setColor.
	 */
	public ColorButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		setupSwatch(context);
	}

	/**
	 * A white-to-grey vertical gradient at a fixed dp size with 3 dp margins. setColor tints it
	 * with MULTIPLY, so the top shows the full colour and the grey bottom a darker shade of it.
	 */
	private void setupSwatch(Context _ctx) {
		int buttonX = ViewUtils.dpToPx(ViewUtils.COLOR_BUTTON_WIDTH, getContext());
		int buttonY = ViewUtils.dpToPx(ViewUtils.COLOR_BUTTON_HEIGHT, getContext());

		// get the metrics for screen size and set the column properties
		TableRow.LayoutParams colorParams = new TableRow.LayoutParams(buttonX, buttonY);

		int margins = ViewUtils.dpToPx(3, _ctx);
		colorParams.setMargins(margins, margins, margins, margins);
		setLayoutParams(colorParams);

		// build a color background for this
		swatchDrawable = new PaintDrawable();
		swatchDrawable.getPaint().setColor(Color.WHITE);
		swatchDrawable.setCornerRadius(1);
		swatchDrawable.setBounds(0, 0, buttonX, buttonY);

		// Create a new gradient shader
		Shader shader = new LinearGradient(buttonX/2, 0, buttonX/2, buttonY, Color.WHITE,  Color.GRAY, Shader.TileMode.MIRROR);
		swatchDrawable.getPaint().setShader(shader);
		setBackgroundDrawable(swatchDrawable);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int newColor) {
		// Setting a colour always clears the selection and puts the swatch back.
		if (selected){
			selected = false;
			setBackgroundDrawable(swatchDrawable);
		}

		this.color = newColor;
		swatchDrawable.setColorFilter(newColor, PorterDuff.Mode.MULTIPLY);
		// After the reset above, the background is the swatch, so redrawing it shows the new tint.
		getBackground().invalidateSelf();
		
		invalidate();
	}

	public void markSelected() {
		
		// The cross background is an untinted gradient with a red X, so a selected button does not
		// show its own colour.
		if (crossDrawable == null) {
			Picture  picture2 = new Picture();
			int buttonX = ViewUtils.dpToPx(ViewUtils.COLOR_BUTTON_WIDTH, getContext());
			int buttonY = ViewUtils.dpToPx(ViewUtils.COLOR_BUTTON_HEIGHT, getContext());
	
			Canvas canvas = picture2.beginRecording(buttonX, buttonY);
			PaintDrawable swatchDrawable2 = new PaintDrawable();
			swatchDrawable2.getPaint().setColor(Color.WHITE);
			swatchDrawable2.setCornerRadius(1);
			swatchDrawable2.setBounds(0, 0, buttonX, buttonY);
	
			// Create a new gradient shader
			Shader shader = new LinearGradient(buttonX/2, 0, buttonX/2, buttonY, Color.WHITE,  Color.GRAY, Shader.TileMode.MIRROR);
			swatchDrawable2.getPaint().setShader(shader);
			swatchDrawable2.draw(canvas);
			
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setStrokeWidth(ViewUtils.dpToPx(3, getContext()));
			int margin = ViewUtils.dpToPx(2, getContext());
			paint.setColor(Color.RED);
			// Two diagonals inset by 2 dp, drawn with a 3 dp stroke.
			canvas.drawLine(margin, margin, buttonX - margin, buttonY - margin, paint);
			canvas.drawLine(buttonX - margin, margin, margin, buttonY - margin, paint);
			picture2.endRecording();
			
			crossDrawable = new PictureDrawable(picture2);
		}
		selected=true;
		
		setBackgroundDrawable(crossDrawable);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

}
