// Stand-in for the Facebook SDK (com.facebook.GraphResponse): not the vendor's code.
package com.facebook;

/**
 * Answer to a GraphRequest; the stand-in's answers carry no error.
 */
public class GraphResponse {

	GraphResponse() {
	}
}
