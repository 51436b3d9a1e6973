/*
 * Declares an empty public class with no fields or methods.
 */
package com.sz.velderen;

public class MResource {

}
