/*
 * Keeps a string table in memory as a Vector of per-row maps, plus an ordered language list. Each
 * map holds the id under "#id" and one entry for each language code that has text. load replaces
 * both from XML; save writes them back with each row's position as its index; saveSecondFile
 * writes a C# class from the same positions, so a row's XML index and its C# constant agree. The
 * editing methods address a row by position, or by the first row with a given id.
 */
package sk.minotra.j2me.tools.resourcebuilder.model;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import sk.minotra.j2me.tools.resourcebuilder.event.ProgressBar;

/**
 * A string resource: rows of a string id ("#id") and a text per language code, in row order, and
 * the list of languages. Stored as XML:
 * stringresources / languages / language*, strings / string[id, index] / (language code element)*.
 */
public class StringResource {

	private static final String ID = "#id";

	/**
	 * A language with no text in a row has no key, so lookups give null rather than an empty
	 * string.
	 */
	private Vector<HashMap<String, String>> idsVector = new Vector<HashMap<String, String>>();
	private List<String> languages = new ArrayList<String>();

	public void load(InputStream in, ProgressBar progressBar) throws Exception {
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
		} finally {
			in.close();
		}
		// Parsing comes before this clear, so a malformed document throws and leaves the previous
		// contents as they were.
		languages.clear();
		idsVector.clear();
		NodeList langs = doc.getElementsByTagName("language");
		for (int i = 0; i < langs.getLength(); i++) {
			languages.add(langs.item(i).getTextContent().trim());
		}
		NodeList strings = doc.getElementsByTagName("string");
		// A string element without a numeric index attribute makes parseInt throw during the sort,
		// which is after the clear, so the rows are left empty.
		List<Element> rows = new ArrayList<Element>();
		for (int i = 0; i < strings.getLength(); i++) {
			rows.add((Element) strings.item(i));
		}
		// rows are kept in the order of their index attribute
		rows.sort((a, b) -> Integer.compare(Integer.parseInt(a.getAttribute("index")),
				Integer.parseInt(b.getAttribute("index"))));
		for (int i = 0; i < rows.size(); i++) {
			HashMap<String, String> row = new HashMap<String, String>();
			row.put(ID, rows.get(i).getAttribute("id"));
			for (String lang : languages) {
				// Searches the row's descendants for an element named after the language code, and
				// takes only the first one found.
				NodeList text = rows.get(i).getElementsByTagName(lang);
				if (text.getLength() > 0) {
					row.put(lang, text.item(0).getTextContent());
				}
			}
			idsVector.add(row);
			if (progressBar != null) {
				// Integer percent of rows done: 3 rows report 33, 66 and 100. With no rows nothing
				// is reported, so there is no division by zero.
				progressBar.updateProgress((i + 1) * 100 / rows.size());
			}
		}
	}

	public void save(OutputStream out, ProgressBar progressBar) throws Exception {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("stringresources");
			doc.appendChild(root);
			Element langs = doc.createElement("languages");
			root.appendChild(langs);
			for (String lang : languages) {
				Element language = doc.createElement("language");
				language.setTextContent(lang);
				langs.appendChild(language);
			}
			Element strings = doc.createElement("strings");
			root.appendChild(strings);
			for (int i = 0; i < idsVector.size(); i++) {
				Element string = doc.createElement("string");
				string.setAttribute("id", getResourceStringId(i));
				// The index is the current position, so a reload restores this row order even if
				// the elements are reordered.
				string.setAttribute("index", String.valueOf(i));
				for (String lang : languages) {
					String text = getResourceString(i, lang);
					if (text != null) {
						// The language code becomes an element name, so it must be a valid XML
						// name or createElement throws; null texts are left out and load back as
						// null.
						Element element = doc.createElement(lang);
						element.setTextContent(text);
						string.appendChild(element);
					}
				}
				strings.appendChild(string);
				if (progressBar != null) {
					progressBar.updateProgress((i + 1) * 100 / idsVector.size());
				}
			}
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			// The caller's stream is closed here on success and on failure alike.
			out.close();
		}
	}

	/** Writes LString.cs: a C# class with one constant a string id, valued its row index. */
	public void saveSecondFile(String path) throws Exception {
		try (Writer writer = new OutputStreamWriter(Files.newOutputStream(Paths.get(path)),
				StandardCharsets.UTF_8)) {
			writer.write("public class LString\n{\n");
			for (int i = 0; i < idsVector.size(); i++) {
				// Ids are written verbatim as C# identifiers, and the value is the row index: row
				// 2 with id TITLE gives "public const int TITLE = 2;".
				writer.write("\tpublic const int " + getResourceStringId(i) + " = " + i + ";\n");
			}
			writer.write("}\n");
		}
	}

	public Vector<HashMap<String, String>> getIdsVector() {
		// Returns the live Vector, so any change made through it alters this resource.
		return idsVector;
	}

	public String[] getSupportedLanguages() {
		return languages.toArray(new String[0]);
	}

	public void addSupportedLanguage(String lang) {
		languages.add(lang);
	}

	/** Removes the language and its texts. */
	public void removeSupportedLanguage(String lang) {
		// List.remove drops only the first matching code, while every row loses its text for that
		// code.
		languages.remove(lang);
		for (HashMap<String, String> row : idsVector) {
			row.remove(lang);
		}
	}

	public int getResourceCount() {
		return idsVector.size();
	}

	public String getResourceStringId(int row) {
		return idsVector.get(row).get(ID);
	}

	/** @return the text, or null where the row has none in that language */
	public String getResourceString(int row, String lang) {
		return idsVector.get(row).get(lang);
	}

	/** Sets the text of the first row with that id, or appends a row when no row has it. */
	public void addResourceString(String id, String lang, String text) {
		// The id match is exact and case-sensitive; only the first row with that id is updated.
		int row = indexOf(id);
		if (row != -1) {
			idsVector.get(row).put(lang, text);
		} else {
			addResourceStringAtPos(id, lang, text, idsVector.size());
		}
	}

	/** Inserts a new row at pos. */
	public void addResourceStringAtPos(String id, String lang, String text, int pos) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put(ID, id);
		row.put(lang, text);
		// pos may range from 0 to the row count, and outside that range Vector.add throws; the id
		// is not checked against existing rows.
		idsVector.add(pos, row);
	}

	public void removeResourceString(int row) {
		idsVector.remove(row);
	}

	public void replaceResourceStringOnIndex(int row, String lang, String text) {
		idsVector.get(row).put(lang, text);
	}

	/** Moves the first row with that id to newRow. */
	public void moveResourceString(String id, int newRow) {
		// The row is removed before it is inserted, so newRow indexes the shortened list: for A,
		// B, C, moving A to 2 gives B, C, A. An unknown id makes indexOf return -1, and remove
		// then throws.
		idsVector.add(newRow, idsVector.remove(indexOf(id)));
	}

	public void changeResourceStringId(int row, String id) {
		idsVector.get(row).put(ID, id);
	}

	private int indexOf(String id) {
		for (int i = 0; i < idsVector.size(); i++) {
			// equals is called on id, so a null id throws NullPointerException.
			if (id.equals(getResourceStringId(i))) {
				return i;
			}
		}
		return -1;
	}
}
