/*
 * Package-private class with no members, fields or methods.
 */
package app.license;

class EmptyMarker {
}
