/*
 * Declares a public class that has no fields, constructors or methods.
 */
package com.app.anbox.http;

public class HttpConfig {

}
