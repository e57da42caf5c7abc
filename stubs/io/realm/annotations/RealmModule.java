// Stand-in for Realm Java's io.realm.annotations.RealmModule.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the model classes a module brings into a Realm's schema.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {

    /**
     * @return true for a module of a library
     */
    boolean library() default false;

    /**
     * @return the model classes of this module
     */
    Class<?>[] classes() default {};
}
