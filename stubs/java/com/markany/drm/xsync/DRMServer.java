/*
 * Stand-in for the MarkAny XSync DRM client (a device library, not served by any registry). It
 * tells a DCF file from a plain one through the project's com.lorvidor.omav1 reader, keeps no
 * licences, decrypts nothing and plays plain files as they are. Written from this app's callers.
 */
package com.markany.drm.xsync;

import java.io.File;

/** The local content server; its sessions hand the player the file itself. */
public class DRMServer {

	private State state = State.Stopped;
	private String lastError = "";

	public DRMServer(String root, String storagePath) {
	}

	public State GetState() {
		return state;
	}

	public String GetLastErrorString() {
		return lastError;
	}

	public void SetDeviceKey(String deviceKey) {
	}

	public void SetUserID(String userId) {
	}

	public void SetTimeServer(String url) {
	}

	public void SetMimeType(String extension, String mimeType) {
	}

	public boolean Start(int firstPort, int lastPort) {
		state = State.Running;
		return true;
	}

	/** A session for "file://path", or null when the file is missing. */
	public DRMSession OpenSession(String name, String url) {
		String path = url.startsWith("file://") ? url.substring("file://".length()) : url;
		if (!new File(path).isFile()) {
			lastError = "File not found: " + path;
			return null;
		}
		return new DRMSession(path);
	}

	public void CloseSession(DRMSession session) {
		session.SetCallBack(null);
	}

	public void Stop() {
		state = State.Stopped;
	}

	public void delete() {
		state = State.Stopped;
	}
}
