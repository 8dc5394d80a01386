// Stand-in for the Facebook SDK's FacebookException.
package u3;

public class o_2 extends RuntimeException {
    public o_2(String message) {
        super(message);
    }
}
