// Stand-in for the support annotations' @FloatRange(from, to), shrunk to android.support.a.p
// (a = from, b = to).
package android.support.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.PARAMETER, ElementType.FIELD, ElementType.LOCAL_VARIABLE})
public @interface p {
    double a() default Double.NEGATIVE_INFINITY;

    double b() default Double.POSITIVE_INFINITY;
}
