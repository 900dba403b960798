package com.raldevio.epz.backend;

final class InfoApi {

	static void register(Backend b) {
	}
}
