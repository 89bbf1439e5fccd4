package com.solvalio.android.pdfViewer.actions;

import com.solvalio.android.pdf.stream.PdfIndirectReference;
import com.solvalio.android.pdf.stream.PdfStream;

import java.io.UnsupportedEncodingException;

/**
 * An action for react to a javascript call
 *
 */
public class JavaScriptAction extends Action {

	/**
	 * the description of the javascript action 
	 */
	public static String DESCRIPTION = "Javascript Action";
	
	private PdfIndirectReference scriptAction;
	private String script;

	public JavaScriptAction(PdfIndirectReference scriptAction){
		this.scriptAction = scriptAction;
	}
	
	public JavaScriptAction(String script){
		this.script = script;
	}
	
	public String getScript(){
		// A script passed directly takes precedence over the reference.
		if (script != null)
			return script;

		if (scriptAction != null){
			//get the script from the javascript string object
			PdfStream scrStream = (PdfStream)scriptAction.resolve();
			byte[] scriptBytes = scrStream.getDecodedBytes();
			
			if (scriptBytes != null){
				if (scriptBytes.length >= 2 && scriptBytes[0] == (byte)0xFE && scriptBytes[1] == (byte)0xFF){//it is a unicode string
					try {
						return new String(scriptBytes, "UTF-16BE");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				} else {
					try {
						// Without the FE FF mark, each byte becomes one char, so decoding never
						// fails on content.
						return new String(scriptBytes, "ISO-8859-1");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Returns null when neither source is set or the stream has no decoded bytes.
		return null;
	}
	
	
	/**
	 * get the action description
	 */
	@Override
	public String toString(){
		return DESCRIPTION;
	}
}
