/*
 * Validator sets up the root validator for declaration "d230": its constructor passes that name
 * and a one-entry date/version table to the inherited initialize.
 */
package pelralin;

import dec.ValidatorRoot;

public class Validator extends ValidatorRoot
	{

	public static final String DECLARATION_name = "d230";
	
	
	private static final String[] _dateVersionTable = new String[] 
		{	
			     "2011-01 J1.0.0 0 0 2011-09-01"
				 };

	
	public Validator()
		{
		super();
		initialize(DECLARATION_name, _dateVersionTable);
		}	

	
}
