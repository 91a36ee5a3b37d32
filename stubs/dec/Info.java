// Stand-in for the host program's validation framework (package dec): what a validator tells the host of a declaration.
package dec;

import java.util.LinkedHashMap;
import java.util.Map;

public class Info
{
	public String _tipPerioada, _luna, _perioada, _an, _functieDeclar, _cif, _numeDeclar, _prenumeDeclar, _adresa, _telefon, _sumaControl;

	// named values, in the order they were set, for the host to read
	public final Map<String, String> _valori = new LinkedHashMap<>();

	public void setValue(String nume, String valoare)
	{
		_valori.put(nume, valoare);
	}
}
