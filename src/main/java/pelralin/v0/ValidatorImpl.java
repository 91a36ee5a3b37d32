/*
 * Validates a declaration document with one root tag, stores its identification data and moves an
 * uploaded ZIP into a county folder. The constructor registers the tag table and namespace.
 * initializareDocument must run first to create or reset the Identificare, which later steps read.
 * The root start tag initialises and checks it; the root end tag aggregates it and, when DB
 * writing is on, inserts it, runs final validations and renames the source ZIP. finalizareDocument
 * then copies its fields into Info, and validareIban checks an IBAN by mod 97.
 */
package pelralin.v0;

import dec.DECDbAccessRoot;
import dec.DECTag;
import dec.DECValidatorRoot;
import dec.Info;
import dec.Params;

import java.io.File;
import java.io.IOException;

public class ValidatorImpl  extends DECValidatorRoot {

	static final String DEC_NAMESPACE = "mfp:anaf:dgti:d230:declaratie:v1";
	static final int ID_DECLARATIE = 0;
	private static DECTag[] _taguri = {
		new DECTag( "declaratie230", ID_DECLARATIE, 1, 1, true ) };
	
	/**
	 * Precedence rules for the single root tag, passed to init together with _taguri.
	 */
	private static long[] _tabelPrecedenta = { start( ID_DECLARATIE ),
			endStart( ID_DECLARATIE, ID_DECLARATIE ),
	};
	
	// instante ale structurilor corespunzatoare declaratiei
	DbAccessImpl _dbObj = null;
	private Identificare _identificare = null;
	
	public ValidatorImpl() {
		init( _taguri, _tabelPrecedenta, DEC_NAMESPACE );
	}

	public void initializareDocument() {

		// Reuses one Identificare across documents: it is created on the first call and only has
		// setParams applied after that.
		if( _identificare == null )
			_identificare = new Identificare( this, null );
		else
			_identificare.setParams();
	}
	
	/**
	 * Needs initializareDocument to have run, since _identificare is dereferenced without a null
	 * check.
	 */
	public void finalizareDocument( Info info ) {		
		
		info._tipPerioada = "L";
		info._luna = adjustString(_identificare.luna);
		// The month value fills both _luna and _perioada, matching the monthly period type "L".
		info._perioada = adjustString(_identificare.luna);
		
		info._an = adjustString(_identificare.an);
		
		info._functieDeclar = adjustString(_identificare.initiala_c);
		info._cif = adjustString(_identificare.cif_c);
		info._numeDeclar = adjustString(_identificare.nume_c);
		info._prenumeDeclar = adjustString( _identificare.prenume_c );
		info._adresa = adjustString(_identificare.adresa_c);
		info._telefon = adjustString(_identificare.telefon_c);
		info._sumaControl = adjustString(_identificare.totalPlata_A);
		info.setValue("bifaII", _identificare.bifa_II);
		info.setValue("denIcredit", _identificare.den_icredit);
		info.setValue("docPlataIcredit", _identificare.doc_plata_icredit);
		info.setValue("sumaIcredit", _identificare.suma_icredit);
		info.setValue("bifaIII", _identificare.bifa_III);
		info.setValue("sumaBursa", _identificare.suma_bursa);
		info.setValue("contractBursa", _identificare.contract_bursa);
		info.setValue("documentBursa", _identificare.doc_plata_bursa);
		info.setValue("sumaEntitate", _identificare.suma_entitate);
		info.setValue("denEntitate", _identificare.den_entitate);
		info.setValue("cifEntitate", _identificare.cif_entitate);
		info.setValue("contEntitate", _identificare.cont_entitate);
		info.setValue("denI", _identificare.den_i);
		info.setValue("cifI", _identificare.cif_i);
		info.setValue("adresaI", _identificare.adresa_i);
		info.setValue("telefonI", _identificare.telefon_i);
	}
	
	protected DECDbAccessRoot getDbAccess() {
		// Each call replaces _dbObj; validareEndTag and endDeclaratie use whichever instance was
		// created last.
		_dbObj = new DbAccessImpl();
		return _dbObj;
	}

	public int validareStartTag(int index) {
		
		switch( index ) {
		
		case ID_DECLARATIE:
			_identificare.initialization();
			_identificare.checkTag(0);
			// At the root start tag a flag value of 1 becomes 2; any other value is left
			// unchanged.
			if (_extractValuesFlag == 1)
				_extractValuesFlag = 2;
			break;
			
		}
		
		return 0;
	}

