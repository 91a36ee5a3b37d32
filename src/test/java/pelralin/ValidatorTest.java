/*
 * Tests pelralin.Validator end to end through its valideaza call, on the example declaration or on
 * a temporary copy whose attributes declaratie has altered, checking the returned error list and
 * the Info it fills. The database tests connect to a local PostgreSQL, read the id the declaration
 * sequence gives next, validate, and then read the row with that id to see what was stored.
 */
package pelralin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dec.Info;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

// Validates declarations as the host does, through pelralin.Validator; the database tests need scripts/setup-db.sh
class ValidatorTest
{
	private static final String EXEMPLU = "examples/d230.xml";
	private static final String URL = "jdbc:postgresql://localhost/d230?user=d230&password=d230";

	@TempDir
	Path _dir;

	// the example declaration with each "name=value" of the changes set, and each bare "name" removed
	private String declaratie(String schimbari) throws Exception
	{
		String xml = Files.readString(Path.of(EXEMPLU));
		// Changes apply in order, so a later change sees the text an earlier one produced.
		for (String schimbare : schimbari.split(";"))
		{
			String[] nv = schimbare.split("=");
			// Only the first attribute of that name is replaced; the leading \s keeps a name from
			// matching the end of a longer one, and a bare name drops the attribute with its
			// space. A name that is not found leaves the text unchanged.
			xml = xml.replaceFirst("\\s" + nv[0] + "=\"[^\"]*\"", nv.length == 1 ? "" : " " + nv[0] + "=\"" + nv[1] + "\"");
		}
		// The copy lives under the JUnit temporary folder, and each call makes a new file.
		Path fisier = Files.createTempFile(_dir, "d230", ".xml");
		Files.writeString(fisier, xml);
		return fisier.toString();
	}

	@Test
	void declaratieValida() throws Exception
	{
		Info info = new Info();
		// A null connection validates without loading anything into the database.
		assertEquals(List.of(), new Validator().valideaza(EXEMPLU, null, info));
		assertEquals("2011", info._an);
		assertEquals("12", info._luna);
		assertEquals("1800101400016", info._cif);
		assertEquals("100", info._sumaControl);
		assertEquals("12345674", info._valori.get("cifEntitate"));
	}

	@ParameterizedTest
	@CsvSource({
		"bifa_III=0, R11.2:",
		"bifa_II=1;bifa_III=0, R15: daca bifa_II",
		"bifa_entitate=0, R15: daca bifa_III",
		"bifa_bursa=1, R16:",
		"den_entitate, R19:",
		"cont_entitate=RO48AAAA1B31007593840000, R23:",
		"totalPlata_A=90, R30:",
		"cif_c=1800101400017, cif_c (1800101400017)",
		"cif_entitate=12345675, cif_entitate (12345675)",
		"luna=11, luna (11)",
		"nume_c, lipsa: nume_c",
		"initiala_c=AB, initiala_c",
	})
	void oRegulaIncalcataDaOEroare(String schimbari, String eroare) throws Exception
	{
		List<String> erori = new Validator().valideaza(declaratie(schimbari), null, new Info());
		// The whole list is the failure message, so an unexpected extra error shows up.
		assertEquals(1, erori.size(), erori.toString());
		assertTrue(erori.get(0).contains(eroare), erori.get(0));
	}

	private static ResultSet randul(Connection conexiune, int id) throws Exception
	{
		ResultSet rand = conexiune.createStatement().executeQuery("SELECT * FROM d230_loader.declaratie230 WHERE id = " + id);
		// The row must exist; the ResultSet is left positioned on it for the callers' getters.
		assertTrue(rand.next());
		return rand;
	}

	private static int urmatorulId(Connection conexiune) throws Exception
	{
		// If is_called is false, no value has been handed out yet and last_value is itself the
		// next one. This equals the next insert's id only if the sequence steps by 1 and nothing
		// else inserts in between.
		ResultSet r = conexiune.createStatement().executeQuery("SELECT CASE WHEN is_called THEN last_value + 1 ELSE last_value END FROM d230_loader.declaratie230_id_seq");
		r.next();
		return r.getInt(1);
	}

	@Test
	void declaratiaValidaSeInregistreazaSiZipulSeMuta() throws Exception
	{
		try (Connection conexiune = DriverManager.getConnection(URL))
		{
			int id = urmatorulId(conexiune);
			Path sursa = _dir.resolve("sursa"), destinatie = _dir.resolve("d230");
			// The zip goes under a two-digit folder of id % 100: id 1234 gives 34/1234.zip, and id
			// 7 gives 07/7.zip.
			Path zip = sursa.resolve(String.format("%02d/%d.zip", id % 100, id));
			Files.createDirectories(zip.getParent());
			Files.createDirectories(destinatie);
			Files.writeString(zip, "zip");
			// These are JVM-wide properties, naming the folder holding the uploaded zip and the
			// folder it is filed into.
			System.setProperty("sursaZipPath", sursa.toString());
			System.setProperty("D230Path", destinatie.toString());

			assertEquals(List.of(), new Validator().valideaza(EXEMPLU, conexiune, new Info()));
			ResultSet rand = randul(conexiune, id);
			assertEquals("100", rand.getString("totalplata_a"));
			assertEquals("40", rand.getString("judet"));
			assertEquals(0, rand.getInt("nr_erori"));
			assertFalse(rand.getBoolean("respinsa"));
			assertFalse(Files.exists(zip));
			// The file is filed under judet 40 and named from the form, the period 201112, the CIF
			// and the row's registration date and number.
			assertTrue(Files.exists(destinatie.resolve("40/230_201112_1800101400016_" + rand.getString("data_inregistrare") + "_" + rand.getString("numar_inregistrare") + ".zip")));
		}
	}

	@Test
	void declaratiaCuEroriEsteRespinsa() throws Exception
	{
		try (Connection conexiune = DriverManager.getConnection(URL))
		{
			int id = urmatorulId(conexiune);
			// R30 is the single error, yet the row is still written, counting it and marked as
			// rejected.
			assertEquals(1, new Validator().valideaza(declaratie("totalPlata_A=90"), conexiune, new Info()).size());
			ResultSet rand = randul(conexiune, id);
			assertEquals(1, rand.getInt("nr_erori"));
			assertTrue(rand.getBoolean("respinsa"));
		}
	}
}
