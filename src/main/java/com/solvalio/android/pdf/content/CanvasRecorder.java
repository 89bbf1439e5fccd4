package com.solvalio.android.pdf.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.solvalio.android.pdf.graphics.SoftMask;
import com.solvalio.android.pdfViewer.shading.PatternPainter;
import com.solvalio.android.pdfViewer.images.BaseImage;
import com.solvalio.android.render.PageMarker;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Stack;
import java.util.Vector;

/**
 * Simple class that wraps the Canvas and Page objects to capture all operations in order on the canvas.
 * Then they can be replayed later into a different canvas.
 *
 */
public class CanvasRecorder implements PageMarker {
	/**
	 * The recording canvas.
	 */
	public Canvas canvas;

	/**
	 * The current recorded picture.
	 */
	private Picture picture;
	
	/**
	 * The vector of recorded pictures and ops.
	 */
	private Vector<Object> pictures = new Vector<Object>();
	
	/**
	 * The current ops (canvas commands) recorded within the current picture.
	 */
	private Vector<Object> commands = new Vector<Object>();
	
	/**
	 * The current stack of canvas.save() ranges.
	 */
	private Stack<Integer> saveStack = new Stack<Integer>();

	/**
	 * The Canvas width for viewport
	 */
	private int width;
	
	/**
	 * The canvas height for viewport
	 */
	private int height;
	
	/**
	 * The base matrix to display at with zoom and rotation
	 */
	private Matrix baseMatrix;
		
	/**
	 * Constructs the recorder.
	 * @param width The width of the viewport.
	 * @param height The height of the viewport.
	 * @param baseMatrix The base transform matrix to display the page with.
	 */
	public CanvasRecorder (int width, int height, Matrix baseMatrix)
	{
		this.width = width;
		this.height = height;
		this.baseMatrix = baseMatrix;
		picture = new Picture();
		// Every recording uses the viewport size; this canvas is replaced each time the picture is
		// split.
		canvas = picture.beginRecording(width,  height);
	}
	
	/**
	 * Applies the ops to the canvas immediately.
	 * @param canvas The canvas.
	 * @param ops The ops to replay.
	 */
	public static void applyOps (Canvas canvas, Object[] ops)
	{
		// Ops must be applied in recorded order, since clips depend on the transform in effect
		// when they were made; unknown entries are ignored.
		for (Object op : ops)
		{
			if (op instanceof Path)
				canvas.clipPath((Path)op);
			else if (op instanceof Rect)
				canvas.clipRect((Rect)op);
			else if (op instanceof PointF)
				canvas.translate(((PointF)op).x, ((PointF)op).y);
			else if (op instanceof Matrix)
				canvas.concat((Matrix)op);
			else if (op instanceof String && op.equals("push"))
				canvas.save();
		}
	}

	/**
	 * Create a temporary bitmap for later recording the picture into offscreen.
	 */
	private Bitmap groupBitmap;
	/**
	 * groupCanvas is non-null only while a group with content is open; replay then draws into it
	 * instead of the target canvas.
	 */
	private Canvas groupCanvas;
	private TransparencyGroup activeGroup;
	
	/**
	 * Begin a drawing group that may contain a Soft mask.
	 * @param group The soft mask object to draw to.
	 */
	private void beginGroup (TransparencyGroup group, Canvas canvas)
	{
		// Only one group is open at a time, so a new group first flushes the previous one.
		if (activeGroup != null)
			endGroup(canvas);
		
		if (group.content == null)
		{
			// Just skip it.
			activeGroup = null;
		}
		else
		{ 
			activeGroup = group;
			// One full-viewport ARGB bitmap per group, 4 bytes a pixel: a 1000x1000 viewport takes
			// 4 MB.
			groupBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			groupCanvas = new Canvas(groupBitmap);
		}
	}
	
	/**
	 * Draws the current group and clears the active group context.
	 */
	private void endGroup (Canvas canvas)
	{
		// Nothing to do when the last group had no content.
		if (groupCanvas != null)
		{
			try {
				applyOps(groupCanvas, activeGroup.ops);
				Rect bounds = new Rect();
				canvas.getClipBounds(bounds);
				RectF canvasClip = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
				// Maps the target clip into the group canvas space so it can be compared with the
				// mask bounds; the mask is drawn only where it can show.
				groupCanvas.getMatrix().mapRect(canvasClip);
				if (RectF.intersects(activeGroup.content.getBounds(), canvasClip))
					activeGroup.content.draw(groupCanvas, baseMatrix);
				canvas.save();
				canvas.drawBitmap(groupBitmap, 0,  0,  null);
				canvas.restore();
			} catch (Throwable t)
			{
				// Errors are logged and swallowed so replay goes on; the cleanup below runs either
				// way.
				ViewUtils.logError(t);
			}
			// Clear group and groupBitmap
			groupCanvas = null;
			// Recycled at once so the bitmap's memory is freed before the next group allocates
			// one.
			if (groupBitmap != null)
				groupBitmap.recycle();
			groupBitmap = null;
			activeGroup = null;
		}
	}

