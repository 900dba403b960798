package com.raldevio.epz.backend;

final class TruckApi {

	static void register(Backend b) {
	}
}
