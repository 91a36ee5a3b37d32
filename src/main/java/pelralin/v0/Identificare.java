/*
 * Identificare reads and validates one identification tag. checkTag pulls its attributes from the
 * validator in a fixed order and stores each raw string; after each interval read, it also stores
 * a numeric copy in the matching "_f" field, taken from the validator's shared _integerValue.
 * Cross-field rules are checked as soon as the values they need have been read. aggregation then
 * compares the declared total with the sum of the three amounts. initialization resets every field
 * declared here, so one declaration's values never reach the rules of the next.
 */
package pelralin.v0;

import dec.DECConst;

public class Identificare extends DataObjectRoot
{
	// ----- Informatii privind contribuabilul ------
	String luna;
	/**
	 * Each "_f" field holds the number read with its string and is the value the rules compare.
	 */
	long luna_f;
	String an;
	long an_f;
	String nume_c;
	String initiala_c;
	String prenume_c;
	String adresa_c;
	
	String telefon_c;
	String cif_c;		


	// autoritate publica
	String bifa_II;
	long bifa_II_f;
	
	String den_icredit;
	String doc_plata_icredit;
	String suma_icredit;
	long suma_icredit_f;
	
	
	String bifa_III;
	long bifa_III_f;

	
	String bifa_bursa;
	String suma_bursa;

	
	String contract_bursa;
	String doc_plata_bursa;
	
	
	String bifa_entitate;
	String suma_entitate;

	
	String den_entitate;
	String cif_entitate;
	String cont_entitate;
	
	
	// -------- Informatii privind intermediarul  --------
	String den_i;
	String cif_i;	
	String adresa_i;
	String telefon_i;
	
	// -------- Total plata -------------
	String totalPlata_A;
	long totalPlata_A_f;
	
	
	
	// validation control first-phase values
	long bifa_bursa_f;
	long bifa_entitate_f;	
	long suma_bursa_f;
	long suma_entitate_f;
	
	
	/**
	 * The single-slot constructor means only tag index 0 is valid for checkTag and for the slot
	 * helpers.
	 */
	public Identificare (ValidatorImpl validator, DataObjectRoot parent)
	{
		super(validator, parent);
	}

