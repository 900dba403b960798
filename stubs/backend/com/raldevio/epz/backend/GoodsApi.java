package com.raldevio.epz.backend;

final class GoodsApi {

	static void register(Backend b) {
	}
}
