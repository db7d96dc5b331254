// Stand-in for the Mato network-acceleration SDK's Proxy: no acceleration proxy runs here, so
// getAddress() answers null and requests go straight to their host.
package com.mato.sdk.proxy;

public class Proxy {

	public static class Address {
		private final String host;
		private final int port;

		public Address(String host, int port) {
			this.host = host;
			this.port = port;
		}

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}
	}

	public static Address getAddress() {
		return null;
	}
}
