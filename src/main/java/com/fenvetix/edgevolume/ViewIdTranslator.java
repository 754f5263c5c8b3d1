/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvetix.edgevolume;

public class ViewIdTranslator {
}
