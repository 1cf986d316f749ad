package beldetia.formats;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes an import option field and the string that stands for it in the module's option
 * string.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ImportOption {
    String name();

    String description();

    /**
     * The option's text in the module's option string. InchiConvert reads it through reflection.
     */
    String string();

    int order();
}
