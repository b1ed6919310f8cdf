// Stand-in for Google's advertising id: thrown when its services need a repair by the user.
package unnamed;

public class xv extends Exception {
}
