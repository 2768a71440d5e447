package sk.minotra.j2me.tools.resourcebuilder.compilator.impl;

import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import sk.minotra.j2me.tools.resourcebuilder.model.StringResource;

/** Exports the texts of one language, one line a row in row order, in UTF-8. */
public class ExportStringResourceCompilator {

	/**
	 * Missing texts are written as empty lines, so line n is always row n. Closing the writer also
	 * closes out.
	 */
	public void generate(StringResource stringResource, String lang, OutputStream out) throws Exception {
		try (Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8)) {
			for (int i = 0; i < stringResource.getResourceCount(); i++) {
				String text = stringResource.getResourceString(i, lang);
				writer.write((text == null ? "" : text) + "\n");
			}
		}
	}
}
