// Stand-in for the host program's validation framework (package dec): the base of a validator's database access.
package dec;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

public class DECDbAccessRoot
{
	protected Connection _connection;

	// keeps the connection the host handed in; null, or the error's message
	public String connectDB(Connection connection)
	{
		_connection = connection;
		return null;
	}

	// the message (out parameter 1) and level (out parameter 2) of a call the subclass executed
	protected String establishResults(CallableStatement cstmt, String type)
	{
		try
		{
			return establishResults(cstmt.getString(1), cstmt.getInt(2), type);
		}
		catch (SQLException e)
		{
			return establishResults(e.getMessage(), 4, type);
		}
	}

	// null for no message, else the message labelled with its type, logged when its level is over 1
	protected String establishResults(String message, int level, String type)
	{
		if (message == null)
			return null;
		String rezultat = type + ": " + message;
		if (level > 1)
			LogTrace.log(rezultat, level);
		return rezultat;
	}
}
