package vc.bjn.doc.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Describes an API value for the generated documentation.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface DocComment {
    /**
     * Runtime retention lets the documentation generator read the value by reflection.
     */
    String value();
}
