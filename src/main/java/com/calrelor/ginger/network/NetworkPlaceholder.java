/*
 * Declares an empty public class with no fields or methods.
 */
package com.calrelor.ginger.network;

public class NetworkPlaceholder {
}
