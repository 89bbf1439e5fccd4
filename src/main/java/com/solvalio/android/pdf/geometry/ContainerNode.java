/*
 * Base for nodes whose behaviour is the combined behaviour of their children. Text output and
 * point collection both take optional Position bounds. A Position's value indexes a child, and a
 * ChildPosition carries a further Position into that child. The first child in range is walked
 * from the nested start, middle children are walked whole, and the last child is walked up to the
 * nested end. Between consecutive children, the earlier child's appendText writes the separator.
 */
package com.solvalio.android.pdf.geometry;

import android.graphics.PointF;
import android.text.SpannableStringBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class ContainerNode extends Bounds {

    public abstract List<? extends TextNode> getChildren();

    @Override
    public void applySpans(SpannableStringBuilder buf, float vshift) {
        // The first item has no prefix
        TextNode prev = null;
        // For each child after the first, the previous child writes its separator before this
        // child's spans are added.
        for (TextNode n : getChildren()) {
            if (prev != null) {
                prev.appendText(buf, n);
            }
            // Recursively apply the call to the child nodes
            n.applySpans(buf, vshift);
            prev = n;
        }
    }

    /**
     * Null start or end means the first or last child. For example, start 1 with a nested position
     * and end 3 write child 1 from its nested start, child 2 whole and child 3 up to its nested
     * end, with separators between them.
     */
    @Override
    public void writeText(StringBuffer buf, Position start, Position end) {
        List<? extends TextNode> children = getChildren();
        int startOffset, endOffset;
        Position start0, end0;
        start0 = end0 = null;
        startOffset = 0;
        endOffset = children.size() - 1;
        if (start != null) {
            startOffset = start.value;
            if (start instanceof ChildPosition)
                start0 = ((ChildPosition) start).child;
        }
        if (end != null) {
            endOffset = end.value;
            if (end instanceof ChildPosition)
                end0 = ((ChildPosition) end).child;
        }
        // A range within one child passes both nested positions to that child.
        if (startOffset == endOffset) {
            // When start and end positions point at the same object,
            // try collecting text from that object only
            children.get(startOffset).writeText(buf, start0, end0);
            return;
        }
        TextNode m = children.get(startOffset), n;
        m.writeText(buf, start0, null);
        for (int i = startOffset + 1; i < endOffset; i++) {
            n = children.get(i);
            m.appendText(buf, n);
            n.writeText(buf, null, null);
            m = n;
        }
        n = children.get(endOffset);
        m.appendText(buf, n);
        n.writeText(buf, null, end0);
    }

    @Override
    public void collectSizes(List<Float> dest) {
        List<? extends TextNode> children = getChildren();
        for (TextNode m : children) {
            m.collectSizes(dest);
        }
    }

    /**
     * Uses the same range walk as writeText, but writes no separators, because only outlines are
     * gathered.
     */
    @Override
    public void collectPoints(Vector<PointF[]> vec, Position start, Position end) {
        List<? extends TextNode> children = getChildren();
        int startOffset, endOffset;
        Position start0, end0;
        start0 = end0 = null;
        startOffset = 0;
        endOffset = children.size() - 1;
        if (start != null) {
            startOffset = start.value;
            if (start instanceof ChildPosition)
                start0 = ((ChildPosition) start).child;
        }
        if (end != null) {
            endOffset = end.value;
            if (end instanceof ChildPosition)
                end0 = ((ChildPosition) end).child;
        }
        if (startOffset == endOffset) {
            // When start and end positions point at the same object,
            // try collecting points from that object only
            children.get(startOffset).collectPoints(vec, start0, end0);
            return;
        }
        TextNode n;
        children.get(startOffset).collectPoints(vec, start0, null);
        for (int i = startOffset + 1; i < endOffset; i++) {
            n = children.get(i);
            n.collectPoints(vec, null, null);
        }
        n = children.get(endOffset);
        n.collectPoints(vec, null, end0);
    }

    /**
     * True as soon as any child reports text; no children means false.
     */
    @Override
    public boolean hasText() {
        List<? extends TextNode> children = getChildren();
        if (!children.isEmpty()) {
            for (TextNode m : children) {
                if (m.hasText()) {
                    return true;
                }
            }
        }
        return false;
    }

}
