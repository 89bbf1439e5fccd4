/*
 * Holds one annotation's display data (name, label, description, an image source and stroke
 * points) together with a set of behaviour flags, a scale and two alignments. The points become a
 * drawable path through buildPath. The image comes from loadBitmap, which prefers an in-memory
 * bitmap over decoding the file path. copy builds a new instance through the getters and setters,
 * so the getters' null-to-empty conversions carry into the copy.
 */
package com.solvalio.android.pdf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import com.solvalio.android.render.PathWriter;
import com.solvalio.viewer.search.ViewUtils;

import java.util.Vector;

public class Annotation {
	private String filePath;
	private String label;
	private String description;
	private String name;
	/**
	 * Each inner vector is one stroke of connected points, and buildPath turns each one into its
	 * own subpath.
	 */
	private Vector<Vector<PointF>> points;
	/**
	 * When set, loadBitmap returns this directly instead of decoding filePath.
	 */
	private Bitmap bitmap;

	/**
	 * Every flag starts true, including hidden and locked, so a new annotation reports itself as
	 * both visible and hidden until a setter changes one of them.
	 */
	private boolean visible = true;
	private boolean printable = true;
	private boolean editable = true;
	private boolean locked = true;
	private boolean hidden = true;
	private boolean readOnly = true;
	private boolean noZoom = true;
	private boolean rotatable = true;
	private boolean selectable = true;
	private boolean deletable = true;
	private boolean resizable = true;
	
	private float scale = 1;
	
	private Alignment horizontalAlignment = Alignment.CENTER;
	private Alignment verticalAlignment = Alignment.CENTER;
	
	public void setScale(float scale) {
		this.scale = scale;
	}
	
	public void setHorizontalAlignment(Alignment horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setPoints(Vector<Vector<PointF>> points) {
		this.points = points;
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean getVisible() {
		return visible;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public boolean getResizable() {
		return resizable;
	}
	
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public boolean getPrintable() {
		return printable;
	}

	public void setPrintable(boolean printable) {
		this.printable = printable;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public boolean getHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean getReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean getNoZoom() {
		return noZoom;
	}

	public void setNoZoom(boolean noZoom) {
		this.noZoom = noZoom;
	}

	public boolean getRotatable() {
		return rotatable;
	}

	public void setRotatable(boolean rotatable) {
		this.rotatable = rotatable;
	}

	public boolean getSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public boolean getDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public float getScale() {
		return scale;
	}

	/**
	 * A null label is reported as an empty string, while getName returns null as it is.
	 */
	public String getLabel() {
		return label == null ? "" : label;
	}

	public String getDescription() {
		return description == null ? "" : description;
	}

	/**
	 * Returns null when there is no bitmap and the path is blank, or when decoding fails:
	 * decodeFile returns null for unreadable images, and any thrown exception is swallowed.
	 */
	public Bitmap loadBitmap() {
		Bitmap bmp = null;
		if (bitmap != null) {
			bmp = bitmap;
		} else if (!ViewUtils.isBlank((Object) filePath)) {
			try {
				bmp = BitmapFactory.decodeFile(filePath);
			} catch (Exception ex) {
				
			}
		}
		
		return bmp;
	}

	public String getFilePath() {
		return filePath == null ? "" : filePath;
	}
	
	public Alignment getHorizontalAlignment() {
		return horizontalAlignment;
	}

	/**
	 * Returns null unless points is non-empty and its first stroke has at least one point. Each
	 * non-empty stroke opens a subpath with moveTo and joins the rest with lineTo, and empty
	 * strokes are skipped. Example: [[(0,0),(10,0),(10,5)],[],[(2,2)]] gives moveTo(0,0),
	 * lineTo(10,0), lineTo(10,5), moveTo(2,2).
	 */
	public PathWriter buildPath() {
		if (points != null && points.size() > 0 && points.get(0).size() > 0) {
			PathWriter path = new PathWriter(0.0F);
			for (Vector<PointF> p : points) {
				if (p.size() > 0) {
					path.moveTo(p.get(0).x, p.get(0).y);
					for (int i = 1; i < p.size(); ++i) {
						path.lineTo(p.get(i).x, p.get(i).y);
					}
				}
			}
			return path;
		}
		return null;
	}

	public Alignment getVerticalAlignment() {
		return verticalAlignment;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	public Object clone() {
		return copy();
	}
	
	@Override
	public String toString() {
		// Falls back to Object's class-and-hash text when the name is blank.
		return ViewUtils.isBlank((Object) name) ? super.toString() : name;
	}
	
	/**
	 * Returns a copy of this annotation.
	 * @return copy of this annotation
	 */
	public Annotation copy() {
		Annotation a = new Annotation();
		
		a.setName(getName());
		a.setFilePath(getFilePath());
		a.setHorizontalAlignment(getHorizontalAlignment());
		a.setScale(getScale());
		// getLabel and getDescription turn null into an empty string, so the copy never holds null
		// in these two fields.
		a.setLabel(getLabel());
		a.setDescription(getDescription());

		a.setEditable(getEditable());
		a.setRotatable(getRotatable());
		a.setDeletable(getDeletable());
		a.setPrintable(getPrintable());
		a.setSelectable(getSelectable());
		a.setReadOnly(getReadOnly());
		a.setResizable(getResizable());
		a.setVisible(getVisible());
		a.setHidden(getHidden());
		a.setLocked(getLocked());
		a.setNoZoom(getNoZoom());
		// The same points vector is handed over, so both annotations share the strokes and see
		// each other's changes to them.
		a.setPoints(points);
		
		return a;
	}
	
}
