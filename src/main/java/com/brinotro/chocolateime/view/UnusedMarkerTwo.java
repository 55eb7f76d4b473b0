/*
 * Declares an empty package-private class with no members.
 */
package com.brinotro.chocolateime.view;

class UnusedMarkerTwo {
}
