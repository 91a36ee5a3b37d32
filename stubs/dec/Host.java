// Stand-in for the host program that loads validators: validates one D230 file with pelralin.Validator,
// loads it into the database when a JDBC URL follows the file, and prints the errors, then the Info.
package dec;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.List;

public class Host
{
	public static void main(String[] args) throws Exception
	{
		Connection conexiune = args.length > 1 ? DriverManager.getConnection(args[1]) : null;
		Info info = new Info();
		List<String> erori = new pelralin.Validator().valideaza(args[0], conexiune, info);
		if (conexiune != null)
			conexiune.close();
		for (String eroare : erori)
			System.out.println(eroare);
		for (Field camp : Info.class.getFields())
			if (camp.getType() == String.class)
				System.out.println(camp.getName().substring(1) + "=" + camp.get(info));
		info._valori.forEach((nume, valoare) -> System.out.println(nume + "=" + (valoare == null ? "" : valoare)));
		System.exit(erori.isEmpty() ? 0 : 1);
	}
}