	/**
	 * Ends the current picture, adds it to the stack, and starts a new Picture
	 * with the current ops replayed on it.
	 * @return The ops recorded so far.
	 */
	private Object[] takeOps ()
	{
		// Unwind all saves so the finished picture is balanced; the new picture below replays the
		// commands to rebuild the same clip and transform state.
		canvas.restoreToCount(1);
		picture.endRecording();
		pictures.add(picture);
		Object[] retval;

		// Now we need to prepare for a new picture.
		picture = null;
		picture = new Picture();
		canvas = picture.beginRecording(width, height);
		
		for (Object op : commands)
		{
			if (op instanceof Path)
				canvas.clipPath((Path)op);
			else if (op instanceof Rect)
				canvas.clipRect((Rect)op);
			else if (op instanceof PointF)
			{
				float x = ((PointF)op).x;
				float y = ((PointF)op).y;
				canvas.translate(x, y);
			}
			else if (op instanceof Matrix)
			{
				canvas.concat((Matrix)op);
			}
			else if (op == "push")
			{
				canvas.save();
			}
		}
		
		// A snapshot: later changes to commands do not alter ops already handed out.
		retval = commands.toArray();
		
		return retval;
	}
	
	Rect clipBounds;

	/**
	 * Replays the pictures and ops into the specified canvas.
	 * @param replayCanvas The canvas to render into.
	 */
	public void replay (Canvas replayCanvas)
	{
		// We want the clipping.
		clipBounds = new Rect ();
		replayCanvas.getClipBounds(clipBounds);
		
		for (Object picture : pictures)
		{
			if (picture instanceof Picture)
			{
				// While a group is open, content goes into the group bitmap and appears only when
				// the group ends.
				if (activeGroup == null)
					replayCanvas.drawPicture((Picture)picture);
				else
					groupCanvas.drawPicture((Picture)picture);
			}
			else if (picture instanceof CanvasDrawable)
			{
				if (activeGroup == null)
					((CanvasDrawable)picture).draw(replayCanvas);
				else
					((CanvasDrawable)picture).draw(groupCanvas);
			}
			else if (picture instanceof TransparencyGroup)
			{
				beginGroup ((TransparencyGroup)picture, replayCanvas);
			}
		}
		
		// If there was any leftover group, end it... but only draw it if the mask intersects with the clip bounds.
		if (activeGroup != null)
		{
			// A group still open after the last entry is flushed here.
			endGroup (replayCanvas);
			activeGroup = null;
		}
	}
	
	/**
	 * Must be called before replay so the last picture is added; after it, no recording calls can
	 * be made since canvas and commands are null.
	 */
	public void finish ()
	{
		canvas.restoreToCount(1);
		picture.endRecording();
		pictures.add(picture);
		picture = null;
		canvas = null;
		commands = null;
		saveStack = null;
	}
	
	public void translate (float x, float y)
	{
		canvas.translate(x,  y);
		commands.add(new PointF(x,y));
	}
	
	/**
	 * Adds a clip op.
	 * @param left The clip left.
	 * @param top The clip top.
	 * @param right The clip right.
	 * @param bottom The clip bottom.
	 */
	public void clipRect (int left, int top, int right, int bottom)
	{
		Rect clip = new Rect (left, top, right, bottom);
		canvas.clipRect(clip);
		commands.add (clip);
	}
	
	public void concat (Matrix matrix)
	{
		canvas.concat(matrix);
		commands.add(matrix);
	}
	
	public void clipPath (Path path)
	{
		canvas.clipPath(path);
		commands.add (path);
	}
	
	/**
	 * Fills the path.
	 * @param path The path to fill.
	 * @param paint The paint to fill with.
	 */
	public void fillPath (Path path, PatternPainter viewerPath, Matrix matrix, Paint paint)
	{
		// Each fill, stroke, image or group splits the picture, so the entry replays in order
		// between pictures, with ops giving the clip and transform at this point.
		Object[] nextOps = takeOps();

		ClipPathDrawable clipPath = new ClipPathDrawable (path, viewerPath, nextOps, matrix, paint);
		pictures.add(clipPath);
	}
	
	
	/**
	 * Records a transparency group.
	 * @param content The soft mask of the group.
	 * @param matrix The group matrix.
	 */
	public void drawGroup(SoftMask content, Matrix matrix)
	{
		// We are interrupting, first let's rip the current state.
		Object[] nextOps = takeOps();

		TransparencyGroup group = new TransparencyGroup (content, matrix, nextOps);
		pictures.add (group);
	}
	
	
	/**
	 * Draws the image.
	 * @param image The image to draw.
	 * @param paint The paint to draw with.
	 */
	public void drawImage(BaseImage image, Paint paint)
	{
		// We are interrupting, first let's rip the current state.
		Object[] nextOps = takeOps();

		// Copied so turning off anti-aliasing does not change the caller's paint.
		Paint nextPaint = new Paint(paint);
		nextPaint.setAntiAlias (false);
		
		ImageDrawable imageDraw = new ImageDrawable (image, nextOps, nextPaint);
		pictures.add(imageDraw);
	}
	
	/**
	 * Save the context state, and record the saved state to replay later.
	 */
	public void save ()
	{
		canvas.save();
		// Records the index of the "push" entry; restore truncates commands back to it, dropping
		// the push and all later ops.
		saveStack.push(new Integer(commands.size()));
		commands.add("push");
	}
	
	/**
	 * Stroke the path.
	 * @param path The path to stroke.
	 * @param paint The paint to stroke with.
	 */
	public void strokePath (Path path, PatternPainter viewerPath, Matrix matrix, Paint paint)
	{
		Object[] nextOps = takeOps();
		ClippedPathOp clipPath = new ClippedPathOp (path, viewerPath, nextOps, matrix, paint);
		pictures.add(clipPath);
	}
		
	/**
	 * Restore back to the last save point.
	 */
	public void restore ()
	{
		// Save count 1 is the base level, so an unmatched restore is ignored and saveStack stays
		// in step with the canvas. Example: commands [clip, push, translate] with 1 on the stack
		// become [clip].
		if (canvas.getSaveCount() > 1)
		{
			canvas.restore();
			commands.setSize(saveStack.pop().intValue());
		}
	}
}
