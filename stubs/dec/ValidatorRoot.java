// Stand-in for the host program's validation framework (package dec): the base of a declaration's Validator,
// which picks from its date-version table the implementation for the declaration's period. Not the host's own code.
package dec;

import java.io.File;
import java.sql.Connection;
import java.util.List;

public abstract class ValidatorRoot
{
	// a row: first period (YYYY-MM), version, implementation number, parameters number, date
	private String[][] _versiuni;

	protected void initialize(String nume, String[] tabelDataVersiune)
	{
		_versiuni = new String[tabelDataVersiune.length][];
		for (int i = 0; i < tabelDataVersiune.length; i++)
			_versiuni[i] = tabelDataVersiune[i].trim().split("\\s+");
	}

	// the host's call: validates the file, loading it into the database when a connection is handed in;
	// fills info and returns the errors
	public List<String> valideaza(String fisier, Connection conexiune, Info info) throws ReflectiveOperationException
	{
		DECValidatorRoot impl = implementare(_versiuni[0]);
		impl._extractValuesFlag = 1;
		Info perioada = new Info();
		impl.valideaza(new File(fisier), null, perioada);
		String luna = perioada._luna.length() == 1 ? "0" + perioada._luna : perioada._luna;
		String[] rand = _versiuni[0];
		for (String[] r : _versiuni)
			if (r[0].compareTo(perioada._an + "-" + luna) <= 0)
				rand = r;
		return implementare(rand).valideaza(new File(fisier), conexiune, info);
	}

	// v<N>.ValidatorImpl and parameters.Parameters_v<M> in the package of the Validator
	private DECValidatorRoot implementare(String[] rand) throws ReflectiveOperationException
	{
		String pachet = getClass().getPackageName();
		DECValidatorRoot impl = (DECValidatorRoot)Class.forName(pachet + ".v" + rand[2] + ".ValidatorImpl").getDeclaredConstructor().newInstance();
		impl._params = Class.forName(pachet + ".parameters.Parameters_v" + rand[3]).getDeclaredConstructor().newInstance();
		return impl;
	}
}
