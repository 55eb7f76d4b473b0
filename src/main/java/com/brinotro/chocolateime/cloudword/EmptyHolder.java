/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.brinotro.chocolateime.cloudword;

class EmptyHolder {
}
