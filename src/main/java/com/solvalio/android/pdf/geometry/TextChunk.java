/*
 * Holds one run of text in its own unrotated text space: the string, the per-character start
 * offsets along the baseline, the total advance, and the ascent, descent and space width.
 * Horizontal chunks run along x from 0 to advance, with y from -descent to |ascent|; vertical
 * chunks run along -y. TextRun owns one chunk and maps every rectangle or corner list from here
 * through its matrix into page space. Chunks grow by appending characters or other chunks, and
 * findRange turns a selection rectangle, already mapped into text space, into a character index
 * range.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.Iterator;
import java.util.Vector;

class TextChunk {
	String text;
	double advance;
	double end;
	float ascent;
	float descent;
	float spaceWidth;
	RectF bounds;
	/**
	 * Start offset of each character along the baseline; the last character ends at advance (or at
	 * end for vertical corners), so the list is meant to stay in step with text.
	 */
	Vector<Double> charOffsets;
	final TextRun owner;
	boolean vertical;

	TextChunk(TextRun owner, String text, double advance, double end, Vector delta, float ascent, float descent, float widthOfSpace, boolean vertical){
		this.owner = owner;
		this.text = text;
		this.advance = advance;
		this.end = end;
		this.ascent = ascent;
		this.descent = descent;
		spaceWidth = widthOfSpace;
		// Copies delta so later appends do not change the caller's vector.
		this.charOffsets = new Vector<Double>(delta);
		this.vertical = vertical;
		this.bounds = computeBounds();
	}

	/**
	 * Vertical chunks grow downward, so the span from 'from' to 'to' becomes a y range starting at
	 * -from.
	 */
	private RectF rectAt(float from, float to)
	{
		return vertical? new RectF(-(ascent+descent)/2, -from, Math.abs(ascent), to ):
			new RectF(from, -descent, to, Math.abs(ascent));
	}
	/**
	 * The other chunk must already be in this chunk's text space, as TextRun.mergeWith arranges
	 * through transform; space is the gap between the two chunks in that same space.
	 */
	void appendChunk(float space,TextChunk other){
		float descent=Math.max(Math.abs(this.descent), Math.abs(other.descent));
		float ascent=Math.max(Math.abs(this.ascent), Math.abs(other.ascent));
		// Uses the larger ascent and descent of the two chunks so the merged box covers both.
		bounds=new RectF(0,-descent,(float) (this.advance+space+other.advance),ascent);
		// a gap wider than 30% of a space counts as a word break
		if (space>spaceWidth*.3) {
			text=text+' ';
			charOffsets.add(new Double(advance));
		}

		advance+=space;
		// transform mapped the other chunk's offsets as points, translation included, so they
		// already sit at their place in this space and are added without a shift.
		for (Double f : other.charOffsets )
			charOffsets.add(f);
		// end is set before advance grows, so it marks where the other chunk's last glyph ends
		// after the gap.
		end=advance+other.end;
		advance+=other.advance;
		text=text+other.text;
	}

	private RectF computeBounds(){
		return vertical?new RectF(-(ascent+descent)/2, (float)(-advance),
				Math.abs(ascent), (float)advance)
				: new RectF(0, -descent, (float)advance,
						Math.abs(ascent));
	}
	/**
	 * left becomes the first character whose two-thirds point lies at or past the selection's left
	 * edge, and right is one past the last character whose one-third point lies before its right
	 * edge. Example: offsets 0, 10, 20, advance 30, selection 8 to 16: char 0 (6.7 < 8) gives left
	 * 1, chars 0 and 1 (3.3 and 13.3 < 16) give right 2, so the range is [1,2).
	 */
	private int[] rangeHorizontal(RectF bounds){
		int left=0,right=0;
		int n=charOffsets.size();
		for (int i=0; i<n;i++){
			float charStart=charOffsets.get(i).floatValue();
			float width=(i==n-1?(float)advance:charOffsets.get(i+1).floatValue())-charStart;
			if (bounds.left>charStart+2f*width/3f)left=i+1;
			if (bounds.right>charStart+width/3f)right=i+1;
		}
		return new int[] { left, right };
	}
	/**
	 * Same scan along the negated y axis used by vertical chunks, with a one-third threshold at
	 * the top and the glyph start at the bottom.
	 */
	private int[] rangeVertical(RectF bounds){
		int left=0,right=0;
		int n=charOffsets.size();
		for (int i=0; i<n;i++){
			float charStart=charOffsets.get(i).floatValue();
			float width=(i==n-1?(float)advance:charOffsets.get(i+1).floatValue())-charStart;
			if (bounds.top>-charStart-width/3)left=i+1;
			if (bounds.bottom>-charStart)right=i+1;
		}
		return new int[] { left, right };
	}
	/**
	 * A horizontal selection only counts where it crosses the band from the baseline to half the
	 * ascent; a vertical one is limited to the column centred on the axis.
	 */
	private RectF getClipBounds() {
		RectF clipBounds=new RectF(bounds);
		if (vertical) { 
			float width=(ascent+descent)/2;
			clipBounds.left=-width;
			clipBounds.right=width;
		} else {
			clipBounds.top=0;
			clipBounds.bottom=(float) (Math.abs(ascent)*.5);
		}
		return clipBounds;
	}
	/**
	 * intersect shrinks clipBounds to the overlap; when there is none, {0,0} is returned, which
	 * callers treat as an empty range because start is not below end.
	 */
	int[] findRange(RectF bounds){
		RectF clipBounds=getClipBounds();
		if (clipBounds.intersect(bounds))
			return vertical?rangeVertical(clipBounds):rangeHorizontal(clipBounds);
		else
			return new int[2];
	}
	/**
	 * Like computeBounds but uses end, where the last glyph stops, in place of advance.
	 */
	private RectF computeRotatedBounds(){
		return vertical?
				new RectF(-(ascent+descent)/2, (float)-end, Math.abs(ascent), (float)end):
					new RectF(0, -descent, (float)(end), Math.abs(ascent));
	}
	/**
	 * Corner order is left-top, right-top, left-bottom, right-bottom as x,y pairs; TextRun reads
	 * them in this order.
	 */
	void fillRotatedCorners(float[] corners){
		RectF bounds = computeRotatedBounds();
		corners[0] = bounds.left; corners[1] = bounds.top;
		corners[2] = bounds.right; corners[3] = bounds.top;
		corners[4] = bounds.left; corners[5] = bounds.bottom;
		corners[6] = bounds.right; corners[7] = bounds.bottom;
	}
	void fillBoundsCorners(float[] corners){
		
		corners[0] = bounds.left; corners[1] = bounds.top;
		corners[2] = bounds.right; corners[3] = bounds.top;
		corners[4] = bounds.left; corners[5] = bounds.bottom;
		corners[6] = bounds.right; corners[7] = bounds.bottom;
	}
	/**
	 * The baseline is y = 0 across the full width of the bounds.
	 */
	void fillBaselinePoints(float[] points){
		points[0] = bounds.left; points[1] = 0;
		points[2] = bounds.right; points[3] = 0;
	}
	/**
	 * An endChar at or past the last character closes the span at advance.
	 */
	final float[] getHorizontalCorners(int startChar, int endChar) {
		
		RectF cornerRect=rectAt(charOffsets.get(startChar).floatValue(), 
				endChar>=charOffsets.size()?(float)advance:charOffsets.get(endChar).floatValue());
		return new float[] {
				cornerRect.left,cornerRect.top,
				cornerRect.right,cornerRect.top,
				cornerRect.left,cornerRect.bottom,
				cornerRect.right,cornerRect.bottom,
		};
	}
	/**
	 * Same as getHorizontalCorners, except that a span reaching past the last character ends at
	 * end rather than advance.
	 */
	final float[] getVerticalCorners(int startChar, int endChar) {
		RectF cornerRect=rectAt(charOffsets.get(startChar).floatValue(), 
				endChar>=charOffsets.size()?(float)end:charOffsets.get(endChar).floatValue());
		return new float[] {
				cornerRect.left,cornerRect.top,
				cornerRect.right,cornerRect.top,
				cornerRect.left,cornerRect.bottom,
				cornerRect.right,cornerRect.bottom,
		};


	}
	/**
	 * The i < charOffsets.size() guard skips text characters that have no offset. After a removal,
	 * i-- checks the same position again, so a run of three stacked copies collapses to one.
	 * Example: "aa" at offsets 0 and 0.5 with spaceWidth 5 gives 0.5 <= 0.75, so the second 'a' is
	 * dropped.
	 */
	final void collapseSpaces(){

		// drops a repeated character drawn on top of its predecessor
		for (int i=1; i<text.length();i++){
			if (text.charAt(i)==text.charAt(i-1) && i<charOffsets.size()){
				Double off1=charOffsets.get(i);
				Double off2=charOffsets.get(i-1);
				if (new Double(off1.floatValue()-off2.floatValue()).compareTo(new Double(.15*spaceWidth))<=0){
					charOffsets.remove(i);
					text=text.substring(0,i).concat(text.substring(i+1,text.length()));
					i--;
				}
			}
		}

	}
	public int getCharCount() {
		return charOffsets.size();
	}
	/**
	 * Lengths are mapped with mapVectors, which ignores translation, while offsets go through
	 * mapPoints, so they keep their position. The x parts of advance, end and space width and the
	 * y parts of ascent and descent become the new chunk; this chunk is left unchanged.
	 */
	TextChunk transform(Matrix matrix){
		float[] points=new float[] {
				(float)advance,0,
				0,ascent,
				0,descent,
				spaceWidth,0,
				(float)end,0,
		};
		matrix.mapVectors(points);
		Vector<Double> newOffsets=new Vector<Double>();
		for (Double f: charOffsets)
		{
			float[] point=new float[] {f.floatValue(),0 };
			matrix.mapPoints(point);
			newOffsets.add(new Double(point[0]));
		}
		return new TextChunk(owner, text, points[0], points[8], newOffsets, points[3], points[5],points[6],vertical);
	}


	/**
	 * Indices are clamped to the text, and an empty or reversed range gives "".
	 */
	public String substring(int from, int to){
		if (from<0)from=0;
		if (to>text.length()) to=text.length();
		if (from>=to)return "";
		if (to-from>=text.length())return text; 

		return text.substring(from, to);
	}
	/**
	 * The new character starts at the old advance; end is reset to match the new advance.
	 */
	void appendChar(char c,float charH) {
		charOffsets.add(new Double(advance));
		advance+=charH;
		end=advance;
		bounds=computeBounds();
		text=text+c;

	}

	/**
	 * Unlike the gap-taking overload, this shifts every appended offset by the current advance and
	 * adds no space; bounds keep this chunk's own ascent and descent.
	 */
	void appendChunk(TextChunk chunk){
		for (int i=0;i<chunk.charOffsets.size();++i){
			float startChar=chunk.charOffsets.get(i).floatValue();
			charOffsets.add(new Double(startChar+advance));
		}
		end=advance+chunk.end;
		advance+=chunk.advance;
		bounds=computeBounds();
		text=text+chunk.text;
	}

	public boolean isEmpty() {
		return text.length()==0;
	}
	
	@Override 
	public String toString(){
		return ("m_Text="+text+
				" ,m_StringWidth="+this.advance+
				" ,m_OrigRect="+this.bounds);
				
	}
}
