// Stand-in for the runtime-permission library's AcpListener (the library cannot be had here).
package com.mylhyl.acp;

import java.util.List;

public interface AcpListener {
	void onGranted();

	void onDenied(List<String> permissions);
}
