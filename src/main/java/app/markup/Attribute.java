/*
 * Holds one key/value pair of the markup tree. It normalizes the key on construction, writes the
 * pair as escaped markup, and compares pairs by key and value.
 */
package app.markup;

import java.util.HashMap;

import i3.Validate;

/**
 * One key/value pair. The key is trimmed and lower-cased, as Attributes looks keys up in lower case.
 */
public final class Attribute implements Cloneable {
    public String key;
    public String value;

    public Attribute(String key, String value) {
        Validate.notEmpty(key);
        Validate.notNull(value);
        // Trimming and lower-casing here means " ID " and "id" produce equal attributes and equal
        // hash codes.
        this.key = key.trim().toLowerCase();
        this.value = value;
    }

    @Override
    public Attribute clone() {
        try {
            // A shallow copy is enough because both fields are immutable strings.
            return (Attribute) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes key="value", the value escaped with the entity map of the output syntax.
     */
    public void html(StringBuilder sb, OutputSettings outputSettings) {
        sb.append(key).append("=\"");
        HashMap entityMap = outputSettings.syntax.entityMap;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // The char is boxed to a Character, so the map must be keyed by Character for a lookup
            // to hit.
            Object name = entityMap.get(c);
            if (name != null) {
                sb.append('&').append(name).append(';');
            } else if (outputSettings.encoder.canEncode(c)) {
                sb.append(c);
            } else {
                sb.append("&#").append((int) c).append(';');
            }
        }
        sb.append('"');
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Attribute)) {
            return false;
        }
        Attribute other = (Attribute) obj;
        return key.equals(other.key) && value.equals(other.value);
    }

    @Override
    public int hashCode() {
        return key.hashCode() * 31 + value.hashCode();
    }
}
