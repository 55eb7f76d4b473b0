/*
 * Empty package-private class with no fields or methods.
 */
package com.brinotro.chocolateime.fragment;

class EmptyFragmentStub {
}
