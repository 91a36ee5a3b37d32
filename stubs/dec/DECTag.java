// Stand-in for the host program's validation framework (package dec): one element of a declaration's tag table.
package dec;

public class DECTag
{
	final String _nume;
	final int _id;

	public DECTag(String nume, int id, int minOcc, int maxOcc, boolean obligatoriu)
	{
		_nume = nume;
		_id = id;
	}
}
