package com.raldevio.epz.backend;

final class OnroadApi {

	static void register(Backend b) {
	}
}
