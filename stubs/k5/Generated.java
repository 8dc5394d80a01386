// Stand-in for the React Native codegen's keep marker on generated spec members.
package k5;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface Generated {
}
