package runtime;

import reflect.TypeRef;

/**
 * A type reference backed by a Java class.
 */
public interface ClassRef extends TypeRef {
    Class getJClass();
}
