/*
 * Declares no fields, methods or constructors beyond the implicit default one.
 */
package com.garsadex.work;

class EmptyHolder {
}
