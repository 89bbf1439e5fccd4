package com.solvalio;

import android.app.Activity;
import android.os.Bundle;

import com.solvalio.notes.NotesView;

/**
 * Hosts one NotesView; the view is given this activity before it becomes the content. A PDF is
 * opened through the toolbar's folder button.
 */
public class TempActivity extends Activity 
{
	public NotesView notesView;
	
	/** Called when the activity is first created. */
    @Override    
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        
        notesView = new NotesView(this);
        
        notesView.setActivity(this);
        
        setContentView(notesView);
    }
}
