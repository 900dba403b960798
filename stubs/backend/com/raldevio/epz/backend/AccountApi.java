package com.raldevio.epz.backend;

final class AccountApi {

	static void register(Backend b) {
	}
}
