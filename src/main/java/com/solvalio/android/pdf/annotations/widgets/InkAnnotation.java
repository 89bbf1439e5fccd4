/*
 * Holds a freehand ink annotation as a list of point strokes in top-down page coordinates, and
 * keeps them in step with the PDF InkList and Rect entries. readFromDictionary fills the strokes
 * by flipping each stored y against pageHeight. onDictionaryLoaded writes them back with the same
 * flip. updateBounds derives the box from every point, padded by the line width. setBoundsRect
 * rescales and shifts every point when the box is moved or resized. drawAppearance and getPicture
 * both draw each stroke as a polyline relative to the box's top-left corner, one into the PDF
 * content stream and one into a cached Android Picture.
 */
package com.solvalio.android.pdf.annotations.widgets;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.RectF;

import com.solvalio.android.render.DestinationTable;
import com.solvalio.android.render.DrawStyle;
import com.solvalio.android.render.PaintMode;
import com.solvalio.android.render.PathWriter;
import com.solvalio.android.pdf.image.ContentWriter;
import com.solvalio.android.pdf.image.FormCanvas;
import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.annotations.Ink;
import com.solvalio.android.pdf.annotations.PathGeometry;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfName;
import com.solvalio.android.pdf.stream.PdfReal;
import com.solvalio.android.pdf.io.PdfUtils;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.pdfViewer.document.PageResources;
import com.solvalio.android.pdfViewer.document.ViewerContext;

public class InkAnnotation extends ShapeAnnotation implements Ink {
	
	/**
	 * The strokes of the annotation; readFromDictionary replaces this list with a new one on every
	 * load.
	 */
	private InkPathList paths = new InkPathList();

	public InkAnnotation(float pageHeight) {
		super(pageHeight);
	}

	@Override
	public void setLineWidth(float lineWidth){
		super.setLineWidth(lineWidth);
		// The bounds include a margin of one line width on every side, so a width change must
		// recompute them.
		updateBounds();
	}
	
	@Override
	public void setBoundsRect(RectF bounds){
		// The offsets and scales map the old box onto the new one. For example, old left 10 and
		// width 20 with new left 30 and width 40 give an xscale of 2, so a point at x 15 moves to
		// (15-10)*2+30 = 40.
		float xoffset = (bounds.left - this.bounds.left);
		float yoffset = (bounds.top - this.bounds.top);
		float xscale = (bounds.width() / this.bounds.width());
		float yscale = (bounds.height() / this.bounds.height());
		
		// The points are rewritten, and the list marked modified, only when the box actually
		// changes position or size.
		if (xoffset != 0 || yoffset != 0 || xscale != 1 || yscale != 1){
			for (int i =0; i <paths.size(); i++){
				PathGeometry path = paths.getPath(i);
				
				if (path.getPointCount() > 0){
					for (int j=0; j <path.getPointCount(); j++){
						PointF p = path.getPoint(j);
						
						float ptleft = (p.x - this.bounds.left) * xscale;
						float pttop =  (p.y - this.bounds.top) * yscale;
						
						p.set(ptleft + bounds.left, pttop + bounds.top);
					}
				}
				
				
			}
			paths.setModified(true);
		}
		
		// The superclass is updated last because the loop above reads the old box from
		// this.bounds.
		super.setBoundsRect(bounds);
	}
	
	@Override
	public void drawAppearance(ContentWriter cw, FormCanvas fc){
		if (isVisible()) {
			 
			if (paths.size() > 0){
				DrawStyle ds = buildPaintStyle();
				ds.setPaintMode(PaintMode.STROKE);
				
				PathWriter pw;
				
				PathGeometry path;
				PointF p;
				
				// Stroke points are kept in page coordinates; subtracting the box's top-left
				// corner makes them local to the appearance form.
				float xoffset = bounds.left;
				float yoffset = bounds.top;
				
				for (int j = 0; j < paths.size(); j++){
					// A new writer for each stroke means each stroke is emitted as its own stream
					// with the same stroke-only style; strokes without points are skipped.
					pw = new PathWriter(getBounds().height());
					path = paths.getPath(j);
					if (path.getPointCount() > 0){
						p = path.getPoint(0);
						pw.moveTo(p.x -xoffset, p.y - yoffset);
						for (int i = 1; i <path.getPointCount(); i++){
							p = path.getPoint(i);
							pw.lineTo(p.x - xoffset, p.y - yoffset);
						}
						
						cw.drawRawStream(pw.getBytes(), ds);
					}
				}
			}
		}
	}
	
	@Override
	public void onDictionaryLoaded(PdfDictionary annotation){
		super.onDictionaryLoaded(annotation);
		
		// InkList is rewritten only when paths.hasContent() reports content; otherwise the
		// dictionary keeps the entry it already has.
		if (paths.hasContent()){
			//Store the inkstrokes into the dictionary
			PdfArray pages = new PdfArray();
			
			for (int j = 0; j < paths.size(); j++){
				PdfArray pts = new PdfArray();
				PathGeometry p = paths.getPath(j);
				
				for (int i=0; i <p.getPointCount(); i++){
					PointF pt = p.getPoint(i);
					pts.add(new PdfReal(pt.x));
					// PDF y grows upward, so each y is flipped against pageHeight: with pageHeight
					// 792, a point at y 100 is stored as 692. Each stroke becomes one flat array
					// of x, y pairs.
					pts.add(new PdfReal(pageHeight - pt.y));
				}
				
				pages.add(pts);
			}
			
			dictionary.put("InkList", pages);
			paths.setModified(false);
		}
	}
	
