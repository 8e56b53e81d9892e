/*
 * Lists three output syntaxes, each bound to the entity map given to it.
 */
package app.markup;

import java.util.HashMap;

public enum Syntax {
    xhtml(Entities.xhtmlEntities),
    base(Entities.baseEntities),
    extended(Entities.fullEntities);

    public final HashMap entityMap;

    Syntax(HashMap hashMap) {
        this.entityMap = hashMap;
    }
}
