/*
 * Loads UI strings for one language from an XML asset into a map and serves them by key. init
 * chooses the language (profile first, else the device locale, then narrowed to es or en), builds
 * the file path and calls loadLanguage. update rebuilds both from the profile alone. getString
 * falls back to the key itself, so lookups before init or for unknown keys return the id.
 */
package com.lordalin.speed.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.lordalin.speed.interfaces.ILanguagesManager;
import com.lordalin.speed.model.Profile;

import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AndroidLanguagesManager implements ILanguagesManager {

	private static AndroidLanguagesManager mInstance = null;
	/**
	 * Starts as a prefix that init extends; after one init it reads, for example,
	 * lang/languages_es.xml.
	 */
	private String LANGUAGES_FILE = "lang/languages";

	private HashMap<String, String> mLanguage = null;

	private String mLanguageName = null;

	/** Picks the language from the profile and loads its strings. */
	@Override
	public void init() {
		mLanguage = new HashMap<String, String>();

		// The profile's lang decides, or the device's language when there is no profile.
		String languageName = Locale.getDefault().getLanguage();

		final Profile prof = Profile.getProfile();
        if (prof != null) {
            languageName = prof.lang;
        }

		// Example: device locale fr with no profile gives fr, which is not es, so en is used and
		// the file becomes lang/languages_en.xml.
		if (!"es".equals(languageName)) {
			languageName = "en"; // Only Spanish and English are accepted here.
		}

		LANGUAGES_FILE += "_" + languageName + ".xml";
		mLanguageName = languageName;

		if (!loadLanguage(mLanguageName)) {
			loadLanguage(mLanguageName);
		}
	}

	/**
	 * Returns the language name (e.g. en/es)
	 */
	@Override
	public String getLanguageName() {
		return mLanguageName;
	}

	@Override
	public boolean isPortuguese() {
		return "pt".equals(mLanguageName);
	}

	public static AndroidLanguagesManager getInstance() {
		if (mInstance == null) {
			mInstance = new AndroidLanguagesManager();
		}
		return mInstance;
	}

	/** Language Name (not file name) */
	@Override
	public String getLanguage() {
		return mLanguageName;
	}

	@Override
	public String getString(String id) {
		if (mLanguage != null) {
			String res = mLanguage.get(id);
			if (res != null) {
				return res;

			}
		}
		return (id);
	}

	@Override
	public boolean exists(String id) {
		boolean res = false;
		if (mLanguage != null) {
			String value = mLanguage.get(id);
			if (value != null) {
				res = true;
			}
		}
		return res;
	}

	@Override
	public String getString(String id, Object... params) {
		// A missing key becomes the format pattern itself, so the params only appear if the key
		// text contains format specifiers.
		String pattern = getString(id);

		return String.format(pattern, params);
	}

	@Override
	public boolean loadLanguage(String language) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			FileHandle fl = Gdx.files.internal(LANGUAGES_FILE);
			Document doc = db.parse(fl.read());
			Element root = doc.getDocumentElement();

			NodeList languages = root.getElementsByTagName("language");

			final int numLanguages = languages.getLength();
			for (int i = 0; i < numLanguages; i++) {
				Node n = languages.item(i);
				// Only the first language element whose name matches is loaded; an element with no
				// name attribute throws here, and the load is reported as failed.
				if (n.getAttributes().getNamedItem("name").getTextContent().equals(language)) {
					mLanguage.clear();

					Element languageElement = (Element) n;
					final NodeList strings = languageElement.getElementsByTagName("string");
					final int numStrings = strings.getLength();
					for (int j = 0; j < numStrings; j++) {
						Node s = strings.item(j);
						NamedNodeMap attributes = s.getAttributes();
						String key = attributes.getNamedItem("key").getTextContent();
						// Each string needs both key and value attributes. A duplicate key keeps
						// the later value, and literal <br /> text in a value becomes a newline.
						String value = attributes.getNamedItem("value").getTextContent().replace("<br />", "\n");
						mLanguage.put(key, value);
					}
					return true;
				}
			}

			return false;

		} catch (Exception ex) {
			System.out.println(ex);
			LogUtil.e(ex);

			LogUtil.i("Error loading languages file " + LANGUAGES_FILE);
			return false;
		}
	}

	@Override
	public void update() {
		String languageName = Profile.getProfile().lang;

		// Unlike init, this uses the profile language as is, without narrowing to es or en, and it
		// needs Profile.getProfile() to return a profile.
		LANGUAGES_FILE = "lang/languages_" + languageName + ".xml";

		mLanguageName = languageName;

		// Cleared before loading, so if the load fails, every getString call returns its id.
		mLanguage.clear();
		loadLanguage(mLanguageName);
	}

}
