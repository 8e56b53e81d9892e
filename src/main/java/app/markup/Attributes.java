/*
 * Keeps a tag's attributes as a map from each attribute's key to its Attribute object and writes
 * them out as markup. Serialising walks the map and asks each Attribute to render itself. Cloning
 * copies the map and clones every Attribute in it. Iteration works on a snapshot of the values.
 * Equality and hashing go straight to the map.
 */
package app.markup;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import i3.Validate;
import k3.Tag;

/**
 * Attribute set keyed by attribute.key, kept in insertion order. The map stays null until the first
 * put, and every method treats null as empty.
 */
public final class Attributes implements Iterable, Cloneable {
    public LinkedHashMap attributes = null;

    @Override
    public final Attributes clone() {
        if (attributes == null) {
            return new Attributes();
        }
        try {
            Attributes copy = (Attributes) super.clone();
            // super.clone() leaves the copy pointing at this instance's map, so a new map sized to
            // the current count replaces it before anything is copied in.
            copy.attributes = new LinkedHashMap(this.attributes.size());
            Iterator it = iterator();
            while (it.hasNext()) {
                Attribute attribute = (Attribute) it.next();
                // Each Attribute is cloned as well, so changing a value in the copy leaves the
                // original unchanged.
                copy.attributes.put(attribute.key, attribute.clone());
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The key must be non-empty and is lower-cased before lookup. An absent key gives the empty
     * string, the same as an unset map, so callers cannot tell a missing attribute from an empty
     * value.
     */
    public final String get(String key) {
        Validate.notEmpty(key);
        LinkedHashMap linkedHashMap = attributes;
        if (linkedHashMap == null) {
            return "";
        }
        Attribute attribute = (Attribute) linkedHashMap.get(key.toLowerCase());
        return attribute != null ? attribute.value : "";
    }

    public final boolean hasAttribute(String key) {
        LinkedHashMap linkedHashMap = attributes;
        return linkedHashMap != null && linkedHashMap.containsKey(key.toLowerCase());
    }

    /**
     * A space goes before each attribute, so the output can follow a tag name directly, for
     * example "<p" plus the attributes. With no map, nothing is appended.
     */
    public final void appendTo(StringBuilder sb, OutputSettings outputSettings) {
        LinkedHashMap linkedHashMap = this.attributes;
        if (linkedHashMap == null) {
            return;
        }
        Iterator it = linkedHashMap.entrySet().iterator();
        while (it.hasNext()) {
            Attribute attribute = (Attribute) ((Map.Entry) it.next()).getValue();
            sb.append(" ");
            attribute.html(sb, outputSettings);
        }
    }

    /**
     * Storage uses attribute.key exactly as given. Putting a key that is already present replaces
     * its Attribute but keeps its original position, because LinkedHashMap keeps first-insertion
     * order on re-insert.
     */
    public final void put(Attribute attribute) {
        if (attributes == null) {
            attributes = new LinkedHashMap(2);
        }
        attributes.put(attribute.key, attribute);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attributes)) {
            return false;
        }
        LinkedHashMap otherAttributes = ((Attributes) obj).attributes;
        if (this.attributes != null) {
            // Map.equals compares entries only, so two sets with the same attributes in a
            // different order are equal.
            return this.attributes.equals(otherAttributes);
        }
        if (otherAttributes == null) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        LinkedHashMap linkedHashMap = this.attributes;
        return linkedHashMap != null ? linkedHashMap.hashCode() : 0;
    }

    /**
     * Values are copied into an unmodifiable list, so remove() on the iterator throws, and later
     * puts do not affect an iteration already under way.
     */
    @Override
    public final Iterator iterator() {
        List list;
        LinkedHashMap linkedHashMap = attributes;
        if (linkedHashMap == null) {
            list = Collections.emptyList();
        } else {
            ArrayList arrayList = new ArrayList(linkedHashMap.size());
            Iterator it = linkedHashMap.entrySet().iterator();
            while (it.hasNext()) {
                arrayList.add(((Map.Entry) it.next()).getValue());
            }
            list = Collections.unmodifiableList(arrayList);
        }
        return list.iterator();
    }

    /**
     * Renders only the attributes, with no tag name. It uses fixed settings: base syntax, UTF-8,
     * pretty printing, indent 1 and depth 1.
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        Tag.valueOf("#root");
        new ArrayList(4);
        OutputSettings outputSettings = new OutputSettings();
        outputSettings.syntax = Syntax.base;
        Charset forName = Charset.forName("UTF-8");
        outputSettings.charset = forName;
        outputSettings.encoder = forName.newEncoder();
        outputSettings.prettyPrint = true;
        outputSettings.indentAmount = 1;
        outputSettings.depth = 1;
        appendTo(sb, outputSettings);
        return sb.toString();
    }
}
