// Stand-in for the host program's validation framework (package dec): the engine that parses a declaration's XML,
// checks its elements against the tag and precedence tables and calls the validator's hooks. Not the host's own code.
package dec;

import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

public abstract class DECValidatorRoot
{
	private static final int DOCUMENT = 0, START = 1, END = 2;

	public long _integerValue;
	// 1: the pass only reads the period, which the implementation ends by setting it to 2
	public int _extractValuesFlag;
	protected boolean _writeDB;

	Object _params;
	private final Map<String, Integer> _taguri = new HashMap<>();
	private final Set<Long> _precedenta = new HashSet<>();
	private String _namespace;
	private final List<String> _erori = new ArrayList<>();
	private Attributes _atribute = new AttributesImpl();
	private Set<String> _atributeCitite = new HashSet<>();

	public abstract void initializareDocument();

	public abstract void finalizareDocument(Info info);

	public abstract int validareStartTag(int index);

	public abstract int validareEndTag(int index);

	protected abstract DECDbAccessRoot getDbAccess();

	public abstract void endDeclaratie(int nrErori);

	protected void init(DECTag[] taguri, long[] precedenta, String namespace)
	{
		for (DECTag tag : taguri)
			_taguri.put(tag._nume, tag._id);
		for (long p : precedenta)
			_precedenta.add(p);
		_namespace = namespace;
	}

	// an entry of the precedence table: the event (kind, id) may follow the event (kindBefore, idBefore)
	private static long transition(int kindBefore, int idBefore, int kind, int id)
	{
		return ((long)(kindBefore * 3 + kind) << 40) | ((long)idBefore << 20) | id;
	}

	// the element is the document's first
	protected static long start(int id)
	{
		return transition(DOCUMENT, 0, START, id);
	}

	// the end of element a may follow the start of element b
	protected static long endStart(int a, int b)
	{
		return transition(START, b, END, a);
	}

