// Stand-in for the host program's validation framework (package dec): the host's settings, here the JVM's system properties.
package dec;

public class Params
{
	public static String getProperty(String nume)
	{
		return System.getProperty(nume);
	}
}