	public int validareEndTag(int index) {
		
		switch( index ) {
				
		case ID_DECLARATIE:
			_identificare.aggregation(0);
			if( _writeDB )
				_dbObj.insertIdentificare( _identificare );
			
			long id = -1;
			String data_inregistrare = "";
			String numar_inregistrare = "";
			String pathSou = null;
			String pathDest = null;
			String judet = "";
			if( _writeDB ) {
				_dbObj.validariFinale();
				id = _dbObj.getId();
				data_inregistrare = _dbObj.getData_inregistrare();
				numar_inregistrare = _dbObj.getNumar_inregistrare();
				judet = _dbObj.getJudet();
				// A missing county, or the literal text "null", falls back to folder "99".
				if ( judet==null || judet.equals("null") )
					judet = "99";
				// cum sa stim ca inregistrare e reusita, daca nu stim ce id-uri avem
				pathSou = Params.getProperty("sursaZipPath");
				pathDest = Params.getProperty("D230Path");
				// Picks the two-digit bucket folder from id modulo 100, zero-padded: id 1234 gives
				// "34", id 5 gives "05".
				String idd = Long.toString(id%100);
				idd = idd.length() == 1? "0" + idd : idd;
				// directoarele cu sufixul 00,01,...99 trebuie sa existe 
				pathSou = padPath(pathSou + "/" + idd + "/" + Long.toString(id) + ".zip");
				///directorul pentru judet trebuie sa existe (sau sa se creeze la nevoie) si apoi se poate trimite ZIP-ul acolo
				File f = new File(padPath(pathDest + "/" + judet));
				// Only the last level is created with mkdir, so pathDest itself must already
				// exist.
				if (!f.isDirectory())
					f.mkdir();
				pathDest = padPath(pathDest + "/" + judet + "/230_" + adjustString(_identificare.an) + adjustString(_identificare.luna) + "_" + adjustString(_identificare.cif_c) + "_" + data_inregistrare + "_" + numar_inregistrare + ".zip");
				// The destination name contains document fields, so it is rejected unless it
				// resolves canonically to a direct child of the county folder; a null here leads
				// to the error in the else branch.
				if (!isDirectChild(f, new File(pathDest)))
					pathDest = null;
				// A missing source ZIP ends processing with 0 and no error, before the destination
				// check is reported.
				if (!(new File(pathSou)).exists())
					return 0;
				if (pathSou != null && pathDest != null) {
					boolean success = (new File(pathSou)).renameTo(new File(pathDest));
					if (!success) {
						addError(3, "", "", fillParams("eroare redenumire sursa ZIP (@0@) la destinatie ZIP (@1@)", new Object[]{pathSou, pathDest}), 3);
					}
				}
				else addError(3, "", "", fillParams("cale sursa ZIP (@0@) sau cale destinatie ZIP (@1@) necompletate sau incorecte", new Object[]{pathSou, pathDest}), 3);
			}
			
			break;
		}
		
		return 0;
	}

	/**
	 * Returns 0 for null or valid input and -1 otherwise. The first four characters move to the
	 * end; digits count as 0–9 and uppercase letters as 10–35 ('B' gives 66-55=11). Two-digit
	 * values shift the remainder by 100, and the result must be 1. After the move, the two
	 * characters that started the string must be letters and the next two digits; lowercase
	 * letters are rejected.
	 */
	public int validareIban(String iban) {
		if( iban == null ) return 0;
		if (iban.length() < 5) return -1;
		iban = iban.substring(4) + iban.substring(0,4);
		char[] charIban = iban.toCharArray();
		int[] val = new int[charIban.length];
		int k=0;
		int r = 0;
		for (int i = 0; i < val.length; i++) {
			val[i] = charIban[i];
			if (val[i] >= 48 && val[i] <= 57){ //char intre 0 - 9
				if (i == val.length - 4 || i == val.length - 3)
					return -1;
				k = val[i] - 48;
			}
			else if (val[i] >= 65 && val[i] <= 90){ //char intre A - Z
				if (i == val.length - 2 || i == val.length - 1)
					return -1;
				k = val[i] - 55;
		    }
			else return -1;
			if( k > 9 )
				r = ( 100 * r + k ) % 97;
			else
				r = ( 10 * r + k ) % 97;
		}
		if (r != 1)
			return -1;
		return 0;
	}
	
	/**
	 * Compares canonical forms, so ".." segments cannot escape the folder; an IOException counts
	 * as not a child.
	 */
	private static boolean isDirectChild( File folder, File file ) {
		try {
			File parent = file.getCanonicalFile().getParentFile();
			return parent != null && parent.equals( folder.getCanonicalFile() );
		} catch( IOException e ) {
			return false;
		}
	}
	
	/**
	 * Appends the platform separator unless the path already ends with '/' or '\': "a/b" becomes
	 * "a/b" plus the separator.
	 */
	private static String padPath( String path ) {
		boolean ok = path.endsWith( "/" ) || path.endsWith( "\\" );
		return( ok? path: path + File.separator );
	}
	
	public void endDeclaratie(int val) {
		_dbObj.endDeclaratie(val);
	}
}
