/*
 * A key-to-text lookup. WikiFileProperties answers a missing key with an empty string.
 */
package valdator.wiki.parser.common;

/**
 * Source of the wiki template and style texts, by key (e.g. "valdator.wiki.StrongTag").
 */
public interface WikiPropertiesInterface {

    public String getProperty(String key);
}
