/*
 * Declares a package-private class with no fields or methods.
 */
package com.brinotro.chocolateime.view;

class EmptyHolder
{
}
