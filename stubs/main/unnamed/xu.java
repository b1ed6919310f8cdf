// Stand-in for Google's advertising id: thrown when its services are not available.
package unnamed;

public class xu extends Exception {
}
