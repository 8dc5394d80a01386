// Stand-in for the Facebook SDK's HttpMethod.
package u3;

public enum F_2 {
    GET, POST, DELETE
}
