/*
 * Stand-in for the engine's speech voice description (com.ellaza.mapdal.TTSRoleDescription), stubs/ only.
 */
package com.ellaza.mapdal;

public class TTSRoleDescription {
	public final int id;
	public final String name;

	public TTSRoleDescription(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
