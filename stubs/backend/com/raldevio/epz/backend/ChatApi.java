package com.raldevio.epz.backend;

final class ChatApi {

	static void register(Backend b) {
	}
}