	@Override
	protected void readFromDictionary(PdfDictionary annotDict, ViewerContext vc, 
			PageResources pageRes, DestinationTable destTable, float pageHeight) throws PdfException{
		
		// InkList is an array of arrays, each a flat list of x, y numbers in PDF space; the casts
		// expect arrays wherever entries are present.
		PdfArray inklist = (PdfArray) annotDict.get("InkList");
		
		paths = new InkPathList();
		
		if (inklist != null){
			PdfArray pointArray;
			
			for (int j = 0; j < inklist.size(); j++){
				pointArray = (PdfArray) inklist.getObject(j);
				
				PathGeometry inkstroke = new InkPath();
				
				// Pairs are read two at a time, so each point array is expected to have an even
				// length. The y value is flipped back to top-down, so 692 on a 792-high page
				// becomes 100.
				for (int i = 0; i < pointArray.size(); i += 2){
					inkstroke.convertPoint(PdfValueUtils.toFloat(pointArray.getObject(i)), pageHeight - PdfValueUtils.toFloat(pointArray.getObject(i + 1)));
				}
				
				inkstroke.setClosed(false);
				
				paths.addPath(inkstroke);
			}
		}
		
		paths.setModified(false);
	
		super.readFromDictionary(annotDict, vc, pageRes, destTable, pageHeight);
	}
	
	/**
	 * True only when IT is the name F.
	 */
	public boolean hasFreehandIntent() {
		PdfName name = (PdfName) dictionary.get("IT");
		return (name != null && name.getName().equals("F"));
	}
	
	public void setFreehandIntent() {
		// Writes the intent name F, which is the value hasFreehandIntent checks for.
		dictionary.put("IT", new PdfName("F"));
	}
	
	/**
	 * The box spans the minimum and maximum of every point of every stroke, widened by the line
	 * width on each side. With no strokes, it is a square of side twice the line width around the
	 * origin. The Rect entry is then rewritten flipped into PDF space, and the annotation is
	 * invalidated.
	 */
	public void updateBounds(){
		if (paths != null){
			float l, r, t, b;
			l= r= t = b = 0f;
			
			if (paths.size() > 0){
				PathGeometry path = paths.getPath(0);
				
				// The extremes are seeded from the first point of the first stroke. For example,
				// points (5,8) and (12,3) with line width 2 give left 3, top 1, right 14, bottom
				// 10.
				if (path.getPointCount() > 0){
					PointF p = path.getPoint(0);
					l =r = p.x;
					t = b = p.y;
				}
					
				for (int j = 0; j < paths.size(); j++){
					path = paths.getPath(j);
					
					for (int i = 0; i <path.getPointCount(); i++){
						PointF p = path.getPoint(i);
								
						l = Math.min(l,  p.x);
						t = Math.min(t,  p.y);
				
						r = Math.max(r,  p.x);
						b = Math.max(b,  p.y);
					}
				}
			}
			bounds.set(l - getLineWidth(), t - getLineWidth(), r  + getLineWidth(), b + getLineWidth());
			
			if (dictionary != null) {
				dictionary.put("Rect", PdfUtils.rectToPdfArrayFlipped(bounds, pageHeight));
			}
			invalidate();
		}
	}
	
	/**
	 * Delegates to getPaths, which calls addPath on the stroke list each time it is invoked.
	 */
	public PathGeometry getPathList(){
		return getPaths();
	}
	
	public PathGeometry getPaths(){
		return paths.addPath();
	}

	@Override
	public String getDefaultSubject() {
		return "Pencil";
	}

	@Override
	public String getSubtype() {
		return "Ink";
	}
	
	@Override
	public Picture getPicture(){
		// The Picture is built once and reused until the inherited picture field is cleared.
		if (picture == null){
			picture = new Picture();
			
			Canvas c = picture.beginRecording((int)getBounds().width(), (int)getBounds().height());
			
			// All strokes go into a single Path, and each starts with its own moveTo so
			// consecutive strokes are not joined.
			Path path = new Path();
			
			if (paths.size() > 0){
				float xoffset = bounds.left;
				float yoffset = bounds.top;
				
				for (int j = 0; j < paths.size(); j++){
					PathGeometry p = paths.getPath(j);
					
					if (p.getPointCount() > 0){
						PointF pt = p.getPoint(0);
						path.moveTo(pt.x - xoffset, pt.y - yoffset); 
						
						for (int i = 1; i < p.getPointCount(); i++){
							pt = p.getPoint(i);
							path.lineTo(pt.x - xoffset, pt.y - yoffset);
						}
					}
				}
			}
			
			Paint pt = getBorderPaint();
			pt.setAntiAlias(true);
			pt.setStyle(Paint.Style.STROKE);
			pt.setColor(getAnnotationColor());
			
			// An invisible annotation still gets an empty recording, so the cache is filled either
			// way.
			if (isVisible()){
				c.drawPath(path, pt);
			}
		}
		
		return picture;
	}
}
