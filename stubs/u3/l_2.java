// Stand-in for the Facebook SDK's FacebookCallback: a() is onError.
package u3;

public interface l_2<T> {
    void onSuccess(T result);

    void onCancel();

    void a(o_2 error);
}
