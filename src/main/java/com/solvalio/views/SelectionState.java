package com.solvalio.views;

/*
 * Holds a state of selection of annotations
 * 
 */
class SelectionState
{
	int child;
	int group;
	final AnnotationsListView owner;

	SelectionState(AnnotationsListView owner)
	{
		this.owner = owner;
		// -1 in either field means nothing is selected.
		group = -1;
		child = -1;

	}
}
