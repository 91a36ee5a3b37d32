/*
 * DbAccessImpl loads the declaration into the database through three stored-procedure calls.
 * connectDB must run first, because it prepares the statements that the other methods use;
 * otherwise each statement is null, and the resulting exception is caught and reported like any
 * other failure. insertIdentificare sends the fields of an Identificare, validariFinale runs the
 * final checks and stores the registration data for the getters, and endDeclaratie closes the
 * declaration with its error count. Every failure comes back as a message string, never as a
 * thrown exception.
 */
package pelralin.v0;

import dec.DECDbAccessRoot;
import dec.LogTrace;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

public class DbAccessImpl extends DECDbAccessRoot
	{
	
	// statements executed in database
	private CallableStatement	cstmtIdentificare;
	private CallableStatement	cstmtEndDeclaratie;
	private CallableStatement	cstmtValidariFinale;
	
	// out parameters of the stmts
	private String data_inregistrare;
	private String numar_inregistrare;
	private String judet;
	private long id;

	
	/**
	 * @return Returns the data_inregistrare.
	 */
	public String getData_inregistrare()
		{
		return data_inregistrare;
		}
	/**
	 * @return Returns the numar_inregistrare.
	 */
	public String getNumar_inregistrare()
		{
		return numar_inregistrare;
		}

	/**
	 * @return Returns the id.
	 */
	public long getId()
	{
		return id;
	}
	
	/**
	 * @return Returns the judet.
	 */
	public String getJudet()
		{
		return judet;
		}
	
	// =========================================================================

	public String connectDB(Connection connection_)
		{
		String ret = null;
		try
			{
			// The parent's result is returned unless preparing a statement throws, in which case
			// the exception message replaces it.
			ret = super.connectDB(connection_);
			
			cstmtEndDeclaratie = _connection.prepareCall("{? = call D230_loader.end_declaratie(?, ?)}");
			// Nineteen placeholders: the function result at 1, an integer out-parameter at 2, and
			// seventeen input strings at 3 to 19.
			cstmtIdentificare = _connection.prepareCall("{? = call D230_loader.insert_declaratie230(?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)}");
			
			// validari finale
			cstmtValidariFinale= _connection.prepareCall("{? = call D230_loader.validari_finale(?,?,?,?,?)}");
			
			}
		catch (Throwable e)
			{
			ret = e.getMessage();
			}
		
		return ret;
		}

	// =========================================================================

	public String insertIdentificare(Identificare identificare)
		{
		String type = "identificare";

		try
			{
			// Out-parameters are registered again on each call, so the same prepared statement can
			// be reused for later declarations.
			cstmtIdentificare.registerOutParameter(1, Types.VARCHAR); //message
			cstmtIdentificare.registerOutParameter(2, Types.INTEGER);
			// These indexes must match the procedure's parameter order; moving one field would
			// silently shift every value after it.
			cstmtIdentificare.setString(3, identificare.an);
			cstmtIdentificare.setString(4, identificare.cif_c);
			cstmtIdentificare.setString(5, identificare.bifa_bursa);
			cstmtIdentificare.setString(6, identificare.contract_bursa);
			cstmtIdentificare.setString(7, identificare.suma_bursa);
			cstmtIdentificare.setString(8, identificare.doc_plata_bursa);
			cstmtIdentificare.setString(9, identificare.bifa_entitate);
			cstmtIdentificare.setString(10, identificare.suma_entitate);
			cstmtIdentificare.setString(11, identificare.den_entitate);
			cstmtIdentificare.setString(12, identificare.cif_entitate);
			cstmtIdentificare.setString(13, identificare.cont_entitate);
			cstmtIdentificare.setString(14, identificare.cif_i);
			cstmtIdentificare.setString(15, identificare.bifa_II);
			cstmtIdentificare.setString(16, identificare.den_icredit);
			cstmtIdentificare.setString(17, identificare.suma_icredit);
			cstmtIdentificare.setString(18, identificare.doc_plata_icredit); 	
			cstmtIdentificare.setString(19, identificare.totalPlata_A); 		
			cstmtIdentificare.execute();
			return establishResults(cstmtIdentificare, type);
			}
		// SQL Exc or NullPointer
		catch (Throwable e)
			{
			// Any failure, including an unprepared statement, is reported at level 4 under the
			// "identificare" type.
			return establishResults(e.getMessage(), 4, type);
			}
		}
	
	// =========================================================================

	public String endDeclaratie(int nrErrDecl)
		{
		String str = null; //error printing string
		int typeErr = 0;

		try
			{
			cstmtEndDeclaratie.registerOutParameter(1, Types.VARCHAR); //message
			cstmtEndDeclaratie.registerOutParameter(2, Types.INTEGER); // error level
			cstmtEndDeclaratie.setInt(3, nrErrDecl); // no of errors in the whole declaration
			cstmtEndDeclaratie.execute();
			// The nested try tells a failure while reading the outputs apart from a failure of the
			// call itself; both end at level 4 with the exception message.
			try // reading the results of the procedure
			{
					str = cstmtEndDeclaratie.getString(1);
					typeErr = cstmtEndDeclaratie.getInt(2);
				} 
			catch (Throwable e)
				{
					typeErr = 4;
					str = e.getMessage();
				}
			} 
		catch (Throwable e) // the call of the procedure failed
		{
				typeErr = 4;
				str = e.getMessage();
			}

		// Only levels above 1 are logged. For example, level 1 returns its message without
		// logging, while level 4 is both logged and returned.
		if (typeErr > 1)
			{
				LogTrace.log("eroare endDeclaratie: " + str, 2);
			}

		// The message is returned whatever its level, so callers cannot read the level from this
		// method.
		return str;
		}
	
	// validari finale ---------------------------------------------------------------------------------
	
	public String validariFinale( )
		{
		String type = "validariFinale";
		String err = null;
		int level = 0;
		
		try
			{
			cstmtValidariFinale.registerOutParameter(1, Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(2, Types.INTEGER);
			cstmtValidariFinale.registerOutParameter(3, Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(4, Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(5, Types.VARCHAR);
			cstmtValidariFinale.registerOutParameter(6, Types.INTEGER);
			cstmtValidariFinale.execute();
			// error message
			err =  cstmtValidariFinale.getString(1);
			// error level
			level = cstmtValidariFinale.getInt(2);
			// registration data given by the procedure
			judet = cstmtValidariFinale.getString(3);
			data_inregistrare = cstmtValidariFinale.getString(4);
			numar_inregistrare = cstmtValidariFinale.getString(5);
			// The sixth output is registered as INTEGER and read with getInt, so the long id only
			// ever holds values in int range.
			id = cstmtValidariFinale.getInt(6);
			// A null message means success, and null is returned without going through
			// establishResults.
			if (err == null ) return null;
			return establishResults(err, level, type);	
			}
		// SQL Exc or NullPointer
		catch (Throwable e) 
			{
			return establishResults(e.getMessage(), 4, type);
			}
		}	
	
	}
