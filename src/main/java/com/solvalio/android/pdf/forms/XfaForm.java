/*
 * Reads the XFA entry of a PDF AcroForm into a template tree and a datasets tree, binds the data
 * to the template through a DataBinder, and writes changed datasets back. The entry is either an
 * array of name/stream pairs or a single stream holding the whole XFA packet, and load and save
 * each handle both shapes. resolve calls go to the binder built by load.
 */
package com.solvalio.android.pdf.forms;

import com.solvalio.android.pdf.PdfException;
import com.solvalio.android.pdf.stream.PdfArray;
import com.solvalio.android.pdf.stream.PdfDictionary;
import com.solvalio.android.pdf.stream.PdfObject;
import com.solvalio.android.pdf.stream.PdfStream;
import com.solvalio.android.pdf.stream.PdfString;
import com.solvalio.android.pdf.io.PdfValueUtils;
import com.solvalio.android.util.FormNode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class XfaForm {
	private PdfObject xfaObject;// The XFA object in the document's acroform.
								// Either a PdfArray or a PdfStream
	private FormNode datasets;
	/**
	 * The parsed template, or null when the single-stream form has no "template" child.
	 */
	private FormNode template;
	/**
	 * Created only when a template exists; it holds the bound template tree.
	 */
	private DataBinder binder;

	/**
	 * Returns null when the AcroForm has no XFA entry; read failures become a PdfException.
	 */
	public static XfaForm load(PdfDictionary acroform) throws PdfException {
		PdfObject xfa = acroform.get("XFA");
		if (xfa != null) {
			XfaForm ret = new XfaForm();
			ret.xfaObject = xfa;

			if (xfa instanceof PdfArray) {
				PdfStream rawData = findStream((PdfArray) xfa, "datasets");
				PdfStream template = findStream((PdfArray) xfa, "template");

				// In the array form, both roots always exist and are only filled when their stream
				// is present.
				ret.datasets = new FormNode("datasets");
				ret.template = new FormNode("template");

				try {
					if (rawData != null)
						ret.datasets.parse(rawData.getDecodedStream());

					if (template != null)
						ret.template.parse(template.getDecodedStream());

				} catch (IOException e) {
					throw new PdfException("Error reading XFA form.");
				}

				ret.bindData();

			} else {
				try {

					FormNode root = new FormNode();
					root.parse(((PdfStream) xfa).getDecodedStream());

					// The datasets element may appear with or without the xfa: prefix; the
					// template is looked up only unprefixed.
					ret.datasets = root.getChild("datasets");
					if (ret.datasets == null) {
						ret.datasets = root.getChild("xfa:datasets");
					}

					ret.template = root.getChild("template");
					ret.bindData();

				} catch (IOException e) {
					throw new PdfException("Error reading XFA form.");
				}
			}

			return ret;
		}

		return null;
	}

	/**
	 * Even positions must hold PdfString names and the following odd position the stream. A name
	 * in the last slot with no stream after it yields null.
	 */
	private static PdfStream findStream(PdfArray arr, String name) {

		// The array holds name / stream pairs
		for (int i = 0; i < arr.size(); i += 2) {
			PdfString str = ((PdfString) arr.get(i));
			if (PdfValueUtils.equalStrings(str.getString(), name)) {
				if (i + 1 < arr.size())
					return (PdfStream) arr.get(i + 1);
				else
					return null;
			}
		}

		return null;
	}

	/**
	 * Only the first child of xfa:data is bound. With no xfa:data or an empty one, the binder
	 * exists but nothing is bound.
	 */
	private void bindData() {
		if (template != null) {
			binder = new DataBinder(template);
			if (datasets != null) {
				FormNode dataNode = datasets.getChild("xfa:data");
				if (dataNode != null) {
					if (dataNode.getChildren().size() == 0) {
						// No data in the XFA form.
						return;
					}

					FormNode data = dataNode.getChildren().get(0);

					binder.bind(data);
				}
			}
		}

	}

	public TemplateNode resolve(AcroField field) {
		return binder.resolve(field);
	}

	public TemplateNode resolve(String path) {
		return binder.resolve(path);
	}

	/**
	 * Does nothing unless both the XFA object and datasets exist. Read or write errors become a
	 * PdfException.
	 */
	public void save() throws PdfException {
		if (xfaObject != null && datasets != null) {
			if (xfaObject instanceof PdfArray) {
				try {
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					datasets.write(os, false);

					// If the array has no datasets stream, the serialized data is discarded and
					// nothing is changed.
					PdfStream rawData = findStream((PdfArray) xfaObject, "datasets");
					if (rawData != null)
						rawData.setCompressedData(os.toByteArray());

				} catch (IOException e) {
					throw new PdfException("Error reading XFA form.");
				}

			} else if (xfaObject instanceof PdfStream) {
				try {
					FormNode root = new FormNode();
					// The whole packet is reparsed from the stored stream so that the old datasets
					// element, prefixed or not, can be removed before the current one is added;
					// this keeps the packet to a single datasets element.
					root.parse(((PdfStream) xfaObject).getDecodedStream());

					FormNode oldDataNode = root.getChild("datasets");
					if (oldDataNode == null) {
						oldDataNode = root.getChild("xfa:datasets");
					}
					if (oldDataNode != null) {
						root.removeChild(oldDataNode);
					}
					root.addChild(datasets);

					ByteArrayOutputStream os = new ByteArrayOutputStream();
					root.write(os, false);
					((PdfStream) xfaObject).setCompressedData(os.toByteArray());

				} catch (IOException e) {
					throw new PdfException("Error reading XFA form.");
				}
			}
		}
	}
}
