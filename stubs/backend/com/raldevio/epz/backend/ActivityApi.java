package com.raldevio.epz.backend;

final class ActivityApi {

	static void register(Backend b) {
	}
}
