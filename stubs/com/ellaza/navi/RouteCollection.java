/*
 * Stand-in for the engine's set of alternative routes (com.ellaza.navi.RouteCollection), stubs/ only.
 */
package com.ellaza.navi;

public class RouteCollection {
	public int num;
	public RouteBase[] routes;

	RouteCollection(RouteBase... routes) {
		this.routes = routes;
		this.num = routes.length;
	}
}
