// Stand-in for the host program's validation framework (package dec): its constants. Not the host's own code.
package dec;

public class DECConst
{
	// the largest amount that 15 digits hold
	public static final long LONG_15 = 999999999999999L;
}
