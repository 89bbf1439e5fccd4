package com.solvalio.android.pdfViewer.font;

/**
 * Anchor class whose Class is used to look up CMap resources.
 */
class ResourceOwner
{
}