	//validation mechanisms
	public void checkTag(int codTag)
		{
		startValidation(codTag);
		
		// Luna: constant = 12
		luna = _validator.nextAttributeInInterval(12L, 12L, "luna", 0, 1, 1);
		// _integerValue is overwritten by every read, so it must be copied right after the read it
		// belongs to.
		luna_f = _validator._integerValue;
		
		// An Calendaristic: constant = 2011
		an = _validator.nextAttributeInInterval(2011L, 2011L, "an", 0, 1, 1);
		an_f = _validator._integerValue;
		
		// When values are only being extracted, the method stops after month and year, so
		// endValidation is skipped and the tag's slot is not updated.
		if (_validator._extractValuesFlag==1) return;
		
		nume_c = _validator.nextAttribute("nume_c", 75, 4, 1);
				
		initiala_c = _validator.nextAttribute("initiala_c", 1, 4, 1);		

		prenume_c = _validator.nextAttribute("prenume_c", 75, 4, 1);		
		
		adresa_c = _validator.nextAttribute("adresa_c", 200, 4, 0);		
		
		telefon_c = _validator.nextAttribute("telefon_c", 15, 4, 0);		

		cif_c = _validator.nextAttributeAsCif("cif_c", 1);

		// Autoritati publice
		
		bifa_II = _validator.nextAttributeInInterval(0L, 1L, "bifa_II", 0, 1, 0);
		bifa_II_f = _validator._integerValue;

		den_icredit = _validator.nextAttribute("den_icredit", 60, 4, 0);
		
		doc_plata_icredit = _validator.nextAttribute("doc_plata_icredit", 60, 4, 0);

		suma_icredit = _validator.nextAttributeInInterval(0L, DECConst.LONG_15, "suma_icredit", 0, 1, 0);
		suma_icredit_f = _validator._integerValue;

		// Blank means null or whitespace only. For example, bifa_II=1 with suma_icredit=500 and an
		// empty doc_plata_icredit raises R15.
		if (bifa_II_f == 1 && (suma_icredit_f == 0 || den_icredit== null || den_icredit.trim().equals("") || doc_plata_icredit == null || doc_plata_icredit.trim().equals(""))) 
			_validator.addError(1, "R15", "avem bifa_II=1  si suma_icredit sau den_icredit sau doc_plata_icredit necompletat",
				_validator.fillParams("daca bifa_II =1 atunci trebuie ca suma_icredit (@0@)# null si den_icredit (@1@)# null si doc_plata_icredit (@2@)# null", 
				new Object[] {suma_icredit, den_icredit, doc_plata_icredit}));	
		
		// R11.2: exactly one of bifa_II and bifa_III must be checked
		bifa_III = _validator.nextAttributeInInterval(0L, 1L, "bifa_III", 0, 1, 0);
		bifa_III_f = _validator._integerValue;
		
		// Tracing the cases: II=1, III=0 and II=0, III=1 pass; II=1, III=1 and II=0, III=0 both
		// raise R11.2.
		if ((bifa_II_f == 1 && (bifa_III_f != 0)) 
				|| (bifa_II_f == 0 && (bifa_III_f != 1))) 
			_validator.addError(1, "R11.2", "avem bifa_II si bifa_III bifate ambele SAU avem si bifa_II si bifa_III nebifate", 
					"daca bifa_II =1 atunci bifa_III=0 iar daca bifa_II =0 atunci bifa_III=1");		

		bifa_bursa = _validator.nextAttributeInInterval(0L, 1L, "bifa_bursa", 0, 1, 0);
		bifa_bursa_f = _validator._integerValue;
		
		suma_bursa = _validator.nextAttributeInInterval(0L, DECConst.LONG_15, "suma_bursa", 0, 1, 0);
		suma_bursa_f = _validator._integerValue;
		
		contract_bursa = _validator.nextAttribute("contract_bursa", 50, 4, 0);
		
		doc_plata_bursa = _validator.nextAttribute("doc_plata_bursa", 150, 4, 0);
		
		// Same pattern as R15 but for the bursa fields: a zero amount or a blank contract or
		// payment document raises R16.
		if (bifa_bursa_f == 1 && (suma_bursa_f == 0 || contract_bursa== null || contract_bursa.trim().equals("") || doc_plata_bursa == null || doc_plata_bursa.trim().equals(""))) 
			_validator.addError(1, "R16", "avem bifa_bursa=1  si suma_bursa sau contract_bursa sau doc_plata_bursa necompletat",
				_validator.fillParams("daca bifa_bursa =1 atunci trebuie ca suma_bursa(@0@) <> 0 si contract_bursa(@1@) <> null si doc_plata_bursa(@2@) <> null", 
						new Object[] {suma_bursa, contract_bursa, doc_plata_bursa}));		
		
		
		bifa_entitate = _validator.nextAttributeInInterval(0L, 1L, "bifa_entitate", 0, 1, 0);
		bifa_entitate_f = _validator._integerValue;
		
		// This error is also filed under code R15 and needs at least one of bifa_bursa and
		// bifa_entitate to be 1 when bifa_III is 1.
		if (bifa_III_f == 1 && (bifa_bursa_f != 1 && bifa_entitate_f != 1)) 
			_validator.addError(1, "R15", "avem bifa_III =1  si bifa_bursa  sau bifa_entitate nebifate", 
					"daca bifa_III =1 atunci trebuie ca bifa_bursa =1 sau bifa_entitate=1");
		
		suma_entitate=_validator.nextAttributeInInterval(0L, DECConst.LONG_15, "suma_entitate", 0, 1, 0);
		suma_entitate_f = _validator._integerValue;
		
		den_entitate = _validator.nextAttribute("den_entitate", 60, 4, 0);
		cif_entitate = _validator.nextAttributeAsCui("cif_entitate", 0);	
		
		cont_entitate = _validator.nextAttribute("cont_entitate", 24, 4, 0);
		// A negative result from validareIban raises R23; the check runs whether or not
		// bifa_entitate is set.
		if (_validator.validareIban(cont_entitate) < 0)
			_validator.addError(1, "R23", "", "cont_entitate: cont IBAN incorect");
		
		// cif_entitate is tested only for null, while the name and account must also be non-blank.
		if (bifa_entitate_f == 1 && (den_entitate == null || den_entitate.trim().equals("") || cif_entitate== null || cont_entitate == null || cont_entitate.trim().equals(""))) 
			_validator.addError(1, "R19", "avem bifa_entitate=1  si suma_entitate sau den_entitate sau cif_entitate sau cont_entitate necompletat",
				_validator.fillParams("daca bifa_entitate =1 atunci trebuie ca den_ entitate(@0@) <> null si cif_ entitate(@1@) <> null si cont_ entitate (@2@)<> null", 
				new Object[] {den_entitate, cif_entitate, cont_entitate}));		
		
		den_i = _validator.nextAttribute("den_i", 60, 4, 0);		

		cif_i = _validator.nextAttributeAsCif("cif_i", 0);

		adresa_i = _validator.nextAttribute("adresa_i", 200, 4, 0);
		
		telefon_i = _validator.nextAttribute("telefon_i", 15, 4, 0);
		
		// The total is read last because aggregation compares it against amounts read earlier in
		// this method.
		totalPlata_A = _validator.nextAttributeInInterval(0L, DECConst.LONG_15, "totalPlata_A", 0, 1, 1);
		totalPlata_A_f = _validator._integerValue;	
		
		endValidation(codTag);
		}

	
	
	public void aggregation(int codTag)
		{
		// suma_icredit_f, suma_bursa_f, suma_entitate_f
		long val = suma_icredit_f + suma_bursa_f + suma_entitate_f;
		if (totalPlata_A_f != val) 
			_validator.addError(1,"R30","suma de control – mod de calcul eronat", 			
					_validator.fillParams("Suma de control totalPlata_A(@0@)= Suma de control totalPlata_A calculata cf. regulii(@1@)", 
					new Object[] {totalPlata_A,Long.toString(val)}));
		}

	public void initialization()
		{
		// String fields go back to null and numeric fields to 0; inherited fields are not touched.
		luna= null;
		luna_f = 0;
		an= null;
		an_f = 0;
		
		nume_c = null;
		initiala_c = null;
		prenume_c = null;
		adresa_c = null;
		telefon_c = null;
		cif_c = null;
		
		bifa_bursa = null;
		suma_bursa = null;
		contract_bursa = null;
		doc_plata_bursa = null;
		bifa_entitate = null;
		suma_entitate = null;
		den_entitate = null;
		cif_entitate = null;
		cont_entitate = null;
		
		den_i = null;
		cif_i = null;		
		adresa_i = null;
		telefon_i = null;
		totalPlata_A = null;
		
		totalPlata_A_f = 0;
		suma_bursa_f = 0;		
		suma_entitate_f = 0;		

		bifa_bursa_f = 0;
		bifa_entitate_f = 0;
		bifa_II = null;
		bifa_II_f = 0;
		den_icredit = null;
		doc_plata_icredit = null;
		suma_icredit = null;
		suma_icredit_f = 0;
		bifa_III = null;
		bifa_III_f = 0;
		}
}
