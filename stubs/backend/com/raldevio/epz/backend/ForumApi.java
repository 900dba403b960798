package com.raldevio.epz.backend;

final class ForumApi {

	static void register(Backend b) {
	}
}
