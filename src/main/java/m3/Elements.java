package m3;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of elements, e.g. the ancestors collected by Element.collectParents.
 */
public final class Elements {
    public final List list = new ArrayList();
}
