/*
 * Wraps the platform inflater so that each inflation first scans the menu XML and records, in the
 * delegate's addedItemIds, the ids the delegate treats as title-bar buttons. Inflation itself is
 * then left to the wrapped inflater.
 */
package com.solvalio.viewer.actionbar.menu;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.InflateException;
import android.view.Menu;
import android.view.MenuInflater;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class CompatMenuInflater extends MenuInflater {
	final CompatActionBarDelegate delegate;
	MenuInflater wrapped;
		
	public CompatMenuInflater(CompatActionBarDelegate delegate, Context context, MenuInflater wrapped) {
		super(context);
		
		this.delegate = delegate;
		this.wrapped = wrapped;
	}
	
	// records the ids of menu items that get their own action bar button
	private void collectItemIds(int menuRes) {
		boolean finished = false;
		int eventType;		
		XmlResourceParser parser = null;
		
		try {
			parser = delegate.activity.getResources().getXml(menuRes);
			eventType = parser.getEventType();
			while (!finished) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("item")) {
						// Reads the android namespace id attribute as a resource reference, and 0
						// comes back when the attribute is absent.
						int id = parser.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "id", 0);					
						
						// Items without an id are skipped, and the set ignores repeated ids across
						// inflations.
						if (id != 0 && delegate.isActionBarItem(id))
							delegate.addedItemIds.add(id);
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					finished = true;
					break;
				}
				
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			// Parse and I/O failures are rethrown as InflateException, so callers see the same
			// error type as with normal menu inflation.
			throw new InflateException("Error inflating menu XML", e);
		} catch (IOException e) {
			throw new InflateException("Error inflating menu XML", e);
		} finally {
			if (parser != null)
				parser.close();
		}		
	}
	
	@Override
	public void inflate(int menuRes, Menu menu) {
		// Ids are recorded before the real inflation, so they are in place by the time
		// onPostCreate loops over the inflated items.
		collectItemIds(menuRes);
		
		wrapped.inflate(menuRes, menu);
	}
}