	// one pass over the file; ValidatorRoot runs it
	List<String> valideaza(File fisier, Connection conexiune, Info info)
	{
		_erori.clear();
		_writeDB = false;
		initializareDocument();
		if (conexiune != null)
		{
			String mesaj = getDbAccess().connectDB(conexiune);
			if (mesaj == null)
				_writeDB = true;
			else
				addError(3, "", "", "conectare la baza de date esuata: " + mesaj);
		}
		boolean complet = false;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(fisier, new Handler());
			complet = true;
		}
		catch (Oprire e)
		{
			// the period is read
		}
		catch (SAXParseException e)
		{
			addError(3, "", "", fillParams("fisier XML incorect, linia @0@: @1@", new Object[] {e.getLineNumber(), e.getMessage()}));
		}
		catch (Exception e)
		{
			addError(3, "", "", "fisierul nu poate fi validat: " + e);
		}
		finalizareDocument(info);
		if (_writeDB && complet)
			endDeclaratie(_erori.size());
		return new ArrayList<>(_erori);
	}

	private static class Oprire extends SAXException
	{
	}

	private class Handler extends DefaultHandler
	{
		private int _tip = DOCUMENT, _id = 0;

		private Integer id(String uri, String localName)
		{
			return _namespace.equals(uri) ? _taguri.get(localName) : null;
		}

		private void eveniment(int tip, int id, String qName)
		{
			if (!_precedenta.contains(transition(_tip, _id, tip, id)))
				addError(1, "", "", fillParams("elementul @0@ nu este permis in aceasta pozitie", new Object[] {qName}));
			_tip = tip;
			_id = id;
		}

		public void startElement(String uri, String localName, String qName, Attributes atribute) throws SAXException
		{
			Integer id = id(uri, localName);
			if (id == null)
			{
				addError(1, "", "", fillParams("element necunoscut @0@ (spatiul de nume @1@)", new Object[] {qName, uri}));
				return;
			}
			eveniment(START, id, qName);
			_atribute = new AttributesImpl(atribute);
			validareStartTag(id);
			if (_extractValuesFlag == 2)
				throw new Oprire();
		}

		public void endElement(String uri, String localName, String qName)
		{
			Integer id = id(uri, localName);
			if (id == null)
				return;
			eveniment(END, id, qName);
			validareEndTag(id);
		}
	}

	// the attributes of the current element: the names read are recorded, starting from a record kept before
	@SuppressWarnings("unchecked")
	public void initializeAtribList(Object record)
	{
		_atributeCitite = record == null ? new HashSet<>() : (Set<String>) record;
	}

	// every attribute of the element that was not read is unknown
	public Object finalizeAttribCheck()
	{
		for (int i = 0; i < _atribute.getLength(); i++)
			if (!_atributeCitite.contains(_atribute.getQName(i)))
				addError(1, "", "", "atribut necunoscut: " + _atribute.getQName(i));
		return _atributeCitite;
	}

	private String atribut(String nume, int obligatoriu)
	{
		_atributeCitite.add(nume);
		String valoare = _atribute.getValue(nume);
		if (valoare == null && obligatoriu == 1)
			addError(1, "", "", "atribut obligatoriu lipsa: " + nume);
		return valoare;
	}

	public String nextAttribute(String nume, int lungimeMaxima, int tip, int obligatoriu)
	{
		String valoare = atribut(nume, obligatoriu);
		if (valoare != null && valoare.length() > lungimeMaxima)
			addError(1, "", "", fillParams("atributul @0@ are mai mult de @1@ caractere", new Object[] {nume, lungimeMaxima}));
		return valoare;
	}

	public String nextAttributeInInterval(long min, long max, String nume, int tip, int format, int obligatoriu)
	{
		String valoare = atribut(nume, obligatoriu);
		_integerValue = 0;
		if (valoare == null)
			return null;
		try
		{
			long numar = Long.parseLong(valoare);
			if (numar >= min && numar <= max)
			{
				_integerValue = numar;
				return valoare;
			}
		}
		catch (NumberFormatException e)
		{
			// reported below
		}
		addError(1, "", "", fillParams("atributul @0@ (@1@) trebuie sa fie un numar intreg intre @2@ si @3@", new Object[] {nume, valoare, min, max}));
		return valoare;
	}

	public String nextAttributeAsCif(String nume, int obligatoriu)
	{
		String valoare = atribut(nume, obligatoriu);
		if (valoare != null && !cnpValid(valoare) && !cuiValid(valoare))
			addError(1, "", "", fillParams("atributul @0@ (@1@) nu este un CNP sau CUI valid", new Object[] {nume, valoare}));
		return valoare;
	}

	public String nextAttributeAsCui(String nume, int obligatoriu)
	{
		String valoare = atribut(nume, obligatoriu);
		if (valoare != null && !cuiValid(valoare))
			addError(1, "", "", fillParams("atributul @0@ (@1@) nu este un CUI valid", new Object[] {nume, valoare}));
		return valoare;
	}

	// the digits weighted by the key, aligned on their right
	private static int suma(String cifre, String cheie)
	{
		int suma = 0, d = cheie.length() - cifre.length();
		for (int i = 0; i < cifre.length(); i++)
			suma += (cifre.charAt(i) - '0') * (cheie.charAt(d + i) - '0');
		return suma;
	}

	private static boolean cnpValid(String cnp)
	{
		if (!cnp.matches("\\d{13}"))
			return false;
		int control = suma(cnp.substring(0, 12), "279146358279") % 11;
		return cnp.charAt(12) - '0' == (control == 10 ? 1 : control);
	}

	private static boolean cuiValid(String cui)
	{
		if (!cui.matches("\\d{2,10}"))
			return false;
		int n = cui.length() - 1;
		int control = suma(cui.substring(0, n), "753217532") * 10 % 11;
		return cui.charAt(n) - '0' == (control == 10 ? 0 : control);
	}

	public void addError(int nivel, String cod, String textScurt, String text)
	{
		_erori.add(cod.isEmpty() ? text : cod + ": " + text);
	}

	public void addError(int nivel, String cod, String textScurt, String text, int tip)
	{
		addError(nivel, cod, textScurt, text);
	}

	// each @i@ of the text takes values[i], null as empty
	public String fillParams(String text, Object[] values)
	{
		for (int i = 0; i < values.length; i++)
			text = text.replace("@" + i + "@", values[i] == null ? "" : values[i].toString());
		return text;
	}

	public String adjustString(String s)
	{
		return s == null ? "" : s.trim();
	}

	public Object getParams()
	{
		return _params;
	}
}
