// Stand-in for the host program's validation framework (package dec): its trace log, here standard error.
package dec;

public class LogTrace
{
	public static void log(String mesaj, int nivel)
	{
		System.err.println("[" + nivel + "] " + mesaj);
	}
}
