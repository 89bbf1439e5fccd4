package com.solvalio.views;

/*
 * Interface implemented by callers that want to be notified when the annotation
 * list has completed loading
 */
interface LoadCallback
{

	/*
	 * Called when the annotations have completed loading
	 */
	public void onComplete();
}
